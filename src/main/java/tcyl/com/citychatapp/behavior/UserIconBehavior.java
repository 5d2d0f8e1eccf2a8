/*
 * Fades a round avatar in and out as a NestedScrollView it depends on moves, and broadcasts
 * intents through APP.appContext at the extremes. updateAlpha compares the scroll view's y with a
 * half and a third of the screen height: above the half line it shows the avatar and raises alpha,
 * and at or below that line it lowers alpha and hides the avatar. The alpha field carries the fade
 * level between calls and is not reset when the avatar is hidden.
 */
package tcyl.com.citychatapp.behavior;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.view.RoundImageView;

/**
 * 个人中心  用户头像根据 scrollView 的滑动系数  渐变消失
 */


public class UserIconBehavior extends CoordinatorLayout.Behavior {
    /**
     * Screen height in pixels, read once at construction; the thresholds are its integer halves
     * and thirds.
     */
    private int screenHeight;
    private Context context;
    /**
     * Starts at 0.01 and grows by 0.01 per callback while the avatar is shown.
     */
    private float alpha = 0.01f;

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        onDependencyRemoved(parent, (RoundImageView) child, dependency);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isNestedScrollViewDependency(parent, (RoundImageView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateAlpha(parent, (RoundImageView) child, dependency);
    }

    public UserIconBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

    }

    public boolean isNestedScrollViewDependency(CoordinatorLayout parent, RoundImageView child,
                                                View dependency) {
        return dependency instanceof NestedScrollView;
    }

    public boolean updateAlpha(CoordinatorLayout parent, RoundImageView child, View dependency) {
        //  dependency  绑定 nestedScrollView
        child.setRectAdius(1000);
        float y = dependency.getY();

        int visibility = child.getVisibility();
        // Example with screenHeight 1920: y 800 raises alpha by 0.01, y 600 sets alpha 1 and
        // broadcasts "set_viewpager_alpha" on every call, and y 1000 sets alpha 0, hides the
        // avatar and broadcasts "cancel_viewpager_alpha".
        if (y < screenHeight / 2) {
            // visibility was read before this change, so an avatar just made visible gets its
            // first alpha step on the next callback.
            if (visibility == View.GONE) {
                child.setVisibility(View.VISIBLE);
            }
            if (visibility == View.VISIBLE) {
                alpha = alpha + 0.01f;
                if (alpha >= 0.8f) {
                    alpha = 1;
                }
                if (y < screenHeight / 3) {
                    alpha = 1;
                    Intent intent = new Intent();
                    intent.setAction("set_viewpager_alpha");
                    APP.appContext.sendBroadcast(intent);
                }
                child.setAlpha(alpha);

            }
        } else if (y > screenHeight / 3) {
            if (y > screenHeight / 2) {
                child.setAlpha(0);
                child.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setAction("cancel_viewpager_alpha");
                APP.appContext.sendBroadcast(intent);
            }
            // At or below the half line a visible avatar loses 0.01 alpha per callback and is
            // hidden once alpha reaches 0.1.
            if (visibility == View.VISIBLE && child.getAlpha() > 0.1f) {
                child.setAlpha(child.getAlpha() - 0.01f);
            } else if (child.getAlpha() <= 0.1f) {
                child.setVisibility(View.GONE);
            }
        }
        return true;
    }

    public void onDependencyRemoved(CoordinatorLayout parent, RoundImageView child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
    }
}
