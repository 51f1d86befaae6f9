// Stand-in for jsbridge's BridgeWebView: a WebView that passes messages to and from the page's
// WebViewJavascriptBridge. Messages sent before the page has loaded wait until onPageFinished.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes messages between the app and the page's WebViewJavascriptBridge: callHandler queues each
 * message and sends it once onPageFinished has fired, while the page answers by loading RETURN_URL
 * links that handlerReturnData routes to the stored callback or the default handler. Unlike
 * jsbridge, whose onPageFinished injects WebViewJavascriptBridge.js, this stub injects no script,
 * so the page must define the bridge itself.
 */
public class BridgeWebView extends WebView {

    // The page answers by loading RETURN_URL + callbackId + "/" + url-encoded data.
    public static final String RETURN_URL = "yy://return/";

    public static class Message {
        public final String handlerName;
        public final String data;
        public final String callbackId;

        Message(String handlerName, String data, String callbackId) {
            this.handlerName = handlerName;
            this.data = data;
            this.callbackId = callbackId;
        }
    }

    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler;
    private boolean pageLoaded;
    private int lastId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageLoaded) {
                    pageLoaded = true;
                    for (Message m : messages) {
                        dispatch(m);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(RETURN_URL)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                String rest = url.substring(RETURN_URL.length());
                int slash = rest.indexOf('/');
                String id = slash < 0 ? rest : rest.substring(0, slash);
                String data = slash < 0 ? "" : Uri.decode(rest.substring(slash + 1));
                handlerReturnData(id, data);
                return true;
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        String callbackId = "JAVA_CB_" + (++lastId);
        if (callback != null) {
            callbacks.put(callbackId, callback);
        }
        Message m = new Message(handlerName, data, callbackId);
        messages.add(m);
        if (pageLoaded) {
            dispatch(m);
        }
    }

    // Every message given to callHandler, in order, whether still waiting for the page or sent.
    public List<Message> getStartupMessages() {
        return messages;
    }

    // The page's answer for callbackId. An id the app did not make is a call from the page,
    // which the default handler answers.
    public void handlerReturnData(String callbackId, String data) {
        CallBackFunction callback = callbacks.remove(callbackId);
        if (callback != null) {
            callback.onCallBack(data);
        } else if (defaultHandler != null) {
            defaultHandler.handler(data, answer -> send(json("responseId", callbackId, "responseData", answer)));
        }
    }

    private void dispatch(Message m) {
        send(json("handlerName", m.handlerName, "data", m.data, "callbackId", m.callbackId));
    }

    private void send(String json) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(json) + ");", null);
    }

    private static String json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
