/*
 * Lets the user pick parameters of one type for a line and hands the picks back to the calling
 * screen. init fetches the parameter types and items from the server. It drops the type named by
 * the incoming currentSelectType extra and any item whose code maps to an empty string in the
 * lastData JSON, then picks a starting type. setListDataByTypeId fills the list with that type's
 * items, and the adapter and its row clicks keep ids and names in step with each item's checked
 * flag. Leaving through the system back key or the head bar back button returns ids, names and the
 * shown type id as the result.
 */
package net.solsaro.android.talos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.dto.Parameter;
import net.solsaro.android.talos.dto.SpinnerData;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParameterActivity extends BaseActivity {
    private HeadBar headBar;
    private ListView listItems;
    /**
     * Rows of the type now shown. They are rebuilt on each setListDataByTypeId call and shared
     * with the adapter, whose getView reads each item's checked flag.
     */
    private List<Parameter> parameters = new ArrayList<Parameter>();
    /**
     * Spinner entries for the type menu, cleared and refilled from arrayType each time the menu
     * opens.
     */
    private List<SpinnerData> datas = new ArrayList<SpinnerData>();
    /**
     * Kept as two parallel lists with no repeated values, since every add is guarded by contains.
     * They are updated by setListDataByTypeId, by getView and by row clicks, and are put into the
     * result intent.
     */
    private ArrayList<String> ids = new ArrayList<String>(), names = new ArrayList<String>();// 存放选中的参数id和对应名称
    private JSONArray arrayType;// 参数类型
    private JSONArray arrayItems;// 参数项目
    /**
     * Set by setListDataByTypeId to the type whose items are listed, so the caller gets back the
     * type it last showed.
     */
    private String currentSelectType = "";// 当前选中的要被排除的类型id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter);

        headBar = new HeadBar(this, false,
                R.color.head_bar_color);
        headBar.setTitle(getIntent().getStringExtra("parameterName"));
        headBar.setRightImage(getResources().getDrawable(
                R.drawable.navigate_menu));
        headBar.showRightImg();
        headBar.setRightText("菜单");
        headBar.setBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as onBackPressed: the chosen ids and names plus the shown type id,
                // with result code 0.
                Intent retIntent = new Intent();
                retIntent.putStringArrayListExtra("ids", ids);
                retIntent.putStringArrayListExtra("names", names);
                retIntent.putExtra("currentSelectType", currentSelectType);
                setResult(0, retIntent);
                finish();
            }
        });
        headBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayType == null) return;// 参数类型尚未取到
                LayoutInflater inflater = LayoutInflater.from(ParameterActivity.this);
                View layout = inflater.inflate(R.layout.alertdialog_custom_view, null);
                final Spinner spinner = (Spinner) layout.findViewById(R.id.types);
                // Cleared first so reopening the menu does not append the types a second time.
                datas.clear();
                for (int i = 0; i < arrayType.length(); i++) {
                    // An entry lacking id or name is skipped rather than ending the loop.
                    try {
                        JSONObject item = arrayType.getJSONObject(i);
                        SpinnerData data = new SpinnerData(item.getString("id"),
                                item.getString("name"));
                        datas.add(data);
                    } catch (Exception ex) {
                    }
                }
                ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(
                        ParameterActivity.this,
                        R.layout.spinner_cailiao_item,
                        datas);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setVisibility(View.VISIBLE);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                AlertDialog dialog = new AlertDialog.Builder(ParameterActivity.this)
                        .setTitle("请选择参数类型")
                        .setView(layout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The selected entry's value is the type id copied from arrayType.
                                // The earlier picks are dropped, and the new type's list starts
                                // with nothing checked because the empty second argument skips the
                                // preselect step.
                                String val = ((SpinnerData) spinner.getSelectedItem()).getValue();
                                ids.clear();
                                names.clear();
                                setListDataByTypeId(val, "");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
            }
        });
        init();
    }

    @Override
    public void onBackPressed() {
        // Returns the current picks to the caller the same way as the head bar back button.
        Intent retIntent = new Intent();
        retIntent.putStringArrayListExtra("ids", ids);
        retIntent.putStringArrayListExtra("names", names);
        retIntent.putExtra("currentSelectType", currentSelectType);
        setResult(0, retIntent);
        finish();
    }

    /**
     * Removes one element from a JSONArray by reaching its private values list through reflection.
     * A negative index or one at or past the end is ignored. A missing field or an access failure
     * is thrown to the caller, where init shows it in a toast.
     */
    public void Remove(int index, JSONArray array) throws Exception {
        if (index < 0) return;
        Field field = JSONArray.class.getDeclaredField("values");
        field.setAccessible(true);
        List<Object> list = (List<Object>) field.get(array);
        if (index < list.size()) list.remove(index);
    }

    /**
     * 获取参数
     */
    private void init() {
        listItems = (ListView) findViewById(R.id.listItems);
        // The lineId extra goes in the query string. The response's success flag decides between
        // filling the list and a failure toast.
        Client.getInstance().get(this, getString(R.string.i_GetAnalysisTbmParamData) +
                "?lineId=" + getIntent().getStringExtra("lineId"), null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        JSONObject jsonData = response.getJSONObject("Data");
                        arrayType = jsonData.getJSONArray("paramType");
                        arrayItems = jsonData.getJSONArray("fieldItem");
                        //删除当前参数的参数类型
                        for (int i = 0; i < arrayType.length(); i++) {
                            // The type whose id equals the caller's currentSelectType extra is
                            // taken out of the menu choices.
                            if (arrayType.getJSONObject(i).getString("id")
                                    .equals(getIntent().getStringExtra("currentSelectType")))
                                Remove(i, arrayType);
                        }
                        //剔除当前传进来的数据中为空的参数
                        JSONObject lastDataObject =
                                new JSONObject(getIntent().getStringExtra("lastData"));
                        // An item is dropped only when lastData has its code as a key and that
                        // value is an empty string; an item whose code is absent stays. i is
                        // stepped back after a removal because the next item shifts into the same
                        // index.
                        for (int i = 0; i < arrayItems.length(); i++) {
                            if (lastDataObject.has(arrayItems.getJSONObject(i).getString("code"))) {
                                String val = lastDataObject.getString(arrayItems.getJSONObject(i).getString("code"));
                                if (val.length() == 0) {
                                    Remove(i, arrayItems);
                                    i--;
                                }
                            }
                        }
                        //设置默认项
                        String defaultTypeId = arrayType.getJSONObject(0).getString("id");
                        //初始化已选中的节点并且计算出类型
                        String leftAndRightParameters = getIntent().getStringExtra("leftAndRightParameters");
                        // leftAndRightParameters is a comma-separated list of item names. Only its
                        // first name is looked up among the items: if found, that item's typeId
                        // replaces the first type's id as the starting type, otherwise the first
                        // type stays.
                        if (leftAndRightParameters.length() > 0) {
                            String[] items = leftAndRightParameters.split(",");
                            for (int i = 0; i < arrayItems.length(); i++) {
                                if (items[0].equals(arrayItems.getJSONObject(i).getString("name"))) {
                                    defaultTypeId = arrayItems.getJSONObject(i).getString("typeId");
                                    break;
                                }
                            }
                        }
                        //获取默认列表
                        setListDataByTypeId(defaultTypeId, leftAndRightParameters);
                    } else {
                        Toast.makeText(ParameterActivity.this, "获取参数失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    // An empty type array makes getJSONObject(0) throw, and that failure, like any
                    // other here, ends in this toast with the exception message.
                    Toast.makeText(ParameterActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Replaces the list with the items whose typeId equals typeId and records that id as
     * currentSelectType. Each name in leftAndRightParameters that matches a listed item's name
     * marks the item checked and adds its id and name once. For example, "A,B" against listed
     * items A and C checks only A. A JSON error ends the method silently, and if it comes before
     * the adapter line the old list stays on screen.
     */
    private void setListDataByTypeId(String typeId, String leftAndRightParameters) {
        currentSelectType = typeId;
        parameters.clear();
        try {
            for (int i = 0; i < arrayItems.length(); i++) {
                if (arrayItems.getJSONObject(i).getString("typeId").equals(typeId)) {
                    Parameter item = new Parameter();
                    item.setId(arrayItems.getJSONObject(i).getString("id"));
                    item.setText(arrayItems.getJSONObject(i).getString("name"));
                    parameters.add(item);
                }
            }
            if (leftAndRightParameters.length() > 0) {
                String[] ps = leftAndRightParameters.split(",");
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < ps.length; i++) {
                    list.add(ps[i]);
                }
                for (int i = 0; i < parameters.size(); i++) {

                    if (list.contains(parameters.get(i).getText())) {
                        parameters.get(i).setChecked(true);
                        if (!ids.contains(parameters.get(i).getId()))
                            ids.add(parameters.get(i).getId());
                        if (!names.contains(parameters.get(i).getText()))
                            names.add(parameters.get(i).getText());
                    }
                }
            }
            // A new adapter is made each time so the ListView shows the rebuilt parameters list.
            ParameterAdapter parameterAdapter =
                    new ParameterAdapter(this, R.layout.list_parameter_item, parameters);
            listItems.setAdapter(parameterAdapter);
        } catch (Exception ex) {
        }
    }

    /**
     * 参数列表适配器
     */
    class ParameterAdapter extends ArrayAdapter<Parameter> {
        /**
         * Row layout id, kept for inflating rows in getView.
         */
        private int resource;

        public ParameterAdapter(Context context, int resource, List<Parameter> arrList) {
            super(context, resource, arrList);
            this.resource = resource;
        }

        /**
         * Rows are reused through the ViewHolder stored as the view's tag. Drawing a row also
         * syncs ids and names with the item's checked flag, so an unchecked item's id and name are
         * removed even if they were added earlier.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Parameter parameter = getItem(position);
            View view;
            ViewHolder viewHolder;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resource, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBoxItem = (CheckBox) view.findViewById(R.id.checkboxItem);
                viewHolder.txtText = (TextView) view.findViewById(R.id.txtText);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.txtText.setText(parameter.getText());
            if (parameter.isChecked()) {
                viewHolder.checkBoxItem.setChecked(true);
                if (!ids.contains(parameter.getId())) ids.add(parameter.getId());
                if (!names.contains(parameter.getText())) names.add(parameter.getText());
            } else {
                viewHolder.checkBoxItem.setChecked(false);
                ids.remove(parameter.getId());
                names.remove(parameter.getText());
            }
            // The listener is set on the whole row, whose tag is the ViewHolder, so clicking
            // anywhere in the row toggles its box. The new state is stored in the Parameter so a
            // reused row redraws correctly.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    CheckBox chk = holder.checkBoxItem;
                    chk.toggle();
                    parameter.setChecked(chk.isChecked());
                    if (chk.isChecked()) {
                        if (!ids.contains(parameter.getId())) ids.add(parameter.getId());
                        if (!names.contains(parameter.getText())) names.add(parameter.getText());
                    } else {
                        ids.remove(parameter.getId());
                        names.remove(parameter.getText());
                    }
                }
            });
            return view;
        }

        /**
         * Holds the row's views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            CheckBox checkBoxItem;
            TextView txtText;
        }
    }
}
