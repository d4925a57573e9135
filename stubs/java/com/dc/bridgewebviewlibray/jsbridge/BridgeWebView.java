/*
 * Stand-in for the JsBridge web view library (com.dc.bridgewebviewlibray, not served): an X5
 * WebView with a JavaScript bridge, under the names its callers use.
 *
 * Java side: a(name, a_2) registers a handler the page can call; a(name, data, d) calls a handler
 * the page registered and passes its answer to d.
 * Page side: after each page load the object window.WebViewJavascriptBridge is installed, with
 * callHandler(name, data, responseCallback), registerHandler(name, function(data, responseCallback))
 * and init(defaultHandler), and the document event "WebViewJavascriptBridgeReady" is fired.
 * Calls from the page reach Java through a JavaScript interface; calls to the page go through
 * evaluateJavascript.
 */
package com.dc.bridgewebviewlibray.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name of the Java object the page-side script talks to. */
    public static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";

    static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=0,defaultHandler=null;"
            + "function str(d){return (typeof d==='string')?d:(d===undefined||d===null?'':JSON.stringify(d));}"
            + "function callHandler(name,data,cb){var id='';"
            + "if(typeof data==='function'){cb=data;data=null;}"
            + "if(cb){id='js_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "window." + NATIVE_NAME + ".callNative(name,str(data),id);}"
            + "function registerHandler(name,fn){handlers[name]=fn;}"
            + "function init(fn){defaultHandler=fn;}"
            + "function _response(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}"
            + "function _call(name,data,id){var h=handlers[name]||defaultHandler;"
            + "var done=function(r){if(id){window." + NATIVE_NAME + ".respond(id,str(r));}};"
            + "if(h){h(data,done);}else{done('');}}"
            + "window.WebViewJavascriptBridge={callHandler:callHandler,registerHandler:registerHandler,"
            + "init:init,_response:_response,_call:_call};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');"
            + "ev.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, a_2> handlers = new HashMap<>();
    private final Map<String, d> responseCallbacks = new HashMap<>();
    /** Calls to the page made before the bridge script is in place; sent once it is. */
    private List<String> startupScripts = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeInterface(), NATIVE_NAME);
        setWebViewClient(new c(this));
    }

    /**
     * registerHandler: the page calls it with WebViewJavascriptBridge.callHandler(handlerName, ...).
     */
    public void a(String handlerName, a_2 handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * callHandler: calls the handler the page registered under handlerName.
     */
    public void a(String handlerName, String data, d callBack) {
        String callbackId = "";
        if (callBack != null) {
            callbackId = "java_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, callBack);
        }
        evaluate("WebViewJavascriptBridge._call(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(callbackId) + ");");
    }

    void onBridgePageStarted() {
        if (startupScripts == null) {
            startupScripts = new ArrayList<>();
        }
    }

    /** Installs the page-side script and sends the calls queued while the page was loading. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
        List<String> queued = startupScripts;
        startupScripts = null;
        if (queued != null) {
            for (String script : queued) {
                evaluateJavascript(script, null);
            }
        }
    }

    private void evaluate(final String script) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (startupScripts != null) {
                    startupScripts.add(script);
                } else {
                    evaluateJavascript(script, null);
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** The page-side script's way into Java; its methods run on a JavaScript thread. */
    public class NativeInterface {

        /** The page called a Java handler; callbackId is empty when it wants no answer. */
        @JavascriptInterface
        public void callNative(final String handlerName, final String data, final String callbackId) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    a_2 handler = handlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.a(data, new d() {
                        @Override
                        public void a(String responseData) {
                            if (callbackId == null || callbackId.length() == 0) {
                                return;
                            }
                            evaluate("WebViewJavascriptBridge._response(" + JSONObject.quote(callbackId) + ","
                                    + JSONObject.quote(responseData == null ? "" : responseData) + ");");
                        }
                    });
                }
            });
        }

        /** The page answered a call made with a(name, data, callBack). */
        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    d callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.a(data);
                    }
                }
            });
        }
    }
}
