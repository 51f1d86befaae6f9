/*
 * Shows a fixed list of eighteen item labels and passes the chosen one on. onCreate sets the
 * header and calls init. init reads lastDataString and lineId from the launching intent, fills
 * datas through getData and binds it with a SimpleAdapter. A tap opens ShieldItemsViewActivity
 * with those two extras and the tapped position.
 */
package net.solsaro.android.talos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;

public class ShieldItemsActivity extends BaseActivity {
    private HeadBar headBar=null;
    private String lastDataString;
    private String lineId;
    private ListView listItems=null;
    /**
     * Order matters: the tapped position sent as currentItemIndex is the index into this array, so
     * tapping the first label sends 0.
     */
    private String[] dataItems = new String[]{
            "刀盘数据","土压数据","同步注浆","导向数据","纠偏量","材料消耗统计","铰接数据",
            "盾尾油脂","膨润土","泡沫","其他","俯视图","剖面图","进度统计","时间统计",
            "汇总统计","数据分析","历史预警"
    };
    /**
     * One map per label under key txtItemsName, which matches the SimpleAdapter from-key bound to
     * R.id.txtItemsName.
     */
    private List<HashMap<String,String>> datas=new ArrayList<HashMap<String,String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shielditems);
        headBar=new HeadBar(this,false,R.color.head_bar_color);
        headBar.setTitle("项目列表");
        init();
    }

    private void init() {
        lastDataString=this.getIntent().getStringExtra("lastDataString");
        lineId=this.getIntent().getStringExtra("lineId");
        listItems=(ListView)this.findViewById(R.id.listItems);
        // Fills datas before the adapter is built over it.
        this.getData();
        SimpleAdapter adapter=new SimpleAdapter(this, datas, R.layout.list_shielditems_item, new String[]{"txtItemsName"}, new int[]{R.id.txtItemsName});
        listItems.setAdapter(adapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(ShieldItemsActivity.this,ShieldItemsViewActivity.class);
                intent.putExtra("lastDataString",lastDataString);
                intent.putExtra("lineId", lineId);
                intent.putExtra("currentItemIndex",i);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        // Each call appends all labels again; init calls it once.
        for(int i=0;i<dataItems.length;i++){
            HashMap<String,String> map=new HashMap<String, String>();
            map.put("txtItemsName",dataItems[i]);
            datas.add(map);
        }
    }
}
