/*
 * Collects the query options for a two-sided analysis chart and opens the chart in
 * WebViewActivity. The host must set lineId and the last-data JSON string before the view is
 * created. init reads that JSON to prefill a ring range, prefills a one-day date range, and wires
 * the radio group that switches between the ring panel and the time panel. The left and right
 * buttons start ParameterActivity with request codes 0 and 1, and onActivityResult stores the ids,
 * names and select type returned for that side. Search checks the active range, builds a query
 * string from the ids and the range, and passes it with the stored token to the chart page.
 */
package net.solsaro.android.talos.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.ParameterActivity;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.custom.DateTimePickDialogUtil;
import net.solsaro.android.talos.util.StringUtils;

import org.json.JSONObject;

/**
 * setLastDataString must be called before onCreateView, because init parses lastDataString only
 * once, while the view is being built; lineId is read each time a button is clicked.
 */
public class FenXiFragment extends BaseFragment {

    private String lineId;

    private EditText txtLeft,txtRight,txtStartRing,txtEndRing,txtStartDate,txtEndDate;
    private RadioGroup radioItems;
    private RadioButton radioHuanshu,radioTime;
    private LinearLayout linearLayoutHuanshu,linearLayoutTime;
    private Button btnLeft,btnRight,btnSearch;
    /**
     * Parsed from lastDataString in init. If parsing fails it stays null, and in ring mode the
     * search handler then throws and returns without a message.
     */
    JSONObject object;

    private ArrayList<String> idsFragment=new ArrayList<>();
    private ArrayList<String> namesFragment=new ArrayList<>();

    /**
     * Selections returned from ParameterActivity. The ids go into the query and the names are
     * joined into the matching text field; each result replaces these lists instead of merging
     * into them.
     */
    private ArrayList<String> idsLeft=new ArrayList<>();
    private ArrayList<String> namesLeft=new ArrayList<>();

    private ArrayList<String> idsRight=new ArrayList<>();
    private ArrayList<String> namesRight=new ArrayList<>();

    private String lastDataString;

