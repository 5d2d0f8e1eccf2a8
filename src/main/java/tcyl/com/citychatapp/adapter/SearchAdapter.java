/*
 * Feeds search results into RecyclerView rows: onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindItem. Each row gets an avatar, a nickname, age with province, and height
 * with an income label formatted by AppUtils. It also gets a greeting-button look and a one-row
 * hobby grid. The list is kept by reference, so its current size sets the row count. Taps on the
 * row or on its greeting button both reach ItemClickListener with the tapped view and the layout
 * position.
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
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.SearchDataEntity;
import tcyl.com.citychatapp.entityd.Province;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

public class SearchAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<SearchDataEntity> searchList;
    private ItemClickListener itemClickListener;
    private SPStorage spStorage;
    private BaseStorage baseStorage;
    private AppUtils appUtils;
    private DisplayImageOptions imageOptions;
    private List<Province> provinces;

    public SearchAdapter(Context context, ArrayList<SearchDataEntity> dataList, ItemClickListener l) {
        this.context = context;
        this.searchList = dataList;
        this.itemClickListener = l;
        spStorage = new SPStorage(context);
        baseStorage = new BaseStorage(context);
        appUtils = new AppUtils(context);
        // One set of options for all rows: tab_color stands in while loading, for an empty URI and
        // on failure, with memory and disk caching.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        provinces = APP.provinces;
    }

    public SearchHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout attributes are not applied against
        // the RecyclerView.
        View item = LayoutInflater.from(context).inflate(R.layout.item_tabsearch, null);
        return new SearchHolder(item);
    }

    public void bindItem(SearchHolder holder, int position) {
        PicUtil.displayImage(searchList.get(position).getImage(), holder.avatar, imageOptions);
        holder.nickname.setText(searchList.get(position).getNickName());
        // Age gets the 岁 unit, and the province string is shown as stored on the entity.
        holder.agePlace.setText(searchList.get(position).getAge() + "岁  " + searchList.get(position).getProvince());
        String salary = searchList.get(position).getIncome();
        // The raw income string goes to AppUtils.getSalaryString for its display text; height gets
        // a cm suffix.
        holder.hiMoney.setText(searchList.get(position).getHeight() + "cm  " + appUtils.getSalaryString(salary));
        // Both branches set a background, so a recycled holder does not keep the last row's
        // greeting look.
        if (searchList.get(position).isHello()) {
            holder.helloButton.setBackgroundResource(R.drawable.list_item_user_btn_bg_press);
        } else {
            holder.helloButton.setBackgroundResource(R.drawable.list_item_user_btn_bg_default);
        }
        showHobbies(holder, position);
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    /**
     * Looks up the row's views once; the row and its greeting button both use this holder's
     * onClick.
     */
    class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundImageView avatar;
        private TextView nickname;
        private ImageView anthueIcon;
        private TextView agePlace;
        private TextView hiMoney;
        private GridView hobbyGrid;
        private ImageView helloButton;

        public SearchHolder(View item) {
            super(item);
            avatar = (RoundImageView) item.findViewById(R.id.item_search_icon);
            nickname = (TextView) item.findViewById(R.id.item_search_nick);
            anthueIcon = (ImageView) item.findViewById(R.id.item_search_anthue);
            agePlace = (TextView) item.findViewById(R.id.item_search_age_place);
            hiMoney = (TextView) item.findViewById(R.id.item_search_hi_money);
            hobbyGrid = (GridView) item.findViewById(R.id.item_search_gv);
            helloButton = (ImageView) item.findViewById(R.id.item_search_hello);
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

    /**
     * Sizes the hobby grid to one row with a column per hobby. A null list empties the grid, so a
     * recycled holder does not keep the hobbies of the row it was last bound to.
     */
    private void showHobbies(SearchHolder holder, int position) {
        try {
            String[] hobbies = searchList.get(position).getHobbies();
            if (hobbies != null) {
                int hobbyCount = hobbies.length;
                // The context must be an Activity to read display metrics. Otherwise the cast
                // throws, the catch prints it, and the grid is left as the previous bind set it.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                // Width is 65 dp per hobby (58 + 7) scaled by density, plus 20 px: 4 hobbies at
                // density 3.0 give 4 * 65 * 3 + 20 = 800 px.
                int gridviewWidth = (int) (hobbyCount * (58 + 7) * density) + 20;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.hobbyGrid.setLayoutParams(params); // 设置GridView的布局参数
                int singleHobbyWidth = (int) (65 * density);
                holder.hobbyGrid.setColumnWidth(singleHobbyWidth);
                // Spacing is 5 px and not scaled; one column per hobby keeps them all on a single
                // row.
                holder.hobbyGrid.setHorizontalSpacing(5);
                holder.hobbyGrid.setStretchMode(GridView.NO_STRETCH); // 设置拉伸模式
                holder.hobbyGrid.setNumColumns(hobbyCount);
                HobbyListAdapter hobbyAdapter = new HobbyListAdapter(context, hobbies);
                holder.hobbyGrid.setAdapter(hobbyAdapter);
            } else {
                holder.hobbyGrid.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
