/*
 * Runs the app's activity. onCreate builds a full-screen layout stacking a WebView, the VubephView
 * game surface, a chat field and a banner ad, and wires in billing, interstitial ads, a
 * connectivity receiver and an HTTP response cache. Login details arrive by an AUTHENTICATED
 * intent, a JavaScript callback or an intent: URL caught by the WebView client; each writes them
 * into ServerLink's static fields before connectFromIntent is called. UI objects live in static
 * fields so static helpers such as chat, showAds and displayInterstitial can post work to the main
 * thread from other classes, which works only once onCreate has run.
 */
package com.lanlelin.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lanlelin.billing.GooglePlayBillingV3;
import com.lanlelin.net.NetworkReceiver;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.VubephRenderer;
import com.lanlelin.ui.vubeph.VubephView;

import java.io.File;

public class lanlelin extends AppCompatActivity {
    /**
     * Banner ad built in initDisplay and destroyed in onDestroy; its first load waits for showAds.
     */
    public static AdView adView = null;
    private static final String ADMOB_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    /**
     * Single-line chat input pinned to the bottom, hidden until chat(true) shows it.
     */
    public static EditText editText = null;
    /**
     * Set first thing in onCreate; the static helpers and the WebView client use it as their
     * Context.
     */
    private static lanlelin instance = null;
    public static InterstitialAd interstitial = null;
    /**
     * True until the first showAds call, which loads both ads once; later calls only toggle banner
     * visibility.
     */
    private static boolean loadFirstAd = true;
    public static RelativeLayout layout = null;
    private static int BUY_REQUEST_CODE = 666;
    /**
     * Gone until a page finishes loading; when visible it is shown instead of the game view, and
     * both the back key and the JavaScript bridge reach it through this static field.
     */
    public static WebView webView = null;
    /**
     * Wall-clock millis of the last onPause, reset to 0 in onResume, so a nonzero value means the
     * activity is paused.
     */
    public static long pausedtime = 0;
    /**
     * Set in onCreate and used only by the volume keys.
     */
    private AudioManager audio = null;
    /**
     * onDestroy unbinds mServiceConn only when this is non-null.
     */
    IInAppBillingService mService = null;
    ServiceConnection mServiceConn = null;
    private NetworkReceiver networkReceiver = null;
    /**
     * Created in onCreate on the UI thread, so it posts to the main looper.
     */
    public Handler mHandler = null;
    /**
     * Game surface, kept visible whenever the WebView is hidden; package-visible so
     * WebViewInterface can toggle it.
     */
    VubephView vubephView = null;

    /**
     * Common end of the login paths, called once ServerLink holds the user's details; the stored
     * ID is set before Connect is called.
     */
    final void connectFromIntent() {
        Initial.setStoredID();
        Initial.Connect();
    }

