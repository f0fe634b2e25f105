/*
 * Bridges JavaScript in the activity's WebView back into the app. Each exposed method reposts its
 * work onto the main looper, because bridge calls arrive off the UI thread and views must change
 * on it. connect stores login details in ServerLink's static fields and asks the activity to
 * connect. close brings the game view back over the hidden WebView.
 */
package com.lanlelin.main;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lanlelin.net.ServerLink;

class WebViewInterface {
    /**
     * The activity whose game view and connect step these callbacks drive; the WebView is read
     * through the activity class's static field.
     */
    final lanlelin activity;

    WebViewInterface(lanlelin activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewInterface.this.activity.vubephView.setVisibility(View.VISIBLE);
                lanlelin.webView.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void clearHistory() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lanlelin.webView.clearHistory();
            }
        });
    }

    /**
     * Token "-" and expiry 0 match what checkUserAuthIntent stores for a browser login, so this
     * path supplies only id, name and provider.
     */
    @JavascriptInterface
    public void connect(final String userName, final String user_id, final String provider) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("AUTHENTICADO", "Vuelta desde el webview: " + userName + ":" + user_id);
                ServerLink.id = user_id;
                ServerLink.username = userName;
                ServerLink.token = "-";
                ServerLink.expires = 0L;
                ServerLink.provider = provider;
                WebViewInterface.this.activity.connectFromIntent();
                // Called inside the posted runnable, close posts once more, so the views switch
                // just after connectFromIntent returns.
                close();
            }
        });
    }
}
