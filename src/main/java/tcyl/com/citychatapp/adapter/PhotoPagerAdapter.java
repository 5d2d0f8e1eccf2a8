package tcyl.com.citychatapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.PicUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private String imageUrl = "";
    private String[] urls;
    private OnExitListener exitListener;

    public PhotoPagerAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url;
        // A null entry is mapped to an empty string, so the later startsWith call and the image
        // load both get a non-null URL.
        if (urls[position] == null) {
            url = "";
        } else {
            url = urls[position];
        }
        // A new page view is inflated for each position and never recycled, so destroyItem only
        // needs to detach it.
        View view = LayoutInflater.from(context).inflate(R.layout.pic_item, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.imag);

        // 点击图片关闭界面
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (exitListener != null) {
                    exitListener.onExit();
                }
                ((Activity) context).finish();
            }
        });

        // 加载图片，加载期间显示进度条
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pic_progressbarloading);
        // The bar is shown before the load starts and hidden by either callback below, so it stays
        // up only while loading.
        progressBar.setVisibility(View.VISIBLE);
        PicUtil.displayImage(url, photoView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // When loading succeeds, only the progress bar is hidden; the image itself is set
                // on the PhotoView by the loader.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // The failure toast is skipped when the page's url starts with "file", or when
                // there is no context.
                progressBar.setVisibility(View.GONE);
                // 本地图片加载失败时不提示
                if (context != null && !url.startsWith("file")) {
                    Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page after
        // notifyDataSetChanged, so new URLs show.
        return POSITION_NONE;
    }

    public interface OnExitListener {
        void onExit();
    }

}
