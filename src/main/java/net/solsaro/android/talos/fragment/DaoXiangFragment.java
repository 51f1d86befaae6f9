/*
 * Shows one JSON data record as text fields and three positioned images. loadData fills nine J1xx
 * fields with an m suffix and six J4xx fields with an mm suffix. It then fetches limit settings
 * for the record's LineId in the background and colors those six fields red or yellow when RingNum
 * falls in a setting's ring range. Each image is placed from a coordinate pair in the record and
 * rotated by J201, but getAngle can replace imageWeiDun's rotation. onResume replays the string
 * given to setLastDataString.
 */
package net.solsaro.android.talos.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Arrays;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.TalosApplication;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.util.DecimalUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DaoXiangFragment extends BaseFragment {

    /**
     * Bound in onCreateView and filled with an m suffix; the limit settings never color these.
     */
    private TextView J111;
    private TextView J112;
    private TextView J113;
    private TextView J121;
    private TextView J122;
    private TextView J123;
    private TextView J131;
    private TextView J132;
    private TextView J133;


    /**
     * Each pair (J411/J412, J421/J422, J431/J432) also positions one image, and each field can be
     * colored by the limit settings.
     */
    private TextView J411;
    private TextView J412;
    private TextView J421;
    private TextView J422;
    private TextView J431;
    private TextView J432;

    /**
     * On every loadData call each image is either hidden or moved and rotated.
     */
    private ImageView imageZhongDun;
    private ImageView imageQianDun;
    private ImageView imageWeiDun;

    /**
     * Only onResume reads this, so it must hold a JSON record before any resume where
     * isUpdateOverview is false.
     */
    private String lastDataString; //最新数据

    public void setLastDataString(String lastDataString) {
        this.lastDataString = lastDataString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daoxiang, container, false);

        J411 = (TextView) view.findViewById(R.id.J411);
        J421 = (TextView) view.findViewById(R.id.J421);
        J431 = (TextView) view.findViewById(R.id.J431);
        J412 = (TextView) view.findViewById(R.id.J412);
        J422 = (TextView) view.findViewById(R.id.J422);
        J432 = (TextView) view.findViewById(R.id.J432);

        J111 = (TextView) view.findViewById(R.id.J111);
        J112 = (TextView) view.findViewById(R.id.J112);
        J113 = (TextView) view.findViewById(R.id.J113);

        J121 = (TextView) view.findViewById(R.id.J121);
        J122 = (TextView) view.findViewById(R.id.J122);
        J123 = (TextView) view.findViewById(R.id.J123);

        J131 = (TextView) view.findViewById(R.id.J131);
        J132 = (TextView) view.findViewById(R.id.J132);
        J133 = (TextView) view.findViewById(R.id.J133);

        imageZhongDun= (ImageView) view.findViewById(R.id.imageZhongDun);
        imageQianDun= (ImageView) view.findViewById(R.id.imageQianDun);
        imageWeiDun= (ImageView) view.findViewById(R.id.imageWeiDun);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



    }

    @Override
    public void onResume() {
        // The per-user preference file is named by the loginName stored in the CurrentUser file;
        // isUpdateOverview defaults to true when absent, which skips the replay.
        SharedPreferences userInfo = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE);
        boolean isUpdateOverview = userInfo.getBoolean("isUpdateOverview", true);
        if (!isUpdateOverview) {
            loadData(lastDataString);
        }
        super.onResume();
    }

    @Override
    public void loadData(String data){
        try {


            // The drawing area is the full screen width by the screen height, minus the visible
            // frame's top offset and the theme's action bar height; for a 1920-pixel screen, a
            // 72-pixel frame top and a 144-pixel action bar, yRec is 1704.
            Rect outRect1 = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int xRec = width;
            int yRec = height - outRect1.top;
// Calculate ActionBar height
            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            // resolveAttribute returns false when the theme has no action bar size, so nothing is
            // subtracted.
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            yRec = yRec - actionBarHeight;

            // Final so the response handler can read RingNum; a malformed string or a missing key
            // here or in any later get call jumps to the outer catch, which only logs and leaves
            // the remaining fields as they were.
            final JSONObject dataObject=new JSONObject(data);
            J411.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J411"),2,"mm"));
            J421.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J421"),2,"mm"));
            J431.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J431"),2,"mm"));
            J412.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J412"),2,"mm"));
            J422.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J422"),2,"mm"));
            J432.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J432"),2,"mm"));
            // The handler below only ever sets colors, so without this reset a field that came
            // back into range would keep its old red or yellow.
            for (TextView limitView : new TextView[]{J411, J421, J431, J412, J422, J432})
                limitView.setBackground(null);

            // The request is asynchronous, so the rest of this method runs before onSuccess and
            // the coloring lands afterwards, reading each field's text at that moment.
            Client.getInstance().get(getActivity(),getString(R.string.i_GetTbmLimit)+"?lineId="+dataObject.getString("LineId"),null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The fragment may be detached by the time the reply arrives, and every step
                    // below needs the activity.
                    if (getActivity() == null)
                        return;
                    try {
                        if(response.getBoolean("success")) {
                            if(response.getJSONObject("Data").getJSONArray("Settings").length()>0){
                                JSONArray jsonArray=response.getJSONObject("Data").getJSONArray("Settings");
                                String[] fixedTemps = { "J411", "J421", "J431","J412","J422","J432"};
                                List<String> temps = Arrays.asList(fixedTemps);
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    // Only settings for the six mm fields apply; the Item value is
                                    // used as a resource id name and looked up across the whole
                                    // activity.
                                    if(temps.contains(jsonObject.getString("Item"))){
                                        int dynamicId =getResources().getIdentifier(jsonObject.getString("Item"), "id",
                                                TalosApplication.getContext().getPackageName());
                                        TextView dynamicTextView=(TextView)getActivity().findViewById(dynamicId);
                                        // A setting applies only when RingNum lies between
                                        // BeginRing and EndRing inclusive; matching settings for
                                        // the same Item run in array order, so a later one can
                                        // overwrite an earlier color.
                                        if(Integer.valueOf(dataObject.getString("RingNum"))>=jsonObject.getInt("BeginRing") && Integer.valueOf(dataObject.getString("RingNum"))<=jsonObject.getInt("EndRing")){
                                            if(dynamicTextView.getText().toString().length()>0){
                                                // strip the two-character unit suffix ("mm") before parsing
                                                double dynamicValue=Double.valueOf(dynamicTextView.getText().toString().substring(0,dynamicTextView.getText().toString().length()-2));
                                                // Red covers values at or beyond either hard limit.
                                                // The yellow checks run later and would overwrite
                                                // red, so their strict comparisons against RMin and
                                                // RMax keep them out of the red range: with RMin -50
                                                // and YMin -30, a value of -40 turns yellow while
                                                // -50 stays red.
                                                if(jsonObject.getString("RMin").length()>0 && dynamicValue<=Double.valueOf(jsonObject.getString("RMin"))){
                                                    dynamicTextView.setBackgroundColor(Color.RED);
                                                }
                                                if(jsonObject.getString("RMax").length()>0 && dynamicValue>=Double.valueOf(jsonObject.getString("RMax"))){
                                                    dynamicTextView.setBackgroundColor(Color.RED);
                                                }
                                                if(jsonObject.getString("YMin").length()>0){
                                                    if(jsonObject.getString("RMin").length()>0){
                                                        if(dynamicValue<=Double.valueOf(jsonObject.getString("YMin")) && dynamicValue>Double.valueOf(jsonObject.getString("RMin"))){
                                                            dynamicTextView.setBackgroundColor(Color.YELLOW);
                                                        }
                                                    }else{
                                                        // With no RMin, every value at or below YMin is
                                                        // yellow.
                                                        if(dynamicValue<=Double.valueOf(jsonObject.getString("YMin"))){
                                                            dynamicTextView.setBackgroundColor(Color.YELLOW);
                                                        }
                                                    }
                                                }
                                                if(jsonObject.getString("YMax").length()>0){
                                                    if(jsonObject.getString("RMax").length()>0){
                                                        if(dynamicValue>=Double.valueOf(jsonObject.getString("YMax")) && dynamicValue<Double.valueOf(jsonObject.getString("RMax"))){
                                                            dynamicTextView.setBackgroundColor(Color.YELLOW);
                                                        }
                                                    }else{
                                                        if(dynamicValue>=Double.valueOf(jsonObject.getString("YMax"))){
                                                            dynamicTextView.setBackgroundColor(Color.YELLOW);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }catch (Exception ex) {
                        // A bad number or missing key in any setting stops the remaining settings
                        // from being applied and shows the exception message.
                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }});
            //刀盾设置
            J111.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J111"),2,"m"));
            J112.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J112"),2,"m"));
            J113.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J113"),2,"m"));
            J121.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J121"),2,"m"));
            J122.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J122"),2,"m"));
            J123.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J123"),2,"m"));
            J131.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J131"),2,"m"));
            J132.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J132"),2,"m"));
            J133.setText(DecimalUtil.ConvertToDecimal(dataObject.getString("J133"),2,"m"));

            // Kept as text so an empty value skips rotation instead of failing the float parse.
            String gunDongAngle=dataObject.getString("J201");
            // Showing all three first undoes hiding from an earlier call, since each is hidden
            // again below only when its pair is empty.
            for (View shield : new View[]{imageQianDun, imageZhongDun, imageWeiDun})
                shield.setVisibility(View.VISIBLE);

            //前盾
            if(J411.getText().length()==0 || J412.getText().length()==0){
                imageQianDun.setVisibility(View.GONE);
            }else{
                // The position comes from the record's values through getInt, not from the
                // formatted text.
                int [] xy= caculateXY(xRec,yRec, dataObject.getInt("J411"), dataObject.getInt("J412"), imageQianDun.getWidth(), imageQianDun.getHeight());
                // The margins set the image's top-left corner; imageQianDun is fixed at 80 by 80
                // pixels, imageZhongDun keeps its current size and imageWeiDun is fixed at 40 by
                // 40.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80,80);
                lp.setMargins(xy[0],xy[1],0,0);
                imageQianDun.setLayoutParams(lp);
                if(gunDongAngle.length()>0) {
                    imageQianDun.setRotation(Float.parseFloat(gunDongAngle));
                }

            }
            //中盾
            if(J421.getText().length()==0 || J422.getText().length()==0){
                imageZhongDun.setVisibility(View.GONE);
            }else{
                int [] xy= caculateXY(xRec,yRec, dataObject.getInt("J421"), dataObject.getInt("J422"), imageZhongDun.getWidth(), imageZhongDun.getHeight());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageZhongDun.getLayoutParams().width,imageZhongDun.getLayoutParams().height);
                lp.setMargins(xy[0],xy[1],0,0);
                imageZhongDun.setLayoutParams(lp);
                if(gunDongAngle.length()>0) {
                    imageZhongDun.setRotation(Float.parseFloat(gunDongAngle));
                }

            }
            //尾盾
            if(J431.getText().length()==0 || J432.getText().length()==0){
                imageWeiDun.setVisibility(View.GONE);
            }else{
                int [] xy= caculateXY(xRec,yRec, dataObject.getInt("J431"), dataObject.getInt("J432"), imageWeiDun.getWidth(), imageWeiDun.getHeight());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(40,40);
                lp.setMargins(xy[0],xy[1],0,0);
                imageWeiDun.setLayoutParams(lp);
                if(gunDongAngle.length()>0) {
                    imageWeiDun.setRotation(Float.parseFloat(gunDongAngle));
                }

            }

            // This replaces the J201 rotation set above for imageWeiDun, pointing it from the
            // J431/J432 point toward the J421/J422 point.
            if(dataObject.getString("J431").length()>0 && dataObject.getString("J432").length()>0 && dataObject.getString("J421").length()>0 && dataObject.getString("J422").length()>0){
                double x1=dataObject.getDouble("J431");
                double y1=dataObject.getDouble("J432");
                double x2=dataObject.getDouble("J421");
                double y2=dataObject.getDouble("J422");
                double angle=getAngle(x1,y1,x2,y2);
                imageWeiDun.setRotation((float) angle);
            }

        }catch (Exception ex){
            Log.e("DaoXiangFragment",String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Maps a coordinate pair to a top-left margin. The origin sits at the horizontal center, a
     * quarter of the area height from the top; x grows right, y grows up, and both axes use
     * rcHeight/400 pixels per unit. For a 1080 by 1600 area, x 100, y 50 and an 80 by 80 image,
     * the scale is 4, left is 540+400-40=900 and top is 400-200-40=160, so the image is centered
     * on the point.
     */
    private int[] caculateXY(float rcWidth,float rcHeight,int x,int y,int imageWidth,int imageHeight){
        int top=0;
        int left=Math.round(rcWidth/2)+ Math.round((rcHeight/2/200)*x)-imageWidth/2;
        top=Math.round(rcHeight/4)-Math.round((rcHeight/2/200)*y)-imageHeight/2;
        return new int[] {left,top};
    }

    /**
     * Returns the direction in degrees from (x1,y1) to (x2,y2), measured from the positive y axis
     * toward positive x. Axis-aligned cases return directly, so dy is never zero in the division,
     * and identical points give 0. atan(dx/dy) only spans -90 to 90, so 180 is added when the
     * target lies below: (0,0) to (1,1) gives 45, to (1,-1) gives -45+180=135, and to (-1,-1)
     * gives 45+180=225.
     */
    private double getAngle(double x1, double y1, double x2, double y2){
        double angle = 0.0;
        double disx = x2 - x1;
        double disy = y2 - y1;
        if(x2 == x1)
        {
            if (y2 >= y1)
                return angle = 0.0;
            else
                return angle = 180;
        }
        else if(y2 == y1){
            if (x2 > x1)
                return angle = 90;
            else
                return angle = -90;
        }
        else
            angle = Math.atan(disx / disy) * 180/Math.PI;
        if (y2 < y1)
        {
            angle += 180;
        }
        return angle;
    }
}
