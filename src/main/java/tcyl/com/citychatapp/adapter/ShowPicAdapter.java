/*
 * Shows an array of picture URLs as photos with square corners and opens Activity_ShowPic when one
 * is tapped. getView binds each row through a holder kept in the view's tag, choosing between a
 * default icon and a loaded image, and the click sends the whole array with the tapped index.
 */
package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_ShowPic;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

public class ShowPicAdapter extends BaseAdapter {

    private Context context;
    private String[] pictures;
    private SPStorage spStorage;
    private BaseStorage baseStorage;
    private DisplayImageOptions displayOptions;

    public ShowPicAdapter(Context context, String[] pictures) {
        this.context = context;
        this.pictures = pictures;
        this.spStorage = new SPStorage(context);
        this.baseStorage = new BaseStorage(context);

        // The loading, empty-URI and failure images all use the main_bg color; loaded images are
        // cached in memory and on disk.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.main_bg).showImageForEmptyUri(R.color.main_bg)
                .showImageOnFail(R.color.main_bg).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return pictures.length;
    }

    @Override
    public Object getItem(int position) {
        return pictures[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // 优化ListView，加入ViewHolder
        ShowPicHolder holder = null;
        if (view == null) {
            holder = new ShowPicHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_show_pic, null);

            holder.photo = (RoundImageView) view.findViewById(R.id.item_show_pic_iv);
            // Set to 0 only when the row is inflated; recycled views keep it.
            holder.photo.setRectAdius(0);

            view.setTag(holder);
        } else {
            holder = (ShowPicHolder) view.getTag();
        }

        String picUrl = pictures[position];
        // A null or empty URL sets the default user icon as background without calling
        // displayImage; any other URL loads through PicUtil.
        if (picUrl == null || AppUtils.isNullThis(picUrl)) {
            // 头像为空用默认头像
            holder.photo
                    .setBackgroundResource(R.drawable.list_item_user_photoicon);
        } else {
            PicUtil.displayImage(picUrl, holder.photo, displayOptions);
        }

        // A new listener is attached on each bind and captures this row's position.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Activity_ShowPic.class);
                intent.putExtra("position", position);
                // The extras "position" and "list" carry the tapped index and the whole array, so
                // a tap on the third picture sends 2 with every URL.
                intent.putExtra("list", pictures);
                context.startActivity(intent);
            }

        });

        return view;
    }

    class ShowPicHolder {
        private RoundImageView photo;
    }
}
