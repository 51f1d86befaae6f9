/*
 * BridgeWebView that turns on zoom support and the built-in zoom controls in its settings; only
 * the AttributeSet constructor exists, as used when the view is inflated from XML.
 */
package net.solsaro.android.talos.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 支持缩放的BridgeWebView
 */
public class ZoomWebView extends BridgeWebView {

    public ZoomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
    }
}
