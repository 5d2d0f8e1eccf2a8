/*
 * Slides a child down at half the speed of a NestedScrollView once that view passes
 * R.dimen.per_info_top_big, and on every change broadcasts "hidden_album" or "show_album" from the
 * child's resulting y.
 */
package tcyl.com.citychatapp.behavior;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;

/**
 *  个人中心页面  viewpager  view  behavior
 */


public class ViewpagerBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private Context context;

    public ViewpagerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // 每次dependency 位置变化回调
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        float y = dependency.getY();
        int bigTop = context.getResources().getDimensionPixelSize(R.dimen.per_info_top_big);
        // Example: bigTop 600 and y 900 put the child at 150, which broadcasts "hidden_album"; at
        // or above bigTop the child keeps its y.
        if (y > bigTop) {
            child.setY((y - bigTop) / 2);
        }
        float childY = child.getY();
        Intent intent = new Intent();
        // Between 50 and 100 the intent is sent without an action; below 50 the child also snaps
        // to 0.
        if (childY > 100) {
            intent.setAction("hidden_album");
        } else if (childY < 50) {
            intent.setAction("show_album");
            child.setY(0);
        }
        APP.appContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof NestedScrollView;
    }
}
