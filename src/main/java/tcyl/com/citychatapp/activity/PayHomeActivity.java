package tcyl.com.citychatapp.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.AuthResult;
import tcyl.com.citychatapp.utils.OrderInfoUtil2_0;
import tcyl.com.citychatapp.utils.PayResult;
import tcyl.com.citychatapp.view.LoadingDialog;

/**
 * 支付持码页面
 */

public class PayHomeActivity extends BaseTitleActivity
        implements View.OnClickListener {
    /**
     * Message.what values that tell resultHandler whether a result map came from payZFB or
     * authZFB.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private LoadingDialog loadingDialog;
    private boolean resumed = false;
    /**
     * Starts from the intent and is overwritten in onPageFinished with each finished page's
     * address, so refresh reloads the latest page rather than the first one.
     */
    private String url;
    /**
     * readIntentExtras always replaces this, with extra_title or the app name.
     */
    private String title = "购买";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Stays null when the intent has no "from_tag" extra.
     */
    private String fromTag; //发过来的意图标记

    /**
     * Not set on the WebView itself; pageClient forwards shouldOverrideUrlLoading here.
     */
    private WebViewClient payClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b;
            // Returning true stops the WebView from loading this scheme itself; an ACTION_VIEW
            // intent passes it to whichever app handles it.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.toastMsg(PayHomeActivity.this, "未安装微信");
                }
                b = true;
            } else {
                // Any other URL gets the default behaviour, so the WebView loads it in place.
                b = super.shouldOverrideUrlLoading(view, url);
            }

            return b;
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress arrives as 0 to 100 and feeds the bar directly.
            progressBar.setProgress(newProgress);
        }
    };

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String _url) {
            super.onPageFinished(view, _url);
            // Keeps the URL the page finished on, after any redirects, for the refresh button and
            // any later reload.
            PayHomeActivity.this.url = _url;

            // UI updates are skipped once the activity is finishing, so the dialog is not touched
            // while it closes.
            if (!PayHomeActivity.this.isFinishing()) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!PayHomeActivity.this.isFinishing()) {


                // The isShowing check keeps a redirect chain, which starts several pages in a row,
                // from calling show again on an open dialog.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the dialog is dismissed on error; the progress bar keeps its last state.
            loadingDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Forwarding keeps the weixin link handling active, because pageClient is the client
            // actually set on the WebView.
            return payClient.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the BaseTitleActivity override, so this layout lands under the title bar.
        setContentView(R.layout.activity_web_page);

        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        if (intent.hasExtra("from_tag")) {
            fromTag = intent.getStringExtra("from_tag");
        }

        // On a fresh onCreate the field is null, so a new dialog is always created here.
        if (loadingDialog == null || loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(this);
        }

        // Runs after "url" is read so a non-empty extra_url wins; for example url "a" and
        // extra_url "b" loads "b".
        readIntentExtras();
        setTitleText(title);
        setLeftBackground(R.drawable.btn_back_selector);
        setRightBackground(R.drawable.btn_refresh_selector);
        setLeftClickListener(this);
        setRightClickListener(this);
        // Assigns webView, so it has to run before the loadUrl call below.
        initWebView();
        webView.loadUrl(url);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        String extraUrl = intent.getStringExtra("extra_url");
        if (!TextUtils.isEmpty(extraUrl)) {
            url = extraUrl;
        }
        String extraTitle = intent.getStringExtra("extra_title");
        if (!TextUtils.isEmpty(extraTitle)) {
            title = extraTitle;
        } else {
            title = getResources().getString(R.string.app_name);
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, payZFB and authZFB, to page
        // scripts as window.Android.
        webView.addJavascriptInterface(this, "Android");
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        webSettings.setBlockNetworkImage(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // With multiple windows enabled, window.open goes to onCreateWindow, which here keeps the
        // default result.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // LOAD_NO_CACHE makes every load, refresh included, fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The database path sits under this app's own data directory, built from the package name.
        webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Closes a dialog left open when the user returns, for example from the external pay app.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and closes the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWithResult();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:    //返回
                if (webView.canGoBack()) {  //是否有有上一页
                    webView.goBack();
                } else {
                    closeWithResult();
                }
                break;

            // Closes at once, whatever history the WebView holds.
            case R.id.tv_left_2:  //关闭
                closeWithResult();
                break;

            case R.id.tv_right:  //刷新
                try {

                    if("from_pay_block".equals(fromTag)){
                    }

                    // Reloads the url field, which is the last finished page.
                    webView.loadUrl(url);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    private void closeWithResult() {
        // Sets result code 1020 with no data intent before finishing.
        setResult(1020);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from page script through the "Android" bridge. The order string is the output of
     * buildOrderParam, then "&", then the output of getSign for the same parameter map.
     */
    @JavascriptInterface
    public void payZFB(String action, String signurl, String outTradeNo, String subject, String body, String price) {
        String orderInfo;

        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(action, outTradeNo, subject, body, price);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String sign = OrderInfoUtil2_0.getSign(params, signurl);

        orderInfo = orderParam + "&" + sign;


        Runnable reg = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayHomeActivity.this);
                // payV2 blocks until the payment flow ends, which is why it runs on this worker
                // thread and not on the UI thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result goes through the handler because the toasts must be shown on the main
                // thread.
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(reg);
        payThread.start();
    }


    /**
     * Built without a Looper argument while the activity is constructed, so it binds to the main
     * thread's looper and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // Safe to cast only because both worker threads put a Map<String, String> in
                    // obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayHomeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        Toast.makeText(PayHomeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case SDK_AUTH_FLAG:
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus2 = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus2, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PayHomeActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayHomeActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Called from page script; the auth string joins its two arguments with "&", so "a=1" and
     * "sign=x" become "a=1&sign=x".
     */
    @JavascriptInterface
    public void authZFB(String action, String signurl) {
        String authInfo = action + "&" + signurl;

        Runnable reg = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(PayHomeActivity.this);
                // Like payV2, authV2 blocks, so it runs on its own thread and returns the result
                // through resultHandler.
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(reg);
        authThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 256 with a data intent is handled; its "back" extra is shown as a
        // toast, and other results are ignored.
        if (requestCode == 256 && intent != null) {
            String back = intent.getStringExtra("back");

            AppUtils.toastMsg(getApplicationContext(), back);
        }
    }
}
