/*
 * Shows a banner carousel in a ViewPager, one page per prepared ImageView. When a page is created,
 * the adapter loads the image URL at the same index into that ImageView through PicUtil and
 * attaches it to the container. When the page is destroyed, it detaches the view again.
 */
package tcyl.com.citychatapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.PicUtil;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * The views and imageUrls are read by the same index, and getCount uses only the view list, so
     * imageUrls must be at least as long as imageViews.
     */
    private ArrayList<ImageView> imageViews;
    private String[] imageUrls;
    private DisplayImageOptions displayOptions;

    public BannerPagerAdapter(ArrayList<ImageView> imageViews, String[] imageUrls) {
        this.imageViews = imageViews;
        this.imageUrls = imageUrls;
        // While an image is loading, has an empty URI or fails, the page shows plain white;
        // results are cached in memory and on disk so paging back does not fetch again.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.white)
                .showImageForEmptyUri(R.color.white)
                .showImageOnFail(R.color.white)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView instance is reused every time this page is created, so it must have
        // been removed by destroyItem before it is added again.
        ImageView imageView = imageViews.get(position);
        PicUtil.displayImage(imageUrls[position], imageView, displayOptions);
        container.addView(imageView);
        return imageView;
    }
}
