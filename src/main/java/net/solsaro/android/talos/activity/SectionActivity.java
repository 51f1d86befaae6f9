/*
 * Shows the sections of one project as a list and sends taps on each row to detail screens.
 * onCreate sets the head bar title from the projectName extra and calls loadSections. loadSections
 * sends one HTTP GET for the current user and the projectId extra. Its success callback parses
 * each Data entry into a Section with its Line list, appends it to the shared sections field and
 * binds a SectionAdapter over that list. SectionAdapter.getView fills a row from one Section and
 * colors a left and a right circle from its lines. It also wires click handlers that open
 * DataMonitorDetailActivity, PdfActivity, WebViewActivity or MonitorActivity, or first fetch
 * profile data and then open WebViewActivity.
 */
package net.solsaro.android.talos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.DataMonitorCircle;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.dto.Line;
import net.solsaro.android.talos.dto.Section;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SectionActivity extends BaseActivity {
    /**
     * Filled only by the response callback, after which each SectionAdapter is bound to it.
     */
    private ListView listSections=null;
    /**
     * Backing list shared with every SectionAdapter built below; parsed sections are appended and
     * never removed.
     */
    private List<Section> sections=new ArrayList<Section>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        HeadBar headBar=new HeadBar(this,false,R.color.head_bar_color);
        headBar.setTitle(this.getIntent().getStringExtra("projectName"));
        listSections=(ListView)this.findViewById(R.id.listSections);
        // Must run after listSections is assigned, because the response callback sets the adapter
        // on that field.
        loadSections();
    }
    private void loadSections(){
        // The user id takes two preference lookups: the CurrentUser file holds loginName, and that
        // name is itself the name of a second preference file holding id, with an empty default.
        // Example: loginName u1 selects file u1, whose id 7 gives ?userid=7&projectId= followed by
        // the projectId extra.
        Client.getInstance().get(SectionActivity.this,
                getString(R.string.i_main_getsection) + "?userid=" + getSharedPreferences(getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("loginName", null), MODE_PRIVATE).getString("id", "") +
                        "&projectId=" + this.getIntent().getStringExtra("projectId"), null, new ProgressJsonHttpResponseHandler(SectionActivity.this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        // A missing required key makes getString or getJSONArray throw
                        // JSONException, which the catch shows as a toast with its message;
                        // sections parsed before the failure stay in the list.
                        try {
                            if (response.getBoolean("success")) {
                                JSONArray array=response.getJSONArray("Data");
                                for (int i=0;i<array.length();i++){
                                    JSONObject obj=array.getJSONObject(i);
                                    List<Line> lines=new ArrayList<Line>();
                                    // Each section must carry a line array. Each line needs id,
                                    // text and flag, while color, state and hasData are set only
                                    // when present.
                                    JSONArray linesArray = obj.getJSONArray("line");
                                    for (int j=0;j<linesArray.length();j++){
                                        JSONObject lineJSONObject=linesArray.getJSONObject(j);
                                        Line line=new Line();
                                        line.setId(lineJSONObject.getString("id"));
                                        line.setText(lineJSONObject.getString("text"));
                                        line.setFlag(lineJSONObject.getString("flag"));
                                        if(lineJSONObject.has("color"))
                                            line.setColor(lineJSONObject.getString("color"));
                                        if (lineJSONObject.has("state"))
                                            line.setState(lineJSONObject.getString("state"));
                                        if (lineJSONObject.has("hasData"))
                                            line.setHasData(lineJSONObject.getInt("hasData"));
                                        lines.add(line);
                                    }
                                    Section section=new Section();
                                    section.setId(obj.getString("id"));
                                    section.setFlag(obj.getString("flag"));
                                    section.setText(obj.getString("text"));
                                    section.setUrl(obj.getString("url"));
                                    section.setLine(lines);
                                    sections.add(section);
                                    // An adapter over the whole sections list is set after each
                                    // section is added, so the list shows every section parsed so
                                    // far even if a later entry throws.
                                    SectionAdapter sectionAdapter=new SectionAdapter(
                                            SectionActivity.this, R.layout.list_main_sections_data, sections);
                                    listSections.setAdapter(sectionAdapter);
                                }
                            } else {
                                // A false success flag shows a fixed failure toast and leaves the
                                // list unchanged.
                                Toast.makeText(SectionActivity.this, "获取区间信息失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(SectionActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    /**
     * Array adapter that keeps its row layout id in resourceId for inflation in getView and binds
     * each row from the Section at that position.
     */
    public class SectionAdapter extends ArrayAdapter<Section>{
        private int resourceId;
        public SectionAdapter(Context context,int textViewResourceId, List<Section> sections) {
            super(context, textViewResourceId, sections);
            resourceId=textViewResourceId;
        }
       @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listeners below can capture the Section for this
            // position.
            final Section section = getItem(position);
            ViewHolder viewHolder;
            View view;
            // A new row is inflated and its child views are cached in a ViewHolder stored as the
            // view's tag. Recycled rows reuse that holder, so every text, color and listener below
            // is set again on each call, or a previous section's data would remain.
            if (convertView == null){
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.sectionName = ((TextView)view.findViewById(R.id.sectionName));
                viewHolder.gongchengjianjie = (ImageView)view.findViewById(R.id.gongchengjianjie);
                viewHolder.gongchengjindu = (ImageView)view.findViewById(R.id.gongchengjindu);
                viewHolder.poumiantu = (ImageView)view.findViewById(R.id.poumiantu);
                viewHolder.jianceshuju = (ImageView)view.findViewById(R.id.jianceshuju);
                viewHolder.ribao = (ImageView)view.findViewById(R.id.ribao);
                viewHolder.leftLineColor =(DataMonitorCircle) view.findViewById(R.id.leftLineColor);
                viewHolder.rightLineColor =(DataMonitorCircle)view.findViewById(R.id.rightLineColor);
                viewHolder.leftLineText = (TextView)view.findViewById(R.id.leftLineText);
                viewHolder.rightLineText=(TextView)view.findViewById(R.id.rightLineText);
                viewHolder.leftLineLinearLayout=(LinearLayout)view.findViewById(R.id.leftLineLinearLayout);
                viewHolder.rightLineLinearLayout=(LinearLayout)view.findViewById(R.id.rightLineLinearLayout);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.sectionName.setText(section.getText());
            // Both circles are reset to grey #CCCCCC first. The click handlers treat grey as
            // meaning this side has no line, so a side with no matching line stays grey.
            viewHolder.leftLineColor.setFillColor("#CCCCCC");
            viewHolder.rightLineColor.setFillColor("#CCCCCC");
            for (int i=0;i<section.getLine().size();i++){
                    // A line's side is read from its text starting at index 2: text 01L gives L
                    // and colors the left circle, and any other tail (R, or a longer one such as
                    // LR) colors the right circle. Text shorter than two characters throws. When
                    // two lines fall on the same side, the later one's color wins.
                    if (section.getLine().get(i).getText().substring(2).equals("L")){//left
                        viewHolder.leftLineColor.setFillColor(section.getLine().get(i).getColor());
                    }else{//right
                        viewHolder.rightLineColor.setFillColor(section.getLine().get(i).getColor());
                    }
            }
            // Requests a redraw so both circles show the fill colors just set.
            viewHolder.leftLineColor.invalidate();
            viewHolder.rightLineColor.invalidate();
            //查看线路状态
            viewHolder.leftLineText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The circle is found through the label's parent, so the label and the left
                    // circle must share a parent in the row layout. The check reads the circle's
                    // current fill, not the section data.
                    DataMonitorCircle leftLineColor = (DataMonitorCircle) ((View) v.getParent()).findViewById(R.id.leftLineColor);
                    if (!leftLineColor.getFillColor().equals("#CCCCCC")) {
                        // Every line whose tail is exactly L is visited. Each opens the detail
                        // screen when hasData is 1 and shows a toast otherwise, so two left lines
                        // would act twice.
                        for (int i = 0; i < section.getLine().size(); i++) {
                            if (section.getLine().get(i).getText().substring(2).equals("L")) {//left
                                if (section.getLine().get(i).getHasData() == 1) {
                                    Intent intent = new Intent(SectionActivity.this, DataMonitorDetailActivity.class);
                                    intent.putExtra("lineId", section.getLine().get(i).getId());
                                    // The title joins the project name, the section text and the
                                    // left-line label with dashes; for project P and section S1 it
                                    // starts with P-S1-.
                                    intent.putExtra("topText", SectionActivity.this.getIntent().getStringExtra("projectName") + "-" + section.getText() + "-左线");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                    }
                }
            });
            viewHolder.leftLineLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same behavior as the label handler, but the circle is searched inside the
                    // tapped layout, so leftLineColor must be a descendant of
                    // leftLineLinearLayout.
                    DataMonitorCircle leftLineColor = (DataMonitorCircle) v.findViewById(R.id.leftLineColor);
                    if (!leftLineColor.getFillColor().equals("#CCCCCC")) {
                        for (int i = 0; i < section.getLine().size(); i++) {
                            if (section.getLine().get(i).getText().substring(2).equals("L")) {//left
                                if (section.getLine().get(i).getHasData() == 1) {
                                    Intent intent = new Intent(SectionActivity.this, DataMonitorDetailActivity.class);
                                    intent.putExtra("lineId", section.getLine().get(i).getId());
                                    intent.putExtra("topText", SectionActivity.this.getIntent().getStringExtra("projectName") + "-" + section.getText() + "-左线");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                    }
                }
            });
            viewHolder.rightLineText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataMonitorCircle rightLineColor = (DataMonitorCircle) ((View) v.getParent()).findViewById(R.id.rightLineColor);
                    // Mirrors the left label handler, but it acts only on lines whose tail is
                    // exactly R. A line with another non-L tail turns the right circle non-grey in
                    // the coloring loop, yet a tap on it opens nothing and shows no toast.
                    if (!rightLineColor.getFillColor().equals("#CCCCCC")) {
                        for (int i = 0; i < section.getLine().size(); i++) {
                            if (section.getLine().get(i).getText().substring(2).equals("R")) {//right
                                if (section.getLine().get(i).getHasData() == 1) {
                                    Intent intent = new Intent(SectionActivity.this, DataMonitorDetailActivity.class);
                                    intent.putExtra("lineId", section.getLine().get(i).getId());
                                    intent.putExtra("topText", SectionActivity.this.getIntent().getStringExtra("projectName") + "-" + section.getText() + "-右线");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                    }
                }
            });
            viewHolder.rightLineLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right circle is searched inside the tapped layout, so it must be a
                    // descendant of rightLineLinearLayout.
                    DataMonitorCircle rightLineColor = (DataMonitorCircle) v.findViewById(R.id.rightLineColor);
                    if (!rightLineColor.getFillColor().equals("#CCCCCC")) {
                        for (int i = 0; i < section.getLine().size(); i++) {
                            if (section.getLine().get(i).getText().substring(2).equals("R")) {//right
                                if (section.getLine().get(i).getHasData() == 1) {
                                    Intent intent = new Intent(SectionActivity.this, DataMonitorDetailActivity.class);
                                    intent.putExtra("lineId", section.getLine().get(i).getId());
                                    intent.putExtra("topText", SectionActivity.this.getIntent().getStringExtra("projectName") + "-" + section.getText() + "-右线");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(SectionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
                    }
                }
            });
            viewHolder.gongchengjianjie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // url always comes from getString during parsing, so an empty string is the
                    // only case treated as having no document.
                    if(section.getUrl().length()==0){
                        Toast.makeText(SectionActivity.this,"暂未上传工程简介。",Toast.LENGTH_LONG).show();
                    }else {
                        Intent intent = new Intent(SectionActivity.this, PdfActivity.class);
                        intent.putExtra("docUrl", section.getUrl());
                        // The PDF screen's projectName extra is reused as its title: a fixed
                        // prefix, a dash and the section text.
                        intent.putExtra("projectName", "区间文档-" + section.getText());
                        startActivity(intent);
                    }
                }
            });
            viewHolder.gongchengjindu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(section.getId().length()==0){
                        Toast.makeText(SectionActivity.this,"暂无工程进度数据。",Toast.LENGTH_LONG).show();
                    }else {
                        Intent intent = new Intent(SectionActivity.this, WebViewActivity.class);
                        intent.putExtra("functionName", "setProcessBigData");
                        // The data extra is an object literal with unquoted keys. url is the
                        // points endpoint plus sectionId, and token is read from the same
                        // per-login preference file as the user id, with an empty default.
                        // Example: sectionId 5 and token t give
                        // {url:"<endpoint>?sectionId=5",token:"t"}, sent with functionName
                        // setProcessBigData and the page path.
                        intent.putExtra("data", "{url:\""+getString(R.string.i_GetPointsBySectionId)+"?sectionId="+section.getId()+"\",token:\"" + getSharedPreferences(getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("loginName", null), MODE_PRIVATE).getString("token", "") + "\"}");
                        intent.putExtra("url", "app/poumianAndroid.html");
                        intent.putExtra("isShowLegend", true);
                        startActivity(intent);
                    }
                }
            });
            viewHolder.poumiantu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(section.getId().length()==0){
                        Toast.makeText(SectionActivity.this,"暂无剖面进度数据。",Toast.LENGTH_LONG).show();
                    }else {
                        // Unlike the progress button, this one fetches profile data first and
                        // passes the response's Data string unparsed with functionName setSvg. A
                        // false success flag shows a failure toast and opens nothing.
                        Client.getInstance().get(SectionActivity.this,
                                getString(R.string.i_GetPouMianPointsBySectionId) + "?sectionId=" + section.getId(), null, new ProgressJsonHttpResponseHandler(SectionActivity.this) {
                                    @Override
                                    public void success(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            if (response.getBoolean("success")) {
                                                Intent intent = new Intent(SectionActivity.this, WebViewActivity.class);
                                                intent.putExtra("functionName", "setSvg");
                                                intent.putExtra("data", response.getString("Data"));
                                                intent.putExtra("url", "app/poumianAndroid.html");
                                                intent.putExtra("isShowLegend", true);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(SectionActivity.this, "获取剖面进度数据失败！", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception ex) {
                                            Toast.makeText(SectionActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                }
            });
            viewHolder.jianceshuju.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (section.getId().length() == 0) {
                        Toast.makeText(SectionActivity.this, "暂无数据监测数据。", Toast.LENGTH_LONG).show();
                    } else {
                        // MonitorActivity receives only the section id.
                        Intent intent = new Intent(SectionActivity.this, MonitorActivity.class);
                        intent.putExtra("sectionId", section.getId());
                        startActivity(intent);
                    }
                }
            });
            viewHolder.ribao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a short toast only; no screen is opened and no request is made.
                    Toast.makeText(SectionActivity.this,"日报",Toast.LENGTH_LONG).show();
                }
            });
            return view;
        }
       /**
        * Holds the row's child views, looked up once when the row is inflated, so recycled rows
        * skip the findViewById calls.
        */
       class ViewHolder{
           TextView sectionName;
           DataMonitorCircle leftLineColor;
           TextView leftLineText;
           LinearLayout leftLineLinearLayout;
           DataMonitorCircle rightLineColor;
           TextView rightLineText;
           LinearLayout rightLineLinearLayout;
           ImageView gongchengjianjie;
           ImageView gongchengjindu;
           ImageView poumiantu;
           ImageView jianceshuju;
           ImageView ribao;
       }
    }
}
