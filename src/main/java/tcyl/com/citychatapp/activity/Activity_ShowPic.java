/*
 * Shows image urls from the launching intent in a swipeable pager, opening at the requested
 * position. A touch listener records the direction of the latest drag. A page-change listener uses
 * that direction when a drag ends without the pages moving, and then calls one of two edge hooks.
 */
package tcyl.com.citychatapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.PhotoPagerAdapter;
import tcyl.com.citychatapp.view.PicViewPager;

public class Activity_ShowPic extends BaseActivity {

    private String[] imageUrls;

    private PicViewPager pager;

    /**
     * Starts from the "position" extra, 0 when absent, and then follows the selected page.
     */
    private int position;

    private PhotoPagerAdapter adapter;

    /**
     * Replaced by the "from" extra when the intent carries one.
     */
    private String title = "详情";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpic);


        position = getIntent().getIntExtra("position", 0);
        imageUrls = (String[]) getIntent().getSerializableExtra("list");
        if (getIntent().getStringExtra("from") != null) {
            title = getIntent().getStringExtra("from");
        }


        initPager();

    }


    private void initPager() {
        pager = (PicViewPager) findViewById(R.id.show_pic_pvp);
        adapter = new PhotoPagerAdapter(this, imageUrls);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(pageListener);

        // The first event of a gesture sets the origin, and every later event records whether the
        // finger is to the right of it. The end of the gesture clears the origin for the next one.
        // Returning false lets the pager still handle the touch.
        pager.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (downX < 1.0f) {
                    downX = ev.getX();
                } else {
                    swipedRight = ((ev.getX() - downX) > 0);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    downX = 0.0f;
                }
                return false;
            }
        });
    }


    /**
     * Written by the touch listener on each event and read only when a drag settles on a
     * single-child pager.
     */
    private boolean swipedRight;
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // Holds the first nonzero pixel offset seen during a drag. A value of zero at idle means
        // the pages never moved, as when dragging beyond the first or last page.
        int scrollOffset = 0;

        @Override
        public void onPageSelected(int i) {
            position = i;
        }

        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
            if (scrollOffset == 0) {
                scrollOffset = Math.max(scrollOffset, offsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Example: on a single-child pager, a rightward drag that moves nothing ends here with
            // swipedRight true and calls onFirstPageReached, and a leftward one calls
            // onLastPageReached. With more children, the current index alone decides.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (scrollOffset == 0) {
                    boolean onFirstPage = (pager.getCurrentItem() == 0);

                    if (onFirstPage) {
                        if (pager.getChildCount() == 1) {
                            if (swipedRight) {
                                onFirstPageReached();
                            } else {
                                onLastPageReached();
                            }
                        }else{
                            onFirstPageReached();
                        }
                    } else {
                        onLastPageReached();
                    }
                } else {
                    // A page did move, so no edge hook runs and the offset is cleared for the next
                    // drag.
                    scrollOffset = 0;
                }
            }
        }
    };

    /**
     * Empty here; a subclass can override these to react to edge drags.
     */
    protected void onFirstPageReached() {

    }

    protected void onLastPageReached() {

    }
}
