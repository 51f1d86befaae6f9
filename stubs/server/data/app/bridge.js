// The page's half of jsbridge, shared by the chart pages: the app calls _handleMessageFromNative with
// {handlerName, data, callbackId}; a handler answers through yy://return/<callbackId>/<data>, which the
// app's BridgeWebView catches.
window.WebViewJavascriptBridge = {
  handlers: {},
  registerHandler: function (name, fn) { this.handlers[name] = fn; },
  _handleMessageFromNative: function (json) {
    var m = JSON.parse(json), h = this.handlers[m.handlerName];
    if (h) h(m.data, function (answer) {
      if (m.callbackId) location.href = 'yy://return/' + m.callbackId + '/' + encodeURIComponent(answer == null ? '' : answer);
    });
  }
};
