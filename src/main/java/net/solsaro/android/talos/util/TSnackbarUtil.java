/*
 * Keeps one shared TSnackbar warning bar. init builds it on an activity's content view and styles
 * it with a warning icon, a translucent yellow background, orange text and a small close-image
 * action button. init only builds and stores the bar in the public tsnackbar field; it never shows
 * it. That field stays null until init is called, and each later call replaces the stored bar.
 */
package net.solsaro.android.talos.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;

import net.solsaro.android.talos.R;

public class TSnackbarUtil {

    private static final TSnackbarUtil tSnackbarUtil= new TSnackbarUtil();
    public TSnackbar tsnackbar =null;

    private TSnackbarUtil()
    {
    };

    public static TSnackbarUtil getInstance()
    {
        return tSnackbarUtil;
    }

    public  void init(Activity activity)
    {

        // LENGTH_INDEFINITE keeps the bar on screen until code dismisses it, and the action
        // listener does nothing when tapped.
        TSnackbar tSnackbar = TSnackbar.make(activity.findViewById(android.R.id.content), "当前正处于移动网络,如需继续操作请到我的页面开启！", TSnackbar.LENGTH_INDEFINITE)
                .setAction("开启", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                    }
                });
        tSnackbar.setActionTextColor(Color.BLACK);
        tSnackbar.setIconLeft(R.drawable.warning, 24);
        tSnackbar.setMaxWidth(3000);//设置最大宽度
        tSnackbar.setIconPadding(5);

        // 获取SnackBar布局
        View snackbarView = tSnackbar.getView();
        snackbarView.setAlpha(0.8f);
        snackbarView.setBackgroundColor(Color.parseColor("#FFF391"));//设置SnackBar背景色
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        //设置提示信息颜色
        textView.setTextColor(Color.parseColor("#E5630B"));

        //获得关闭按钮
        final Button button = (Button) snackbarView.findViewById(R.id.snackbar_action);
        // The size is 80 by 80 pixels, centred vertically, so the action button appears as a
        // square close icon.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(80,80);//创建LayoutParams
        linearParams.gravity= Gravity.CENTER_VERTICAL;//位于垂直居中位置



        button.setTextSize(10); //设置按钮字体大小
        button.setBackgroundResource(R.drawable.snackbar_close);
        button.setLayoutParams(linearParams);

        tSnackbar.setCallback(new TSnackbar.Callback() {
            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }

            @Override
            public void onShown(TSnackbar snackbar) {
                super.onShown(snackbar);

            }
        });

        // The stored bar keeps a reference to this activity's content view until the next init
        // replaces it.
        tsnackbar = tSnackbar;

    }
}
