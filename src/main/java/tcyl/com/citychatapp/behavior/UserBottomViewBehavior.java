/*
 * Makes a CoordinatorLayout child act as a bottom sheet with collapsed, half-expanded, expanded
 * and hidden positions, moved either by direct drags through a ViewDragHelper or by nested scrolls
 * from the first NestedScrollingChild found inside it. onLayoutChild must run first: it reads
 * parentHeight, derives expandedOffset and collapsedOffset, creates the drag helper and stores
 * weak references to the sheet and its scrolling child, which the touch and nested-scroll
 * callbacks then read. Touch interception and onTouchEvent feed the drag helper and a
 * VelocityTracker. A release or the end of a nested scroll picks a target top and state, and a
 * SettleRunnable animates there before setStateInternal records the final state and notifies
 * callbacks. The state survives recreation through BottomSavedState.
 */
package tcyl.com.citychatapp.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Vector;

import tcyl.com.citychatapp.R;

/**
 * 个人中心  底部view  behavior
 */


public class UserBottomViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {



    /**
     * Callback for monitoring events about bottom sheets.
     */
    public static abstract class BottomSheetCallback {

        /**
         * Called when the bottom sheet changes its state.
         *
         * @param bottomSheet The bottom sheet view.
         * @param newState    The new state.
         */
        public abstract void onStateChanged(View bottomSheet, int newState);

        /**
         * Called when the bottom sheet is being dragged.
         *
         * @param bottomSheet The bottom sheet view.
         * @param slideOffset The new offset of this bottom sheet. Offset increases as this bottom
         *                    sheet is moving upward.
         */
        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    /**
     * The bottom sheet is dragging.
     */
    private static final int STATE_DRAGGING = 1;

    /**
     * The bottom sheet is settling.
     */
    private static final int STATE_SETTLING = 2;
    /**
     * The bottom sheet is  half expanded.
     */
    private static final int STATE_HALF_EXPANDED = 3;
    /**
     * The bottom sheet is expanded.
     */
    private static final int STATE_EXPANDED = 4;

    /**
     * The bottom sheet is collapsed.
     */
    private static final int STATE_COLLAPSED = 5;

    /**
     * The bottom sheet is hidden.
     */
    private static final int STATE_HIDDEN = 6;

    /**
     * shouldHide hides when the projected top lies more than half a peekHeight beyond
     * collapsedOffset.
     */
    private static final float HIDE_THRESHOLD = 0.5f;
    /**
     * Turns a velocity in pixels per second into a projected travel distance, so 2000 px/s adds
     * 200 px.
     */
    private static final float HIDE_FRICTION = 0.1f;

    /**
     * Fling velocity cap from ViewConfiguration, passed to computeCurrentVelocity in getVelocity.
     */
    private float maxVelocity;
    private int peekHeight;
    private boolean hideable;

    /**
     * Set on ACTION_DOWN when no pointer was taken and the touch falls outside the sheet; while
     * set, the drag helper is not asked to intercept and onTouchEvent returns false. Cleared on
     * the next UP or CANCEL.
     */
    private boolean ignoreEvents;

    /**
     * dy of the latest nested pre-scroll; its sign picks the settle target in onStopNestedScroll.
     * Reset to 0 when a nested scroll starts.
     */
    private int lastNestedDy;

    /**
     * True once a pre-scroll from the scrolling child ran in the current nested gesture;
     * onStopNestedScroll settles nothing without it.
     */
    private boolean nestedScrolled;

    /**
     * Holds one of the STATE_ constants above and is changed only through setStateInternal or
     * onRestoreInstanceState.
     */
    private int state = STATE_COLLAPSED;

    /**
     * Created on the first onLayoutChild; onTouchEvent returns false until then.
     */
    private ViewDragHelper dragHelper;

    /**
     * Parent height from the last layout, also used as the top of the hidden position.
     */
    private int parentHeight;

    /**
     * Both references are weak, so the behavior does not keep the views alive; they are replaced
     * on every layout.
     */
    private WeakReference<V> viewRef;

    private WeakReference<View> nestedScrollChildRef;

