/*
 * Loads a server chart page in a zoomable bridged WebView and sends it data through a JavaScript
 * handler named by the intent, like WebViewActivity but without orientation handling or a legend.
 */
package net.solsaro.android.talos.activity;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.ZoomWebView;
import net.solsaro.android.talos.dto.FenXiContainer;
import net.solsaro.android.talos.http.Client;

public class WebViewZoomActivity extends BaseActivity {
    ZoomWebView webView;
    private String url="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewzoom);
        // A missing url extra defaults to the chart page; the path is appended to Client.baseUrl.
        url= getIntent().getStringExtra("url")==null?"app/chartAndroid.html":getIntent().getStringExtra("url");
        init();
    }

    private void init(){
        webView=(ZoomWebView)findViewById(R.id.webView);
        webView.setDefaultHandler(new DefaultHandler());

        WebSettings webSettings=webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setSupportZoom(true);//设置是否可缩放
        webSettings.setBuiltInZoomControls(true);//设置是否显示缩放按钮
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport mode lets the page lay out at its own declared width rather than the
        // screen width, together with the zoom settings above.
        webSettings.setUseWideViewPort(true);
        //加载需要显示的网页
        webView.loadUrl(Client.baseUrl  +url);

        // Data comes from the intent or falls back to FenXiContainer.data; the page's reply is
        // ignored.
        webView.callHandler(getIntent().getStringExtra("functionName"), getIntent().getStringExtra("data")==null? FenXiContainer.data:getIntent().getStringExtra("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });

    }
}
