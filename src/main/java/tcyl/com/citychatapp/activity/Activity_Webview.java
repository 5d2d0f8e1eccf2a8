/*
 * Shows a bundled HTML page from the app assets in a ProgressWebView, with JavaScript enabled and
 * this activity registered for scripts under the name Android. Links to other asset pages open in
 * the same view. Any other URL is handed to the system through an ACTION_VIEW intent. The title
 * bar back button closes the activity.
 */
package tcyl.com.citychatapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.view.ProgressWebView;

/**
 * 加载本地 HTML 页面的 WebView 界面
 */
public class Activity_Webview extends BaseActivity{
    private ProgressWebView webView;
    private ImageButton back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupWebView();
        setupBackButton();
    }

    /**
     *  初始化WebView 控件
     */
    private void setupWebView() {
        webView = (ProgressWebView)findViewById(R.id.webview_pwv);
        // The back button comes from the shared title bar and is made visible here.
        // setupBackButton uses this field, so setupWebView must run first.
        back = (ImageButton)findViewById(R.id.public_title_back);
        back.setVisibility(View.VISIBLE);
        // 启用JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/123.html");

        // 将当前Activity以 "Android" 的名字暴露给页面中的js调用
        webView.addJavascriptInterface(this,"Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本地页面在当前WebView中打开，其他链接交给系统浏览器
                if (url != null && url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                    return true;
                }
                // Any other URL, such as http or tel, goes to whichever app handles it. If none
                // does, the exception is printed and the page stays as it is.
                if (url != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL means this WebView never navigates on its own, and
                // a null URL is simply ignored.
                return true;
            }
        });
    }


    /**
     * 设置返回按钮的监听事件
     */
    private void setupBackButton() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this activity, returning to whatever screen started it.
                finish();
            }
        });
    }
}