    /**
     * Drag policy for ViewDragHelper: which touches may grab the sheet, how far it may move, and
     * where it settles on release.
     */
    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // No capture during an ongoing drag, or after a DOWN that landed on the scrolling
            // child or came while half expanded or hidden, as flagged in onInterceptTouchEvent.
            if (state == STATE_DRAGGING || touchingScrollChild) {
                return false;
            }
            // When expanded and the pointer is the one tracked on DOWN, a scrolling child that can
            // still scroll up keeps the gesture.
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scroll = nestedScrollChildRef.get();
                if (scroll != null && ViewCompat.canScrollVertically(scroll, -1)) {
                    // Let the content scroll up
                    return false;
                }
            }
            // Otherwise only the sheet itself is captured, and only once a layout has set viewRef.
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // ViewDragHelper reports dragging as 1, the same number as STATE_DRAGGING here, so a
            // helper drag marks the sheet as dragging; other helper states are ignored.
            if (state == STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top;
            int exactState;
            // Any upward velocity expands, a downward release that shouldHide accepts hides a
            // hideable sheet, zero velocity snaps to the nearer of expanded and collapsed, and any
            // other downward velocity collapses; half expanded is never chosen here. Example:
            // expanded 420, collapsed 1620, top 900 and yvel 0 go to 420, since 480 < 720.
            if (yvel < 0) { // Moving up
                top = expandedOffset;
                exactState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, yvel)) { // Hide if the view was either swiped down fast enough, or dragged far enough
                top = parentHeight;
                exactState = STATE_HIDDEN;
            } else if (yvel == 0.f) {
                int currentTop = releasedChild.getTop();
                if (Math.abs(currentTop - expandedOffset) < Math.abs(currentTop - collapsedOffset)) {
                    top = expandedOffset;
                    exactState = STATE_EXPANDED;
                } else {
                    top = collapsedOffset;
                    exactState = STATE_COLLAPSED;
                }
            } else {
                top = collapsedOffset;
                exactState = STATE_COLLAPSED;
            }
            // settleCapturedViewAt returns true while motion remains; SettleRunnable then advances
            // it each frame and sets exactState at the end, otherwise the view is already in
            // place.
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild,
                        exactState));
            } else {
                setStateInternal(exactState);
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The top stays between expandedOffset and collapsedOffset, or parentHeight when the
            // sheet can hide.
            return clamp(top, expandedOffset, hideable ? parentHeight : collapsedOffset);
        }

        int clamp(int value, int min, int max) {
            return value < min ? min : value > max ? max : value;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the current left pins the sheet horizontally.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // ViewDragHelper uses this range to size settle durations, and a zero range would keep
            // it from treating the view as vertically draggable.
            return hideable ? parentHeight - expandedOffset
                    : collapsedOffset - expandedOffset;
        }
    };

    /**
     * Set on ACTION_DOWN inside the scrolling child or in the half-expanded or hidden state; it
     * blocks capture in tryCaptureView until UP or CANCEL.
     */
    private boolean touchingScrollChild;

    /**
     * Default constructor for inflating BottomSheetBehaviors from layout.
     *
     * @param context The {@link Context}.
     * @param attrs   The {@link AttributeSet}.
     */
    public UserBottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // peekHeight and hideable come from the design library's BottomSheetBehavior_Layout
        // attributes.
        TypedArray a = context.obtainStyledAttributes(attrs,
                android.support.design.R.styleable.BottomSheetBehavior_Layout);
        // The peek height defaults to 0. Hideable defaults to true.
        setPeekHeight(a.getDimensionPixelSize(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, 0));
        setHideable(a.getBoolean(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_hideable, true));
        a.recycle();
        // The 700 px default holds only when attrs is null. Otherwise behavior_halfExpandedOffset
        // is read, with default 0.
        halfExpandedOffset = 700;   //  初始半展开 offset
        // The styled array is obtained and recycled whether or not attrs is null.
        TypedArray myArray = context.obtainStyledAttributes(attrs, R.styleable.CustomBottomSheetBehavior);
        if (attrs != null) {
            halfExpandedOffset = (int) myArray.getDimension(
                    R.styleable.CustomBottomSheetBehavior_behavior_halfExpandedOffset, 0);
        }
        myArray.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Sets the height of the bottom sheet when it is collapsed.
     *
     * @param peekHeight The height of the collapsed bottom sheet in pixels.
     */
    public final void setPeekHeight(int peekHeight) {
        // Negative heights become 0. collapsedOffset here uses the last parentHeight, which is 0
        // before the first layout; onLayoutChild recomputes it.
        this.peekHeight = Math.max(0, peekHeight);
        collapsedOffset = parentHeight - peekHeight;
    }

    /**
     * Sets whether this bottom sheet can hide when it is swiped down.
     *
     * @param hideable {@code true} to make this bottom sheet hideable.
     */
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        // Only the state number is saved; the offsets are rebuilt on the next layout.
        return new BottomSavedState(super.onSaveInstanceState(parent, child), state);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable
            state) {
        BottomSavedState ss = (BottomSavedState) state;
        super.onRestoreInstanceState(parent, child, ss.getSuperState());
        // Intermediate states are restored as collapsed state
        if (ss.state == STATE_DRAGGING || ss.state == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
        } else {
            this.state = ss.state;
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // First let the parent lay it out
        if (state != STATE_DRAGGING && state != STATE_SETTLING) {
            // A child that does not fit system windows inside a parent that does is made to fit
            // them before the parent lays it out.
            if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
                ViewCompat.setFitsSystemWindows(child, true);
            }
            // The parent layout is skipped while dragging or settling, so it does not reset the
            // position the drag or settle has reached.
            parent.onLayoutChild(child, layoutDirection);
        }
        // Offset the bottom sheet
        parentHeight = parent.getHeight();
        // Example: parent 1920, child 1500 and peekHeight 300 give expandedOffset 420 and
        // collapsedOffset 1620; collapsedOffset never goes above expandedOffset, so an oversized
        // peek collapses to the expanded position.
        expandedOffset = Math.max(0, parentHeight - child.getHeight());
        collapsedOffset = Math.max(parentHeight - peekHeight, expandedOffset);
        // offsetTopAndBottom shifts relative to the laid-out top, so the child ends at these tops
        // only when the parent placed it at 0; in DRAGGING and SETTLING no branch runs and the
        // view stays where it is.
        if (state == STATE_HALF_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, halfExpandedOffset);
        } else if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, expandedOffset);

        } else if (hideable && state == STATE_HIDDEN) {
            ViewCompat.offsetTopAndBottom(child, parentHeight);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset);
        }
        // The helper is created once and reused across layouts.
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);
        // Looked up again on every layout, so a changed hierarchy yields a new scrolling child, or
        // null if there is none.
        nestedScrollChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // A sheet that is not shown never intercepts.
        if (!child.isShown()) {
            return false;
        }
        int action = MotionEventCompat.getActionMasked(event);
        // A new gesture discards the old tracker and pointer id before the DOWN is recorded.
        if (action == MotionEvent.ACTION_DOWN) {
            resetTracking();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchingScrollChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Reset the ignore flag
                if (ignoreEvents) {
                    // Returning false here ends an ignored gesture without consulting the drag
                    // helper.
                    ignoreEvents = false;
                    return false;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                int initialX = (int) event.getX();
                initialY = (int) event.getY();
                // In the half-expanded and hidden states every DOWN counts as a touch on the
                // scrolling child, which keeps tryCaptureView from grabbing the sheet.
                if (state == STATE_HALF_EXPANDED || state == STATE_HIDDEN) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollChild = true;
                } else {
                    View scroll = nestedScrollChildRef.get();
                    if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
                        activePointerId = event.getPointerId(event.getActionIndex());
                        touchingScrollChild = true;
                    }
                }
                // Ignored only when no pointer was taken above and the DOWN lies outside the
                // sheet.
                ignoreEvents = activePointerId == MotionEvent.INVALID_POINTER_ID &&
                        !parent.isPointInChildBounds(child, initialX, initialY);
                break;
            default:
                break;
        }
        if (!ignoreEvents && dragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // Intercept vertical moves outside the scrolling child once they pass the touch slop
        View scroll = nestedScrollChildRef.get();
        // The MOVE must also lie outside the scrolling child and not during a drag; with a touch
        // slop of 24 px, a move 30 px from the DOWN y qualifies.
        return (action == MotionEvent.ACTION_MOVE) && (scroll != null)
                && !ignoreEvents && state != STATE_DRAGGING
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && Math.abs(initialY - event.getY()) > dragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = MotionEventCompat.getActionMasked(event);
        // Once dragging, a new DOWN is consumed at once without reaching the helper.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // CoordinatorLayout sends a CANCEL to each behavior when it is attached, before the first
        // layout has made the drag helper.
        if (dragHelper == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            resetTracking();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents) {
            // Capture is requested only after vertical travel from the DOWN point exceeds
            // dragHelper.getTouchSlop().
            if (Math.abs(initialY - event.getY()) > dragHelper.getTouchSlop()) {
                // captureChildView grabs the sheet directly, without going through tryCaptureView.
                dragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
            }
        }
        // The sheet consumes the touch unless the gesture is ignored.
        return !ignoreEvents;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        lastNestedDy = 0;
        nestedScrolled = false;
        // Only vertical nested scrolls are accepted; the per-gesture counters are reset first.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View
            target, int dx, int dy, int[] consumed) {
        View scrollingChild = nestedScrollChildRef.get();
        // Nested scrolls from any other view are left alone.
        if (target != scrollingChild) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        // Upward example: top 500, expandedOffset 420 and dy 100 give newTop 400, so only 80 is
        // consumed and the sheet stops at 420 as EXPANDED; the remaining 20 is left for the
        // content.
        if (dy > 0) { // Upward
            if (newTop < expandedOffset) {
                consumed[1] = currentTop - expandedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (dy < 0) { // Downward
            // Downward movement is taken only when the target is already at its top; otherwise the
            // content scrolls first and the sheet stays put.
            if (!ViewCompat.canScrollVertically(target, -1)) {
                // A non-hideable sheet stops at collapsedOffset; a hideable one follows the finger
                // below it.
                if (newTop > collapsedOffset && !hideable) {
                    consumed[1] = currentTop - collapsedOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(STATE_COLLAPSED);
                } else {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(STATE_DRAGGING);
                }
            }
        }
        // Slide callbacks and the counters are updated even when nothing was consumed.
        dispatchOnSlide(child.getTop());
        lastNestedDy = dy;
        nestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        int top;
        int targetState;
        // Reaching the expanded top ends as EXPANDED before the target check.
        if (child.getTop() == expandedOffset) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        if (target != nestedScrollChildRef.get() || !nestedScrolled) {
            return;
        }
        // An upward last step settles at halfExpandedOffset while the top is still below it,
        // otherwise at expandedOffset; a downward last step goes to collapsedOffset from below
        // halfExpandedOffset or to halfExpandedOffset from above it, unless shouldHide fires for a
        // hideable sheet. Example: halfExpandedOffset 700, top 900 and last dy -20 collapse; top
        // 600 and last dy 15 expand.
        if (lastNestedDy > 0) {
            if (child.getTop() > halfExpandedOffset) {
                top = halfExpandedOffset;
                targetState = STATE_HALF_EXPANDED;
            } else {
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            }
        } else if (hideable && shouldHide(child, getVelocity())) {
            // shouldHide receives the tracker's velocity in pixels per second.
            top = parentHeight;
            targetState = STATE_HIDDEN;
        } else if (lastNestedDy == 0) {
            int currentTop = child.getTop();
            if (Math.abs(currentTop - expandedOffset) < Math.abs(currentTop - collapsedOffset)) {
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else {
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
        } else {
            if (child.getTop() > halfExpandedOffset) {
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            } else {
                top = halfExpandedOffset;
                targetState = STATE_HALF_EXPANDED;
            }
        }
        // smoothSlideViewTo starts a settle that SettleRunnable advances; if the view is already
        // at top, the state is set at once.
        if (dragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        } else {
            setStateInternal(targetState);
        }
        // Cleared so a later stop without a new pre-scroll settles nothing.
        nestedScrolled = false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target,
                                       float velocityX, float velocityY) {
        // A pre-fling from the scrolling child is consumed whenever the sheet is not expanded, so
        // the content does not fling; when expanded the default answer applies.
        return target == nestedScrollChildRef.get() &&
                (state != STATE_EXPANDED ||
                        super.onNestedPreFling(coordinatorLayout, child, target,
                                velocityX, velocityY));
    }

    /**
     * Maps a top to a slide offset: 0 at collapsedOffset, 1 at expandedOffset, and negative below
     * collapsed, reaching -1 one peekHeight lower. Example: collapsed 1620 and expanded 420 with
     * top 1020 give 0.5; top 1770 with peekHeight 300 gives -0.5.
     */
    private void dispatchOnSlide(int top) {
        View bottomSheet = viewRef.get();
        if (bottomSheet != null && callbacks != null) {
            if (top > collapsedOffset) {
                dispatchOnSlide(bottomSheet, (float) (collapsedOffset - top) /
                        peekHeight);
            } else {
                dispatchOnSlide(bottomSheet, (float) (collapsedOffset - top) /
                        (collapsedOffset - expandedOffset));
            }
        }
    }

    private void dispatchOnSlide(View bottomSheet, float slideOffset) {
        // Callbacks are called in Vector order.
        for (UserBottomViewBehavior.BottomSheetCallback callback : callbacks) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }

    private void dispatchStateChanged(View bottomSheet, int state) {
        for (UserBottomViewBehavior.BottomSheetCallback callback : callbacks) {
            callback.onStateChanged(bottomSheet, state);
        }
    }

    private void setStateInternal(int state) {
        // Repeated states are dropped, so callbacks hear each change once.
        if (this.state == state) {
            return;
        }
        this.state = state;
        // The stored state changes even when the sheet view is gone or no callbacks exist.
        View bottomSheet = viewRef.get();
        if (bottomSheet != null && callbacks != null) {
            dispatchStateChanged(bottomSheet, state);
        }
    }

    /**
     * Depth first in child order, checking the view itself first. Returns the first NestedScrollingChild
     * found, or null.
     */
    private View findScrollingChild(View view) {
        if (view instanceof NestedScrollingChild) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    private boolean shouldHide(View child, float yvel) {
        // A sheet above collapsedOffset is never hidden.
        if (child.getTop() < collapsedOffset) {
            // It should not hide, but collapse.
            return false;
        }
        // Projects the top forward by a tenth of the velocity. Example: collapsed 1620, peekHeight
        // 300, top 1700 and yvel 2000 give newTop 1900, and 280 / 300 ≈ 0.93 > 0.5, so it hides.
        final float newTop = child.getTop() + yvel * HIDE_FRICTION;
        return Math.abs(newTop - collapsedOffset) / peekHeight > HIDE_THRESHOLD;
    }

    /**
     * Records the gesture's motion for getVelocity; obtained when missing and recycled by
     * resetTracking.
     */
    private VelocityTracker velocityTracker;

    /**
     * Pointer taken on a DOWN on the scrolling child or in the half-expanded or hidden state,
     * otherwise INVALID_POINTER_ID.
     */
    private int activePointerId;

    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent, the base for both touch-slop
     * checks.
     */
    private int initialY;

    private float getVelocity() {
        // Units of 1000 give pixels per second, capped at maxVelocity; the y velocity is read for
        // activePointerId.
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        return VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
    }

    private void resetTracking() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Listeners for slide and state changes; dispatch is skipped while this is null.
     */
    private Vector<UserBottomViewBehavior.BottomSheetCallback> callbacks;

    /**
     * Tops of the sheet when collapsed and expanded, recomputed on each layout.
     */
    private int collapsedOffset;
    private int expandedOffset;
    /**
     * Read as a layout shift in onLayoutChild and as a target top in onStopNestedScroll; set from
     * the custom attribute, or 700 when attrs is null.
     */
    public int halfExpandedOffset;

    /**
     * Holds the view and the state to report once a settle started by onViewReleased or
     * onStopNestedScroll ends.
     */
    private class SettleRunnable implements Runnable {

        private final View view;

        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // Reposts itself while dragHelper.continueSettling(true) returns true, then sets targetState once.
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(targetState);
            }
        }
    }

    /**
     * Parcels the sheet state after the superclass data; writeToParcel and the Parcel constructor
     * must keep the same order.
     */
    protected static class BottomSavedState extends View.BaseSavedState {
        final int state;

        public BottomSavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }

        public BottomSavedState(Parcel source) {
            super(source);
            this.state = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.state);
        }

        public static final Creator<BottomSavedState> CREATOR =
                new Creator<BottomSavedState>() {
                    @Override
                    public BottomSavedState createFromParcel(Parcel in) {
                        return new BottomSavedState(in);
                    }

                    @Override
                    public BottomSavedState[] newArray(int size) {
                        return new BottomSavedState[size];
                    }
                };
    }
}
