/*
 * Moves and shrinks a round avatar as a Toolbar it depends on moves, interpolating between the
 * avatar's laid-out position and size and a final spot at the toolbar's left content inset.
 * CoordinatorLayout binds the Toolbar through layoutDependsOn and then calls
 * onDependentViewChanged on each change. updateAvatar first lets captureLayout cache the start and
 * end geometry, then turns the toolbar's y into a progress ratio and places and sizes the child
 * from it. The cached fields are shared across calls, so the first measurement of each one is
 * kept.
 */
package tcyl.com.citychatapp.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.view.RoundImageView;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior {

    /**
     * Read once from R.dimen.image_width at construction.
     */
    private float imageWidth;

    /**
     * Filled by captureLayout; a value of 0 counts as not yet captured, so a field whose real
     * value is 0 is measured again on the next call.
     */
    private int startCenterY;
    private int finalCenterX;
    private int startCenterX;
    private int startHeight;
    private int finalWidth;
    private float dependencyCenterY;
    private int dependencyHalfHeight;

    private final Context context;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isToolbarDependency(parent, (RoundImageView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateAvatar(parent, (RoundImageView) child, dependency);
    }

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        this.context = context;
        initialize();
    }

    private void initialize() {
        loadDimensions();
    }

    private void loadDimensions() {
        imageWidth = context.getResources().getDimension(R.dimen.image_width);
    }

    public boolean isToolbarDependency(CoordinatorLayout parent, RoundImageView child, View dependency) {
        return dependency instanceof Toolbar;
    }

    /**
     * 更新头像的位移
     */

    public boolean updateAvatar(CoordinatorLayout parent, RoundImageView child, View
            dependency) {
        child.setRectAdius(1000);
        // 捕捉各个位置的数据
        captureLayout(child, dependency);
        // 最终滚动的距离
        int scrollRange = (int) (dependencyCenterY - getStatusBarHeight());
        // 当前实时的滚动距离
        float offsetRange = dependency.getY();
        // 变化率:当前滚动距离/ 最终能滚动的距离
        float dy = offsetRange / scrollRange;
        // With dy = 1 the child sits at its start center, and with dy = 0 it is centered at
        // dependencyHalfHeight and finalCenterX at finalWidth; example: startCenterY 400,
        // dependencyHalfHeight 50, height 200 and dy 0.5 give offsetY 275 and a top of 125,
        // putting the center at 225, halfway. Adding the current half size turns a center into a
        // top-left position while the size changes.
        float offsetY = (startCenterY - dependencyHalfHeight) * (1 - dy) + child.getHeight()
                / 2;
        float offsetX = (startCenterX - finalCenterX) * (1 - dy) + child.getWidth() / 2;
        float offsetWidth = (startHeight - finalWidth) * (1 - dy);

        child.setY(startCenterY - offsetY);
        child.setX(startCenterX - offsetX);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Width and height both derive from startHeight, so the avatar stays square while it
        // scales from startHeight toward finalWidth.
        layoutParams.width = (int) (startHeight - offsetWidth);
        layoutParams.height = (int) (startHeight - offsetWidth);
        child.setLayoutParams(layoutParams);
        return true;
    }

    /**
     * 获取到Toolbar的中心位置和头像中心位置
     */
    private void captureLayout(RoundImageView child, View dependency) {
        if (startCenterY == 0) {
            startCenterY = (int) (child.getY() + child.getHeight() / 2);
        }
        if (dependencyHalfHeight == 0) {
            dependencyHalfHeight = dependency.getHeight() / 2;
        }
        if (startHeight == 0) {
            startHeight = child.getHeight();
        }
        if (finalWidth == 0) {
            finalWidth = context.getResources().getDimensionPixelOffset(R.dimen.image_final_width);
        }
        if (startCenterX == 0) {
            startCenterX = (int) (child.getX() + child.getWidth() / 2);
        }
        if (finalCenterX == 0) {
            finalCenterX = context.getResources().getDimensionPixelOffset(R.dimen
                    .abc_action_bar_content_inset_material) + finalWidth / 2;
        }
        if (dependencyCenterY == 0) {
            dependencyCenterY = dependency.getY() + dependency.getHeight() / 2;
        }
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name and returns its pixel size, or 0
     * when no such resource id is found.
     */
    public int getStatusBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
