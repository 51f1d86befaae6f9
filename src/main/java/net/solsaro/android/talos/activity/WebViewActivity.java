/*
 * Shows a server chart page in a bridged WebView with zoom and JavaScript enabled. Orientation and
 * the page path come from the intent, and data is sent to a JavaScript handler named by the
 * intent.
 */
package net.solsaro.android.talos.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.dto.FenXiContainer;
import net.solsaro.android.talos.http.Client;

public class WebViewActivity extends BaseActivity {
    BridgeWebView webView;
    private String url="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // A missing url extra falls back to the chart page; the value is a path appended to
        // Client.baseUrl.
        url= getIntent().getStringExtra("url")==null?"app/chartAndroid.html":getIntent().getStringExtra("url");
         String orientation = getIntent().getStringExtra("orientation")==null?"":getIntent().getStringExtra("orientation");

        getActionBar().hide();
        // Any non-empty orientation extra selects landscape; an absent or empty value selects
        // portrait.
        if(!orientation.isEmpty()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        init();
    }

    private void init(){
        webView=(BridgeWebView)findViewById(R.id.webView);
        webView.setDefaultHandler(new DefaultHandler());

        WebSettings webSettings=webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setSupportZoom(true);//设置是否可缩放
        webSettings.setBuiltInZoomControls(true);//设置是否显示缩放按钮
        webSettings.setJavaScriptEnabled(true);
        //加载需要显示的网页
        webView.loadUrl(Client.baseUrl  +url);

        // Calls the JavaScript handler named by functionName with the data extra, or with
        // FenXiContainer.data when no data was passed. When the page calls back, the legend image
        // is made visible only if isShowLegend is true.
        webView.callHandler(getIntent().getStringExtra("functionName"), getIntent().getStringExtra("data")==null? FenXiContainer.data:getIntent().getStringExtra("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                 if(getIntent().getBooleanExtra("isShowLegend",false)) {
                     ImageView legend = (ImageView) findViewById(R.id.legend);
                     legend.setVisibility(View.VISIBLE);
                 }
            }
        });

    }
}
