/*
 * Feeds a RecyclerView of picture cards, one per FateLoveEntity, each showing the entity's image
 * and a greeting icon whose drawable follows isHello(). Holders come from a single layout and are
 * bound by position from the items list. Taps on either the card or its icon go to one
 * ItemClickListener, along with the tapped view and the row's layout position.
 */
package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.FateLoveEntity;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.view.RoundImageView;

public class FateLovePicAdapter extends RecyclerView.Adapter {
    private Context context;
    private DisplayImageOptions imageOptions;
    /**
     * Stored as the reference given, not copied, so later changes to that list show up at the next
     * bind.
     */
    private ArrayList<FateLoveEntity> items;
    private ItemClickListener listener;

    public FateLovePicAdapter(Context context, ArrayList<FateLoveEntity> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Built once and reused for every bind. The tab color fills the image while loading, when
        // the URI is empty and on failure, and RGB_565 uses two bytes per pixel instead of the
        // four of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed along but not used, since every row uses the same layout.
        return createPicHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns PicViewHolder.
        bindPicHolder((PicViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PicViewHolder createPicHolder(ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.item_tabfate_pic, null);

        return new PicViewHolder(convertView);
    }

    public void bindPicHolder(PicViewHolder holder, int position) {
        // Rows are recycled, so both branches below set the icon background; dropping one would
        // leave a stale icon from an earlier row.
        PicUtil.displayImage(items.get(position).getImage(), holder.avatar, imageOptions);
        if (items.get(position).isHello()) {
            holder.helloIcon.setBackgroundResource(R.drawable.yf_say_hello_focused_icon);
        } else {
            holder.helloIcon.setBackgroundResource(R.drawable.yf_say_hello_icon);
        }
    }

    public void setItems(ArrayList<FateLoveEntity> items) {
        // Only swaps the reference; the caller must notify the adapter afterwards for the list to
        // redraw.
        this.items = items;
    }

    class PicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundImageView avatar;
        private ImageView helloIcon;

        public PicViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.item_tablove_pic_iv_top_left);
            helloIcon = (ImageView) itemView.findViewById(R.id.item_tablove_lable_iv_top_left);
            // The icon and the whole card share one handler, and each passes its own view, so the
            // listener can tell them apart.
            helloIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int which);
    }
}