    /**
     * Must run before initDisplay calls setContentView, since requestWindowFeature fails once
     * content is set; hides the title, status bar and action bar.
     */
    private void formatScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        getSupportActionBar().hide();
    }

    /**
     * Builds the view tree; children added later draw on top, so the banner ad lies above the chat
     * field, the game view and the WebView.
     */
    private void initDisplay() {
        // Set before the view is constructed, so the field is already filled when the constructor
        // runs.
        VubephView.activity = this;
        this.vubephView = new VubephView(this);
        webView = new WebView(this);
        webView.setId(R.id.webview);
        webView.setScrollContainer(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(params);
        webView.setVisibility(View.GONE);
        editText = new EditText(this);
        RelativeLayout.LayoutParams et_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        et_params.setMargins(5, 5, 5, 5);
        et_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editText.setLayoutParams(et_params);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        // The field is forced to the full screen width in pixels, taken from the default display's
        // metrics.
        editText.setWidth(screenWidth);
        editText.setText("");
        editText.setBackgroundColor(Color.WHITE);
        editText.setSingleLine();
        editText.setVisibility(View.GONE);
        // On Enter key-down the text goes to VubephRenderer.chatText, the field is cleared and
        // hidden by chat(false); returning false lets other handlers see every key too.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            VubephRenderer.chatText = lanlelin.editText.getText().toString();
                            lanlelin.editText.setText("");
                            lanlelin.chat(false);
                            break;
                    }
                }
                return false;
            }
        });
        adView = new AdView(this);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAlpha(1.0f);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(ADMOB_AD_ID);
        RelativeLayout.LayoutParams params_ad = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_ad.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_ad.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout = new RelativeLayout(this);
        layout.setFitsSystemWindows(true);
        // Added in drawing order: WebView at the bottom, then game view, chat field and banner.
        layout.addView(webView);
        layout.addView(this.vubephView);
        layout.addView(editText);
        layout.addView(adView, params_ad);
        setContentView(layout);
    }

    /**
     * Opens the billing service connection and sets Screen.GoogleMode to true without consulting
     * the GoogleMode string resource.
     */
    private void initIAP() {
        GooglePlayBillingV3.createServiceConn(this);
        Screen.GoogleMode = true;
    }

    /**
     * Creates the interstitial without loading it; the first load waits for showAds, and each
     * close requests a new ad so one can be ready for the next displayInterstitial.
     */
    private void initAds() {
        MobileAds.initialize(this, ADMOB_APP_ID);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(ADMOB_AD_ID);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                lanlelin.interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Installs an HTTP response cache in the http folder of the app cache dir, used by
     * HttpURLConnection requests.
     */
    private void initCache() {
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // 32 MiB: 32 × 1024 × 1024 = 33554432 bytes.
            long httpCacheSize = 33554432L;
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (Exception e) {
            Log.i("Cache", "HTTP response cache installation failed:" + e);
        }
    }

    /**
     * instance is set before anything else so static helpers reached during creation find it;
     * formatScreen must precede initDisplay, and checkUserAuthIntent runs last, once views,
     * billing and ads exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        this.mHandler = new Handler();
        formatScreen();
        this.networkReceiver = new NetworkReceiver();
        // Unregistered in onDestroy; connectivity changes reach NetworkReceiver while the activity
        // lives.
        registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initIAP();
        initAds();
        this.audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initDisplay();
        initCache();
        AndroidBug5497Workaround.assistActivity(this);
        checkUserAuthIntent();
    }

    /**
     * Acts only when the launching intent's action is com.lanlelin.main.AUTHENTICATED; any other
     * intent, or none, leaves ServerLink untouched. A missing extra stores null in its field.
     */
    public void checkUserAuthIntent() {
        Intent intent = getIntent();
        if (intent == null || !"com.lanlelin.main.AUTHENTICATED".equals(intent.getAction())) {
            return;
        }
        String userName = intent.getStringExtra("userName");
        String userId = intent.getStringExtra("userId");
        String provider = intent.getStringExtra("provider");
        Log.e("AUTHENTICADO", "Vuelta desde el navegador: " + userName + ":" + userId);
        ServerLink.id = userId;
        ServerLink.username = userName;
        ServerLink.token = "-";
        ServerLink.expires = 0L;
        ServerLink.provider = provider;
        // The connect is delayed 1000 ms on the main looper instead of run inline, so it happens
        // after onCreate has returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                lanlelin.this.connectFromIntent();
            }
        }, 1000L);
    }

    /**
     * Shows or hides the chat field on the main thread. Showing requests focus first so
     * showSoftInput has a focused view; hiding closes the keyboard through the field's window
     * token. Needs instance and editText from onCreate.
     */
    public static void chat(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    lanlelin.editText.setVisibility(View.VISIBLE);
                    lanlelin.editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) lanlelin.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(lanlelin.editText, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
                lanlelin.editText.setVisibility(View.GONE);
                InputMethodManager imm2 = (InputMethodManager) lanlelin.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(lanlelin.editText.getWindowToken(), 0);
            }
        });
    }

    /**
     * Safe to call from any thread, since the work is posted. On the first call it loads banner
     * and interstitial, then sets the banner VISIBLE or GONE; for example a first showAds(false)
     * still loads both ads but leaves the banner hidden.
     */
    public static void showAds(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (lanlelin.loadFirstAd) {
                    lanlelin.loadFirstAd = false;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    lanlelin.adView.loadAd(adRequest);
                    lanlelin.interstitial.loadAd(new AdRequest.Builder().build());
                }
                lanlelin.adView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows the interstitial only once it has loaded; otherwise the call does nothing, including
     * every call before showAds' first load finishes.
     */
    public static void displayInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (lanlelin.interstitial.isLoaded()) {
                    lanlelin.interstitial.show();
                }
            }
        });
    }

    public void launchMarket() {
        if (getResources().getString(R.string.GoogleMode).equals("true")) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the purchase, then disconnects from the server and returns to the Initial screen; a
     * result under BILLING_INTENT_CODE is handled in onActivityResult.
     */
    public void buyItem(String item_id) {
        GooglePlayBillingV3.buy(item_id, this);
        ServerLink.getSingleton().Disconnect();
        Root.setScreen(Initial.getSingleton(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GooglePlayBillingV3.BILLING_INTENT_CODE) {
            // -1 is Activity.RESULT_OK; any other result, such as a cancel, is dropped without
            // notice.
            if (resultCode == -1) {
                // A missing RESPONSE_CODE extra reads as 0.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                GooglePlayBillingV3.buyResponse(responseCode, purchaseData, dataSignature);
                return;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads url into the shared WebView on the main thread through a local Runnable that receives
     * the url via setUrl; the page stays hidden behind the game view until onPageFinished.
     */
    public void launchWeb(String url) {
        class urlLauncher implements Runnable {
            private String url;

            urlLauncher() {
            }

            @Override
            public void run() {
                lanlelin.webView.clearCache(false);
                // JavaScript and the androidInterface bridge are set up on every launch, before
                // loadUrl, so the page being loaded can call close, connect and clearHistory.
                lanlelin.webView.getSettings().setJavaScriptEnabled(true);
                lanlelin.webView.addJavascriptInterface(new WebViewInterface(lanlelin.this), "androidInterface");
                // Dismissed 750 ms after a page finishes.
                final ProgressDialog progressDialog = new ProgressDialog(lanlelin.instance);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                lanlelin.webView.setWebViewClient(new WebViewClient() {
                    // Routes each navigation: a URL ending in /auth/google opens in an external
                    // app via ACTION_VIEW, any other URL not starting intent:#Intent loads in this
                    // WebView, and an intent:#Intent URL is parsed for login data and never
                    // loaded.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url2 = request.getUrl().toString();
                        // Intent URLs carry the auth token, so they are not logged in full
                        Log.d("URL debug", url2.startsWith("intent:#Intent") ? "intent:#Intent" : url2);
                        if (url2.endsWith("/auth/google")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            lanlelin.this.startActivity(intent);
                            return true;
                        } else if (!url2.startsWith("intent:#Intent")) {
                            view.loadUrl(url2);
                            return true;
                        } else {
                            // Read the login data from the "S.key=value" extras of the intent URL
                            String[] result = url2.split(";");
                            // Every field is reset first so nothing from an earlier login mixes
                            // in; token stays "-" and expiry 0 unless the URL carries them.
                            ServerLink.id = null;
                            ServerLink.username = null;
                            ServerLink.token = "-";
                            ServerLink.expires = 0L;
                            ServerLink.provider = null;
                            // For example intent:#Intent;S.userId=42;S.userName=ann;end splits
                            // into four parts; the two S. parts set id 42 and name ann, the others
                            // are skipped. Other keys are ignored, and a repeated key keeps its
                            // last value.
                            for (int i = 0; i < result.length; i++) {
                                if (result[i].startsWith("S.") && result[i].contains("=")) {
                                    // Only the first '=' splits: a value may be empty or end in '=' padding
                                    String[] item = result[i].split("=", 2);
                                    if (item[0].equals("S.userId")) {
                                        ServerLink.id = item[1];
                                    }
                                    if (item[0].equals("S.userName")) {
                                        ServerLink.username = item[1];
                                    }
                                    if (item[0].equals("S.provider")) {
                                        ServerLink.provider = item[1];
                                    }
                                    if (item[0].equals("S.token")) {
                                        ServerLink.token = item[1];
                                    }
                                    if (item[0].equals("S.expires")) {
                                        try {
                                            ServerLink.expires = Long.parseLong(item[1]);
                                        } catch (NumberFormatException e) {
                                            // An unreadable expiry stays 0, as when none is sent
                                        }
                                    }
                                }
                            }
                            // The game view returns even when login data is incomplete; without
                            // userId or userName the user lands there unconnected.
                            lanlelin.this.vubephView.setVisibility(View.VISIBLE);
                            lanlelin.webView.setVisibility(View.GONE);
                            if (ServerLink.id == null || ServerLink.username == null) {
                                return true;
                            }
                            lanlelin.this.connectFromIntent();
                            return true;
                        }
                    }

                    // Reveals the WebView at once, hides the game view after 650 ms and closes the
                    // dialog after 750 ms; the isShowing check lets repeated page finishes each
                    // post a dismiss harmlessly.
                    @Override
                    public void onPageFinished(WebView view, String url2) {
                        lanlelin.webView.setVisibility(View.VISIBLE);
                        lanlelin.webView.setBackgroundColor(3198538);
                        lanlelin.webView.requestFocus();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lanlelin.this.vubephView.setVisibility(View.GONE);
                            }
                        }, 650L);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 750L);
                    }

                    // Reports a load failure as a short toast with the WebView's description and
                    // changes no view.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Toast.makeText(lanlelin.instance, "Error:" + description, Toast.LENGTH_SHORT).show();
                    }
                });
                Log.d("URL debug at launch", this.url);
                lanlelin.webView.loadUrl(this.url);
            }

            public void setUrl(String _url) {
                this.url = _url;
            }
        }
        // Posted to the main looper, so launchWeb may be called from any thread while the WebView
        // is still touched only on the UI thread.
        urlLauncher urll = new urlLauncher();
        urll.setUrl(url);
        new Handler(Looper.getMainLooper()).post(urll);
    }

    /**
     * Back walks the WebView history while it has focus, and with no history left swaps to the
     * game view after 50 ms; otherwise back goes to the game view's own handling. Back is always
     * consumed, so it never finishes the activity. Volume keys adjust the music stream and show
     * the system volume UI.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView != null && webView.isFocused()) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lanlelin.this.vubephView.setVisibility(View.VISIBLE);
                                lanlelin.webView.setVisibility(View.GONE);
                            }
                        }, 50L);
                    }
                    return true;
                }
                this.vubephView.propagateBackButton();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                this.audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                this.audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Releases banner, connectivity receiver, billing and service binding, then flushes the HTTP
     * cache so buffered entries reach disk; a flush failure is ignored.
     */
    @Override
    protected void onDestroy() {
        adView.destroy();
        unregisterReceiver(this.networkReceiver);
        super.onDestroy();
        GooglePlayBillingV3.onDestroy(this);
        if (this.mService != null) {
            unbindService(this.mServiceConn);
        }
        try {
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (cache != null) {
                cache.flush();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flushes the HTTP cache and ends the process with System.exit(0), so the onDestroy cleanup
     * does not run on this path; needs instance set by onCreate.
     */
    public static void Finish() {
        if (instance.getResources().getString(R.string.GoogleMode).equals("true")) {
        }
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
        System.exit(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read as a nonzero timestamp while paused; onResume sets it back to 0.
        pausedtime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        pausedtime = 0;
    }
}
