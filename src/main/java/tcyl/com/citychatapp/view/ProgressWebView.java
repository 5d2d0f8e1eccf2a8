/*
 * A WebView that shows page-load progress in a thin horizontal bar laid over its top edge. The bar
 * is driven by the view's own WebChromeClient and moved to the visible top whenever the page
 * scrolls.
 */
package tcyl.com.citychatapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // WebView lays out its children like an AbsoluteLayout, so these params put the bar at x
        // 0, y 0, at full width and 3 pixels high.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));

        addView(progressbar);

        // Setting a different WebChromeClient later replaces this one, and the bar then stops
        // updating.
        setWebChromeClient(new WebChromeClient());
    }


    // Keeps the progress bar pinned to the top of the visible area
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams ll = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        ll.x = l;
        ll.y = t;

        progressbar.setLayoutParams(ll);
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again and sets its progress, so a
            // new page load brings it back.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);

        }

    }
}
