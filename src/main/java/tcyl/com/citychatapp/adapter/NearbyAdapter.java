/*
 * Feeds a list of nearby users into RecyclerView rows: onCreateViewHolder and onBindViewHolder
 * hand off to createHolder and bindItem. bindItem fills each row from the entity at its position:
 * avatar, nickname, distance, age and height, a one-row tag grid, and the look of the greeting
 * button. The adapter keeps the list reference it was given, so the row count and contents follow
 * later changes the caller makes to that list. Taps on a row or on its greeting button both reach
 * the one ItemClickListener with the tapped view and the row's layout position.
 */
package tcyl.com.citychatapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.NearbyDataEntity;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

public class NearbyAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<NearbyDataEntity> nearbyList;
    private ItemClickListener itemClickListener;
    private AppUtils appUtils;
    private SPStorage spStorage;
    private BaseStorage baseStorage;
    /**
     * Shared by every row: the tab_color placeholder shows while loading, for an empty URI and on
     * failure, and loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions;

    public NearbyAdapter(Context context, ArrayList<NearbyDataEntity> dataList, ItemClickListener l) {
        this.context = context;
        this.nearbyList = dataList;
        this.itemClickListener = l;
        appUtils = new AppUtils(context);
        spStorage = new SPStorage(context);
        baseStorage = new BaseStorage(context);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public NearbyHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout attributes on the item layout's root are not
        // applied against the RecyclerView.
        View item = LayoutInflater.from(context).inflate(R.layout.item_tabnear_list, null);
        return new NearbyHolder(item);
    }

    public void bindItem(NearbyHolder holder, final int position) {
        PicUtil.displayImage(nearbyList.get(position).getAvatar(), holder.avatar, imageOptions);
        holder.nickname.setText(nearbyList.get(position).getNickname());
        String distance = nearbyList.get(position).getDistance();
        // 米转换为公里
        double km = Double.parseDouble(distance) / 1000;
        holder.speed.setText(km + "km");
        holder.ageHeight.setText(nearbyList.get(position).getAge() + "岁  " + nearbyList.get(position).getHeight() + "cm");
        showTags(holder, nearbyList.get(position).getTags());
        // Both branches set a background, so a recycled holder never keeps the previous row's
        // greeting state.
        if (nearbyList.get(position).isGreet()) {
            holder.helloButton.setBackgroundResource(R.drawable.list_item_user_btn_bg_press);
        } else {
            holder.helloButton.setBackgroundResource(R.drawable.list_item_user_btn_bg_default);
        }
    }

    @Override
    public int getItemCount() {
        return nearbyList.size();
    }

    private void showTags(NearbyHolder holder, String[] tags) {
        try {
            if (tags != null) {
                int tagCount = tags.length;
                // The context must be an Activity to read display metrics. Any other context
                // throws ClassCastException, which the catch below absorbs before the grid gets a
                // new adapter, so the grid keeps what it showed before.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                // Each tag takes 58 + 7 dp scaled by screen density, plus a fixed 20 px; 3 tags at
                // density 2.0 give 3 * 65 * 2 + 20 = 410 px.
                int gridviewWidth = (int) (tagCount * (58 + 7) * density) + 20;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.tagGrid.setLayoutParams(params); // 设置GridView的布局参数
                // The 65 dp column matches the per-tag width above, while the 5 px spacing is not
                // scaled by density.
                int singleHobbyWidth = (int) (65 * density);
                holder.tagGrid.setColumnWidth(singleHobbyWidth);
                holder.tagGrid.setHorizontalSpacing(5);
                holder.tagGrid.setStretchMode(GridView.NO_STRETCH); // 设置拉伸模式
                holder.tagGrid.setNumColumns(tagCount);
            }
            // This runs even when tags is null, so the grid gets a fresh adapter on every bind.
            TextLabelAdapter textLabelAdapter = new TextLabelAdapter(context, tags);
            holder.tagGrid.setAdapter(textLabelAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row's views once. The greeting button and the whole row share this holder as
     * click listener, so the receiver tells them apart by the view passed to onItemClick.
     */
    class NearbyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundImageView avatar;
        private TextView nickname;
        private TextView speed;
        private TextView ageHeight;
        private GridView tagGrid;
        private ImageView helloButton;

        public NearbyHolder(View item) {
            super(item);
            avatar = (RoundImageView) item.findViewById(R.id.item_tabnear_riv);
            nickname = (TextView) item.findViewById(R.id.item_tabnear_nick);
            speed = (TextView) item.findViewById(R.id.item_tabnear_speed);
            ageHeight = (TextView) item.findViewById(R.id.item_tabnear_age_height);
            tagGrid = (GridView) item.findViewById(R.id.item_tabnear_gv);
            helloButton = (ImageView) item.findViewById(R.id.item_tabnear_hello);
            helloButton.setOnClickListener(this);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NearbyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
