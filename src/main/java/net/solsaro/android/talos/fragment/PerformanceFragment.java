/*
 * Shows a chart page in a bridged web view and feeds it data fetched separately over HTTP.
 * onCreateView inflates the layout and calls init, which configures the web view, starts loading
 * the page and then requests the performance data. On a successful response, the whole JSON body
 * is pushed into the page through a named JavaScript handler.
 */
package net.solsaro.android.talos.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class PerformanceFragment extends Fragment {

    /**
     * Assigned in onCreateView and used later from the HTTP callback, so the callback relies on
     * the view having been created first.
     */
    BridgeWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.activity_webview,container,false);

        webView = (BridgeWebView)view.findViewById(R.id.webView);

        init();

        return view;
    }

    private void init(){
        // Registers the bridge library's default handler for page messages that name no handler.
        webView.setDefaultHandler(new DefaultHandler());
        WebSettings settings =webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        webView.loadUrl(Client.baseUrl+"app/performanceandroid.html");

        // Uses the PerformanceUrl string resource unless it is empty, in which case the fallback
        // endpoint resource is used.
        String getAllPerformance = getString(R.string.PerformanceUrl).equals("")?
                getString(R.string.i_main_getAllPerformance):getString(R.string.PerformanceUrl);

        Client.getInstance().get(getActivity(), getAllPerformance, null,new ProgressJsonHttpResponseHandler(getActivity()){
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response){
                try{
                    boolean success = response.getBoolean("success");
                    if(success){
                        // The full response, including the success flag, is passed as one string,
                        // and the page's reply is ignored.
                        webView.callHandler("setChartPerformance", response.toString(),new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });

                    }else{
                        Toast.makeText(getActivity(),"获取数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    // Any JSON error, such as a missing success key, is shown as a toast with the
                    // exception message.
                    Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
