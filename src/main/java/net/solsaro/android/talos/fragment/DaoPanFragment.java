/*
 * A fragment that shows one panel of labelled values and a rotating image, all read from JSON.
 * onCreateView inflates the layout, binds every view and sends a request built from lineId; the
 * response supplies an image URL, and the image is downloaded into imgCutterBottom. The parameter
 * values arrive separately as a JSON string through loadData, which formats them with units, hides
 * empty C entries and spins the image according to B002. onResume replays lastDataString through
 * loadData when the per-user preference isUpdateOverview is false. setLineId therefore has to be
 * called before the view is created, and setLastDataString before the fragment resumes.
 */
package net.solsaro.android.talos.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;
import net.solsaro.android.talos.util.DecimalUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class DaoPanFragment extends BaseFragment {
    /**
     * Appended to the request query in onCreateView. If it is still unset at that point, string
     * concatenation sends the literal text "null".
     */
    private String lineId;
    /**
     * JSON text handed in through setLastDataString. It is not rendered when stored, only when
     * onResume replays it.
     */
    private String lastDataString;

    /**
     * Receives the downloaded bitmap, and also carries the rotation animation that loadData sets
     * or clears.
     */
    private ImageView imgCutterBottom;

    /**
     * The B views are written on every successful loadData pass and are never hidden.
     */
    private TextView B001;
    private TextView B002;
    private TextView B003;
    private TextView B004;
    private TextView B005;
    private TextView B006;
    private TextView B007;
    private TextView B008;
    private TextView B009;
    private TextView B010;
    private TextView B011;
    private TextView B012;
    private TextView B013;
    private TextView B014;
    private TextView B015;
    /**
     * Each C view is hidden when its JSON value is empty, and made visible again at the start of
     * every loadData pass.
     */
    private TextView C001;
    private TextView C002;
    private TextView C003;
    private TextView C004;
    private TextView C005;
    private TextView C006;
    private TextView C007;
    private TextView C008;
    private TextView C101;
    private TextView C102;
    private TextView C103;
    private TextView C104;
    private TextView C105;
    private TextView C106;
    private TextView C107;
    private TextView C108;
    private TextView C201;
    private TextView C202;
    private TextView C203;
    private TextView C204;
    private TextView C205;
    private TextView C206;
    private TextView C207;
    private TextView C208;
    /**
     * Receives its JSON string unformatted, with no unit and no decimal conversion.
     */
    private TextView K002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_daopan, container, false);

        imgCutterBottom = (ImageView) rootView.findViewById(R.id.imgCutterBottom);

        // Every view field must be bound here before loadData runs. An unbound field would throw
        // inside loadData, and its catch-all would silently stop the remaining updates.
        C001 = (TextView) rootView.findViewById(R.id.C001);
        C101 = (TextView) rootView.findViewById(R.id.C101);
        C201 = (TextView) rootView.findViewById(R.id.C201);
        C005 = (TextView) rootView.findViewById(R.id.C005);
        C105 = (TextView) rootView.findViewById(R.id.C105);
        C205 = (TextView) rootView.findViewById(R.id.C205);
        C007 = (TextView) rootView.findViewById(R.id.C007);
        C107 = (TextView) rootView.findViewById(R.id.C107);
        C207 = (TextView) rootView.findViewById(R.id.C207);
        C003 = (TextView) rootView.findViewById(R.id.C003);
        C103 = (TextView) rootView.findViewById(R.id.C103);
        C203 = (TextView) rootView.findViewById(R.id.C203);
        B001 = (TextView) rootView.findViewById(R.id.B001);
        B008 = (TextView) rootView.findViewById(R.id.B008);
        B002 = (TextView) rootView.findViewById(R.id.B002);
        B009 = (TextView) rootView.findViewById(R.id.B009);
        B003 = (TextView) rootView.findViewById(R.id.B003);
        B010 = (TextView) rootView.findViewById(R.id.B010);
        B004 = (TextView) rootView.findViewById(R.id.B004);
        B011 = (TextView) rootView.findViewById(R.id.B011);
        B005 = (TextView) rootView.findViewById(R.id.B005);
        B012 = (TextView) rootView.findViewById(R.id.B012);
        B006 = (TextView) rootView.findViewById(R.id.B006);
        B013 = (TextView) rootView.findViewById(R.id.B013);
        B007 = (TextView) rootView.findViewById(R.id.B007);
        B014 = (TextView) rootView.findViewById(R.id.B014);
        B015 = (TextView) rootView.findViewById(R.id.B015);
        K002 = (TextView) rootView.findViewById(R.id.K002);
        C008 = (TextView) rootView.findViewById(R.id.C008);
        C108 = (TextView) rootView.findViewById(R.id.C108);
        C208 = (TextView) rootView.findViewById(R.id.C208);
        C002 = (TextView) rootView.findViewById(R.id.C002);
        C102 = (TextView) rootView.findViewById(R.id.C102);
        C202 = (TextView) rootView.findViewById(R.id.C202);
        C006 = (TextView) rootView.findViewById(R.id.C006);
        C106 = (TextView) rootView.findViewById(R.id.C106);
        C206 = (TextView) rootView.findViewById(R.id.C206);
        C004 = (TextView) rootView.findViewById(R.id.C004);
        C104 = (TextView) rootView.findViewById(R.id.C104);
        C204 = (TextView) rootView.findViewById(R.id.C204);

        // The request is sent asynchronously on every view creation, and only its image URL is
        // used. The displayed numbers come from loadData, not from this response.
        Client.getInstance().get(
                this.getActivity(),
                this.getString(R.string.i_GetAnalysisTbmParamData) + "?lineId=" + lineId,
                null,
                new ProgressJsonHttpResponseHandler(this.getActivity()) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        // The response can arrive after the fragment has been detached, when
                        // getActivity returns null. Returning here avoids dereferencing it for the
                        // window manager or the toasts below.
                        if (getActivity() == null)
                            return;
                        try {
                            // getBoolean throws a JSONException when the key is missing or is not
                            // a boolean. The catch below then shows that exception's message as a
                            // toast.
                            if (response.getBoolean("success")) {

                                // Memory and disk caching let repeated view creations reuse the
                                // bitmap. RGB_565 stores 2 bytes per pixel instead of the 4 of
                                // ARGB_8888, halving memory use at the cost of transparency.
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();

                                // The screen size becomes the decode target, so on a 1080x1920
                                // display the loaded bitmap is scaled to fit within 1080x1920
                                // rather than decoded at full size.
                                DisplayMetrics dm = new DisplayMetrics();
                                DaoPanFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                                ImageSize targetSize = new ImageSize(dm.widthPixels,dm.heightPixels); // result Bitmap will be fit to this size

                                // ImgUrl is treated as a path relative to Client.baseUrl plus
                                // "app/". A missing Data object or ImgUrl key throws and reaches
                                // the catch below.
                                String imageUrl = Client.baseUrl + "app/" + response.getJSONObject("Data").getString("ImgUrl");
                                ImageLoader.getInstance().loadImage(
                                    imageUrl,
                                    targetSize,
                                    options,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage ) {
                                            // Only completion is handled. A failed load falls
                                            // through to SimpleImageLoadingListener's empty
                                            // callbacks, so the image view simply keeps its
                                            // previous content.
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            // The view's Resources are passed so the drawable
                                            // takes the display density into account.
                                            imgCutterBottom.setImageDrawable( new BitmapDrawable(imgCutterBottom.getResources(),loadedImage) );
                                        }
                                    }
                                );
                            } else {
                                // Reached when the server returns success as false. A fixed short
                                // toast is shown, and the image is left untouched.
                                Toast.makeText(DaoPanFragment.this.getActivity(), "连接服务器失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // Any exception from the block above, such as a missing JSON key, is
                            // reported with its message in a short toast.
                            Toast.makeText(DaoPanFragment.this.getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );

        return rootView;
    }

    @Override
    public void onResume()
    {
        // This is a two-step preference lookup. The "CurrentUser" file holds loginName, and that
        // name selects a per-user preference file whose isUpdateOverview flag defaults to true
        // when absent.
        boolean isUpdateOverview = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", FragmentActivity.MODE_PRIVATE).getString("loginName",null), FragmentActivity.MODE_PRIVATE).getBoolean("isUpdateOverview", true);
        // Only a false flag triggers a replay of the cached string. With the default true, the
        // views keep whatever they last showed until loadData is called from elsewhere.
        if (!isUpdateOverview)
        {
            // If no string has been cached, parsing fails inside loadData and its catch leaves
            // every view unchanged.
            loadData(lastDataString);
        }
        // The base class resumes after the cached data has been rendered.
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Parses dataString and updates every bound view. A missing key, a non-string value or
     * malformed JSON throws partway through, so views updated before the failure keep their new
     * values and later ones keep their old ones.
     */
    @Override
    public void loadData(String dataString){

        try {
            JSONObject item = new JSONObject(dataString);
            // Visibility is reset before any checks because an earlier call may have hidden a
            // view. Without this reset, a value that became non-empty later would stay hidden.
            for (View cView : new View[]{C001, C101, C201, C005, C105, C205, C007, C107, C207, C003, C103, C203,
                    C008, C108, C208, C002, C102, C202, C006, C106, C206, C004, C104, C204})
                cView.setVisibility(View.VISIBLE);

            // This is the single-value pattern. A non-empty string is shown to 2 decimals with the
            // unit "mm", and an empty one hides the view entirely.
            if (item.getString("C001").length() > 0) {
                C001.setText(DecimalUtil.ConvertToDecimal(item.getString("C001"), 2, "mm"));
            } else {
                C001.setVisibility(View.GONE);
            }

            // This is the paired-value pattern. When both are non-empty, C101 is shown in bar and
            // C111 is ignored. When only one is present, that one is shown, C111 with the unit kN.
            // When both are empty, the view is hidden. Example: C101 "" and C111 "12.3" shows the
            // C111 value in kN.
            if (item.getString("C101").length() > 0 && item.getString("C111").length() > 0) {
                C101.setText(DecimalUtil.ConvertToDecimal(item.getString("C101"), 2, "bar"));
            }else
            {
                // Within this else branch at most one of the two keys is non-empty, so the two
                // setText calls never both run.
                if (item.getString("C101").length() > 0)
                    C101.setText(DecimalUtil.ConvertToDecimal(item.getString("C101"), 2, "bar"));
                if (item.getString("C111").length() > 0)
                    C101.setText(DecimalUtil.ConvertToDecimal(item.getString("C111"), 2, "kN"));
                if (item.getString("C101").length() == 0 && item.getString("C111").length() == 0)
                    C101.setVisibility(View.GONE);
            }

            // The third value in each group follows the single-value pattern with the unit
            // "mm/Min".
            if (item.getString("C201").length() > 0) {
                C201.setText(DecimalUtil.ConvertToDecimal(item.getString("C201"), 2, "mm/Min"));
            } else {
                C201.setVisibility(View.GONE);
            }

            if (item.getString("C005").length() > 0) {
                C005.setText(DecimalUtil.ConvertToDecimal(item.getString("C005"), 2, "mm"));
            } else {
                C005.setVisibility(View.GONE);
            }

            // Same pairing as C101/C111: C105 is shown in bar, C115 in kN, and the view is hidden
            // when both are empty.
            if (item.getString("C105").length() > 0 && item.getString("C115").length() > 0) {
                C105.setText(DecimalUtil.ConvertToDecimal(item.getString("C105"), 2, "bar"));
            } else {
                if (item.getString("C105").length() > 0)
                    C105.setText(DecimalUtil.ConvertToDecimal(item.getString("C105"), 2, "bar"));
                if (item.getString("C115").length() > 0)
                    C105.setText(DecimalUtil.ConvertToDecimal(item.getString("C115"), 2, "kN"));
                if (item.getString("C105").length() == 0 && item.getString("C115").length() == 0)
                    C105.setVisibility(View.GONE);
            }

            if (item.getString("C205").length() > 0) {
                C205.setText(DecimalUtil.ConvertToDecimal(item.getString("C205"), 2, "mm/Min"));
            } else {
                C205.setVisibility(View.GONE);
            }

            if (item.getString("C007").length() > 0) {
                C007.setText(DecimalUtil.ConvertToDecimal(item.getString("C007"), 2, "mm"));
            } else {
                C007.setVisibility(View.GONE);
            }

            // Same pairing: C107 is shown in bar and takes precedence over C117, which is shown in
            // kN.
            if (item.getString("C107").length() > 0 && item.getString("C117").length() > 0) {
                C107.setText(DecimalUtil.ConvertToDecimal(item.getString("C107"), 2, "bar"));
            } else {
                if (item.getString("C107").length() > 0)
                    C107.setText(DecimalUtil.ConvertToDecimal(item.getString("C107"), 2, "bar"));
                if (item.getString("C117").length() > 0)
                    C107.setText(DecimalUtil.ConvertToDecimal(item.getString("C117"), 2, "kN"));
                if (item.getString("C107").length() == 0 && item.getString("C117").length() == 0)
                    C107.setVisibility(View.GONE);
            }

            if (item.getString("C207").length() > 0) {
                C207.setText(DecimalUtil.ConvertToDecimal(item.getString("C207"), 2, "mm/Min"));
            } else {
                C207.setVisibility(View.GONE);
            }

            if (item.getString("C003").length() > 0) {
                C003.setText(DecimalUtil.ConvertToDecimal(item.getString("C003"), 2, "mm"));
            } else {
                C003.setVisibility(View.GONE);
            }

            // Same pairing: C103 is shown in bar and takes precedence over C113, which is shown in
            // kN.
            if (item.getString("C103").length() > 0 && item.getString("C113").length() > 0) {
                C103.setText(DecimalUtil.ConvertToDecimal(item.getString("C103"), 2, "bar"));
            } else {
                if (item.getString("C103").length() > 0)
                    C103.setText(DecimalUtil.ConvertToDecimal(item.getString("C103"), 2, "bar"));
                if (item.getString("C113").length() > 0)
                    C103.setText(DecimalUtil.ConvertToDecimal(item.getString("C113"), 2, "kN"));
                if (item.getString("C103").length() == 0 && item.getString("C113").length() == 0)
                    C103.setVisibility(View.GONE);
            }

            if (item.getString("C203").length() > 0) {
                C203.setText(DecimalUtil.ConvertToDecimal(item.getString("C203"), 2, "mm/Min"));
            } else {
                C203.setVisibility(View.GONE);
            }

            if (item.getString("C008").length() > 0) {
                C008.setText(DecimalUtil.ConvertToDecimal(item.getString("C008"), 2, "mm"));
            } else {
                C008.setVisibility(View.GONE);
            }

            // Same pairing: C108 is shown in bar and takes precedence over C118, which is shown in
            // kN.
            if (item.getString("C108").length() > 0 && item.getString("C118").length() > 0) {
                C108.setText(DecimalUtil.ConvertToDecimal(item.getString("C108"), 2, "bar"));
            } else {
                if (item.getString("C108").length() > 0)
                    C108.setText(DecimalUtil.ConvertToDecimal(item.getString("C108"), 2, "bar"));
                if (item.getString("C118").length() > 0)
                    C108.setText(DecimalUtil.ConvertToDecimal(item.getString("C118"), 2, "kN"));
                if (item.getString("C108").length() == 0 && item.getString("C118").length() == 0)
                    C108.setVisibility(View.GONE);
            }

            if (item.getString("C208").length() > 0) {
                C208.setText(DecimalUtil.ConvertToDecimal(item.getString("C208"), 2, "mm/Min"));
            } else {
                C208.setVisibility(View.GONE);
            }

            if (item.getString("C002").length() > 0) {
                C002.setText(DecimalUtil.ConvertToDecimal(item.getString("C002"), 2, "mm"));
            } else {
                C002.setVisibility(View.GONE);
            }

            // Same pairing: C102 is shown in bar and takes precedence over C112, which is shown in
            // kN.
            if (item.getString("C102").length() > 0 && item.getString("C112").length() > 0) {
                C102.setText(DecimalUtil.ConvertToDecimal(item.getString("C102"), 2, "bar"));
            } else {
                if (item.getString("C102").length() > 0)
                    C102.setText(DecimalUtil.ConvertToDecimal(item.getString("C102"), 2, "bar"));
                if (item.getString("C112").length() > 0)
                    C102.setText(DecimalUtil.ConvertToDecimal(item.getString("C112"), 2, "kN"));
                if (item.getString("C102").length() == 0 && item.getString("C112").length() == 0)
                    C102.setVisibility(View.GONE);
            }

            if (item.getString("C202").length() > 0) {
                C202.setText(DecimalUtil.ConvertToDecimal(item.getString("C202"), 2, "mm/Min"));
            } else {
                C202.setVisibility(View.GONE);
            }

            if (item.getString("C006").length() > 0) {
                C006.setText(DecimalUtil.ConvertToDecimal(item.getString("C006"), 2, "mm"));
            } else {
                C006.setVisibility(View.GONE);
            }

            // Same pairing: C106 is shown in bar and takes precedence over C116, which is shown in
            // kN.
            if (item.getString("C106").length() > 0 && item.getString("C116").length() > 0) {
                C106.setText(DecimalUtil.ConvertToDecimal(item.getString("C106"), 2, "bar"));
            } else {
                if (item.getString("C106").length() > 0)
                    C106.setText(DecimalUtil.ConvertToDecimal(item.getString("C106"), 2, "bar"));
                if (item.getString("C116").length() > 0)
                    C106.setText(DecimalUtil.ConvertToDecimal(item.getString("C116"), 2, "kN"));
                if (item.getString("C106").length() == 0 && item.getString("C116").length() == 0)
                    C106.setVisibility(View.GONE);
            }

            if (item.getString("C206").length() > 0) {
                C206.setText(DecimalUtil.ConvertToDecimal(item.getString("C206"), 2, "mm/Min"));
            } else {
                C206.setVisibility(View.GONE);
            }

            if (item.getString("C004").length() > 0) {
                C004.setText(DecimalUtil.ConvertToDecimal(item.getString("C004"), 2, "mm"));
            } else {
                C004.setVisibility(View.GONE);
            }

            // Same pairing: C104 is shown in bar and takes precedence over C114, which is shown in
            // kN, before the last single value C204.
            if (item.getString("C104").length() > 0 && item.getString("C114").length() > 0) {
                C104.setText(DecimalUtil.ConvertToDecimal(item.getString("C104"), 2, "bar"));
            } else {
                if (item.getString("C104").length() > 0)
                    C104.setText(DecimalUtil.ConvertToDecimal(item.getString("C104"), 2, "bar"));
                if (item.getString("C114").length() > 0)
                    C104.setText(DecimalUtil.ConvertToDecimal(item.getString("C114"), 2, "kN"));
                if (item.getString("C104").length() == 0 && item.getString("C114").length() == 0)
                    C104.setVisibility(View.GONE);
            }

            if (item.getString("C204").length() > 0) {
                C204.setText(DecimalUtil.ConvertToDecimal(item.getString("C204"), 2, "mm/Min"));
            } else {
                C204.setVisibility(View.GONE);
            }

            // The B values get no empty check: each string goes straight to DecimalUtil with 2
            // decimals and its unit. How an empty string is shown therefore depends on
            // DecimalUtil.
            B001.setText(DecimalUtil.ConvertToDecimal(item.getString("B001"), 2, "mm/Min"));
            // Only B008 is trimmed before conversion, and it is shown without a unit.
            B008.setText(DecimalUtil.ConvertToDecimal(item.getString("B008").trim(), 2, ""));
            B002.setText(DecimalUtil.ConvertToDecimal(item.getString("B002"), 2, "rpm"));
            B009.setText(DecimalUtil.ConvertToDecimal(item.getString("B009"), 2, "km"));
            B003.setText(DecimalUtil.ConvertToDecimal(item.getString("B003"), 2, "mm/rpm"));
            B010.setText(DecimalUtil.ConvertToDecimal(item.getString("B010"), 2, "℃"));
            B004.setText(DecimalUtil.ConvertToDecimal(item.getString("B004"), 2, "KN·m"));
            B011.setText(DecimalUtil.ConvertToDecimal(item.getString("B011"), 2, "℃"));
            B005.setText(DecimalUtil.ConvertToDecimal(item.getString("B005"), 2, "%"));
            B012.setText(DecimalUtil.ConvertToDecimal(item.getString("B012"), 2, "℃"));
            B006.setText(DecimalUtil.ConvertToDecimal(item.getString("B006"), 2, "KN"));
            B013.setText(DecimalUtil.ConvertToDecimal(item.getString("B013"), 2, "kN"));
            B007.setText(DecimalUtil.ConvertToDecimal(item.getString("B007"), 2, "bar"));
            B014.setText(DecimalUtil.ConvertToDecimal(item.getString("B014"), 2, "bar"));

            B015.setText(DecimalUtil.ConvertToDecimal(item.getString("B015"), 2, "吨"));

            // K002 is displayed as the raw string from the JSON.
            K002.setText(item.getString("K002"));

            // spin the cutter image at a speed proportional to B002, direction by its sign
            if (item.getString("B002").length() > 0) {
                // B002 is scaled by 10000 and rounded, so any magnitude below 0.00005 counts as
                // zero and stops the rotation. This check also keeps the duration divisions below
                // from dividing by zero. getDouble throws when B002 is not numeric, which ends the
                // method in the catch.
                if (Math.round(Math.abs(item.getDouble("B002")) * 10000) == 0)
                    imgCutterBottom.clearAnimation();
                else if (item.getDouble("B002") > 0) {
                    // A positive B002 rotates from 0 to 359 degrees about the view's centre, which
                    // is clockwise. Using 359 rather than 360 keeps the animation from ending on
                    // the same frame it starts on.
                    RotateAnimation animation =new RotateAnimation(0f, 359f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setInterpolator(new LinearInterpolator());
                    // The duration per turn is 600000000 / round(|B002| * 10000) ms, which equals
                    // 60000 / |B002| ms. So B002 = 2 gives 600000000 / 20000 = 30000 ms per turn,
                    // two turns a minute, matching the rpm unit shown for B002.
                    animation.setDuration(600000000L/Math.round( Math.abs(item.getDouble("B002"))*10000 ));   //设置动画持续时间
                    imgCutterBottom.setAnimation(animation);
                } else {
                    // A negative B002 rotates from 0 to -359 degrees, which is anticlockwise, with
                    // the same speed formula applied to the absolute value.
                    RotateAnimation  animation =new RotateAnimation(0f, -359f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setDuration(600000000L/Math.round( Math.abs(item.getDouble("B002"))*10000 ));   //设置动画持续时间
                    animation.setInterpolator(new LinearInterpolator());
                    imgCutterBottom.setAnimation(animation);
                }
            }
        } catch (Exception ex){

        }


    }

    /**
     * Only caches the string. It reaches the views on the next onResume, and only when
     * isUpdateOverview is false for the current user.
     */
    public void setLastDataString(String value)
    {
        lastDataString = value;
    }

    /**
     * Returns the id that onCreateView put in the request query.
     */
    public String getLineId() {
        return lineId;
    }

    /**
     * Must be called before onCreateView, because the request URL is built once during view
     * creation.
     */
    public void setLineId(String lineId) {
        this.lineId = lineId;
    }
}
