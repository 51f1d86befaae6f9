// Stand-in for jsbridge's BridgeHandler: native code that answers a call made by the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