    /**
     * One pattern is used to prefill, parse and compare dates. It has minute precision, so seconds
     * are dropped and a parse expects exactly this shape.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private String currentSelectTypeLeft="";//左侧参数
    private String currentSelectTypeRight="";//右侧参数

    public void setLastDataString(String lastDataString) {
        this.lastDataString = lastDataString;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fenxi, container, false);

        txtLeft=(EditText) view.findViewById(R.id.txtLeft);
        txtRight=(EditText)view.findViewById(R.id.txtRight);
        txtStartRing=(EditText)view.findViewById(R.id.txtStartRing);
        txtEndRing=(EditText)view.findViewById(R.id.txtEndRing);
        txtStartDate=(EditText)view.findViewById(R.id.txtBeginDate);
        txtEndDate=(EditText)view.findViewById(R.id.txtEndDate);
        radioItems=(RadioGroup)view.findViewById(R.id.groupItems);
        radioHuanshu=(RadioButton)view.findViewById(R.id.radioHuanshu);
        radioTime=(RadioButton)view.findViewById(R.id.radioTime);
        linearLayoutHuanshu=(LinearLayout)view.findViewById(R.id.linearLayoutHuanshu);
        linearLayoutTime=(LinearLayout)view.findViewById(R.id.linearlayoutTime);
        btnLeft=(Button)view.findViewById(R.id.btnLeft);
        btnRight=(Button)view.findViewById(R.id.btnRight);
        btnSearch=(Button)view.findViewById(R.id.btnSearch);

        init();

        return view;
    }

    private void init()
    {
        // Checking the ring button shows the ring panel and hides the time panel; any other
        // checked id does the opposite.
        radioItems.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==radioHuanshu.getId())
                {
                    linearLayoutHuanshu.setVisibility(View.VISIBLE);
                    linearLayoutTime.setVisibility(View.GONE);
                }
                else
                {
                    linearLayoutHuanshu.setVisibility(View.GONE);
                    linearLayoutTime.setVisibility(View.VISIBLE);
                }
            }
        });

        try
        {
            // Prefills a ten-ring window ending at the latest ring, so a RingNum of 250 gives
            // start 240 and end 250. Any failure, including a null or malformed lastDataString,
            // leaves both fields as the layout set them.
            object=new JSONObject(lastDataString);
            txtEndRing.setText(object.getString("RingNum"));
            txtStartRing.setText(String.valueOf(object.getInt("RingNum")-10));
        }
        catch (Exception e)
        {
        }

        // End is now and start is exactly one day earlier: at 14:30 the start becomes 14:30 of the
        // previous day.
        Calendar calendar = Calendar.getInstance();
        txtEndDate.setText(simpleDateFormat.format(calendar.getTime()));
        calendar.add(Calendar.DATE, -1);
        txtStartDate.setText(simpleDateFormat.format(calendar.getTime()));

        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker is seeded from the current clock, not from the field's text. The seed
                // is built as year-month-day hour:minute, with one added to Calendar's zero-based
                // month so that March is 3; no part is zero-padded.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) +":"+ calendar.get(Calendar.MINUTE));
                dateTimePicKDialog.dateTimePicKDialog(txtStartDate);
            }
        });

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) +":"+ calendar.get(Calendar.MINUTE));
                dateTimePicKDialog.dateTimePicKDialog(txtEndDate);
            }
        });

        // Request code 0 marks a left-side result in onActivityResult. The extras carry the
        // current left text and the right side's selected type.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ParameterActivity.class);
                intent.putExtra("lineId",lineId);
                intent.putExtra("parameterName","选择左侧参数");
                intent.putExtra("leftAndRightParameters",txtLeft.getText().toString());
                intent.putExtra("currentSelectType",currentSelectTypeRight);
                intent.putExtra("lastData",lastDataString);
                startActivityForResult(intent,0);
            }
        });

        // Mirrors the left button with request code 1, passing the current right text and the left
        // side's selected type.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ParameterActivity.class);
                intent.putExtra("lineId",lineId);
                intent.putExtra("parameterName","选择右侧参数");
                intent.putExtra("leftAndRightParameters",txtRight.getText().toString());
                intent.putExtra("currentSelectType",currentSelectTypeLeft);
                intent.putExtra("lastData",lastDataString);
                startActivityForResult(intent,1);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search needs at least one side filled in; only the two text fields are tested,
                // not the id lists.
                if (txtLeft.getText().toString().length()==0 && txtRight.getText().length()==0)
                {
                    Toast.makeText(getActivity(), "参数不能为空!", Toast.LENGTH_LONG).show();
                }
                else
                {
                        Calendar calendar = Calendar.getInstance();

                        try
                        {
                            // Ring mode rejects either ring number above the latest RingNum, and
                            // time mode rejects either date later than now. A non-numeric ring, a
                            // date that fails to parse or a null object throws, and the handler
                            // returns without a message.
                            if (radioHuanshu.isChecked())
                            {
                                if ((Integer.valueOf(txtStartRing.getText().toString()) > object.getInt("RingNum"))
                                        || (Integer.valueOf(txtEndRing.getText().toString()) > object.getInt("RingNum")))
                                {
                                    Toast.makeText(getActivity(), "起始环号输入不合法!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            else
                            {
                                if ((simpleDateFormat.parse(txtStartDate.getText().toString()).compareTo(calendar.getTime()) > 0)
                                        || (simpleDateFormat.parse(txtEndDate.getText().toString()).compareTo(calendar.getTime()) > 0))
                                {
                                    Toast.makeText(getActivity(), "日期输入不合法!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            return;
                        }

                    // An empty id list becomes an empty parameter: left ids "3" and "7" with no
                    // right ids give "&left=3,7&right=".
                    String urlParameters="?lineId="+lineId+"&left="+(idsLeft.size()>0? StringUtils.join(idsLeft,","):"")+"&right="+(idsRight.size()>0 ? StringUtils.join(idsRight,","):"");


                    // Both modes send all four range keys. tp is 0 for rings and 1 for dates, and
                    // the unused pair is blank for dates or 0 for rings.
                    if (radioHuanshu.isChecked())
                    {
                        urlParameters+="&startRing="+txtStartRing.getText().toString()+"&endRing="+txtEndRing.getText().toString() +"&tp=0&startDate=&endDate=";
                    }
                    else
                    {
                        urlParameters+="&tp=1&startDate="+txtStartDate.getText().toString()+"&endDate="+txtEndDate.getText().toString()+"&startRing=0"+"&endRing=0";
                    }

                    Intent intent=new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("functionName","setChartE");
                    // The payload is an object literal with unquoted keys. It holds the full
                    // analysis URL and a token read from the preferences file named by loginName.
                    // It is passed with the function name "setChartE" and a landscape orientation
                    // extra.
                    intent.putExtra("data","{url:\""+getString(R.string.i_GetTbmAnalysisData)+urlParameters+"\",token:\""+getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser",Context.MODE_PRIVATE).getString("loginName",null),Context.MODE_PRIVATE).getString("token","")+"\"}");
                    intent.putExtra("orientation","landscape");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result with no data leaves both sides unchanged. The result code itself is never
        // checked.
        if (data == null) return;
        // Request codes come from the left button (0) and the right button (1). A missing extra
        // keeps that side's previous value, and the text field is then rebuilt from whatever names
        // the side now holds.
        switch (requestCode)
        {
            case 0:
                if (data.hasExtra("ids"))
                {
                    idsLeft=data.getStringArrayListExtra("ids");
                }
                if (data.hasExtra("names"))
                {
                    namesLeft=data.getStringArrayListExtra("names");
                }
                if (data.hasExtra("currentSelectType"))
                {
                    currentSelectTypeLeft=data.getStringExtra("currentSelectType");
                }
                txtLeft.setText(StringUtils.join(namesLeft, ","));
                break;
            case 1:
                if (data.hasExtra("ids"))
                {
                    idsRight=data.getStringArrayListExtra("ids");
                }
                if (data.hasExtra("names"))
                {
                    namesRight=data.getStringArrayListExtra("names");
                }
                if (data.hasExtra("currentSelectType"))
                {
                    currentSelectTypeRight=data.getStringExtra("currentSelectType");
                }
                txtRight.setText(StringUtils.join(namesRight, ","));
                break;
            default:
                break;
        }
    }
}
