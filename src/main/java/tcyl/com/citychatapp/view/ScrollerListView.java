/*
 * A ListView that takes the height of all its rows instead of scrolling, leaving the scrolling to
 * its parent.
 */
package tcyl.com.citychatapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollerListView extends ListView {

    public ScrollerListView(Context context) {
        super(context);
    }

    public ScrollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Measures the full height so all items show inside a scrolling parent
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The top two bits of a measure spec hold the mode, so MAX_VALUE >> 2 is the largest size
        // that fits. AT_MOST with that size lets the list report its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
