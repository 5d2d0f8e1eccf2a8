/*
 * Shows a list of OtherSeeMe users, each row with avatar, name, age, height, income, hobbies,
 * character and a greeting button. getView binds a row through a holder reused via the view's tag,
 * and bindHelloButton connects the button to sendHello. sendHello posts a greeting with the stored
 * token; on a code of 200 it marks the user as greeted and refreshes the list, and the next
 * getView then disables that row's button. The adapter reads the caller's list both at bind time
 * and at click time.
 */
package tcyl.com.citychatapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.OtherSeeMe;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

public class SearchListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to the list appear after
     * notifyDataSetChanged.
     */
    private List<OtherSeeMe> users;
    private DisplayImageOptions displayOptions;

    public SearchListAdapter(Context context, List<OtherSeeMe> users) {
        this.context = context;
        this.users = users;

        // The loading, empty-URI and failure images are all plain white; loaded images are cached
        // in memory and on disk.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.white).showImageForEmptyUri(R.color.white)
                .showImageOnFail(R.color.white).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final OtherSeeMe user = users.get(position);
        // 优化ListView，加入ViewHolder
        SearchListHolder holder = null;
        if (view == null) {
            holder = new SearchListHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.search_list_item, null);

            holder.headPhoto = (RoundImageView) view
                    .findViewById(R.id.search_list_item_user_headphoto);
            holder.nickname = (TextView) view
                    .findViewById(R.id.search_list_item_user_nickname);
            holder.vip = (ImageView) view
                    .findViewById(R.id.search_list_item_user_vip);
            holder.age = (TextView) view
                    .findViewById(R.id.search_list_item_user_age);
            holder.area = (TextView) view
                    .findViewById(R.id.search_list_item_user_area);
            holder.height = (TextView) view
                    .findViewById(R.id.search_list_item_user_height);
            holder.income = (TextView) view
                    .findViewById(R.id.search_list_item_user_income);
            holder.hobby = (TextView) view
                    .findViewById(R.id.search_list_item_user_hobby);
            holder.character = (TextView) view
                    .findViewById(R.id.search_list_item_user_chracter);
            holder.helloButton = (Button) view
                    .findViewById(R.id.search_list_item_user_hello);

            // Hidden once when the row is inflated and not shown again here, so recycled rows keep
            // it hidden.
            holder.tips = (TextView) view.findViewById(R.id.line_tips_11);
            holder.tips.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (SearchListHolder) view.getTag();
        }

        holder.helloButton.setTag(position);

        String headPhoto = user.img_url;
        // With an empty URL the row shows the empty image, not the avatar of the row it was before.
        if (!AppUtils.isNullThis(headPhoto)) {
            PicUtil.displayImage(headPhoto, holder.headPhoto, displayOptions);
        } else {
            PicUtil.displayImage(null, holder.headPhoto, displayOptions);
        }

        if (TextUtils.isEmpty(user.getNickName()))

        {
            // An empty nickname falls back to a title by sex: "1" gives 先生, and any other value,
            // null included, gives 女士.
            if ("1".equals(user.getSex())) {
                holder.nickname.setText("先生");
            } else {
                holder.nickname.setText("女士");
            }
        } else
        {
            holder.nickname.setText(user.getNickName());
        }

        // The badge depends only on position: rows 0 to 9 show it, and from row 10 on it keeps its
        // space but is invisible.
        if (position < 10)

        {
            holder.vip.setVisibility(View.VISIBLE);
        } else
        {
            holder.vip.setVisibility(View.INVISIBLE);
        }

        // Without text the line keeps its space empty; with text it shows.
        if (AppUtils.isNullThis(user.getHobbyList()))

        {
            holder.hobby.setVisibility(View.INVISIBLE);
        } else
        {
            holder.hobby.setVisibility(View.VISIBLE);
            holder.hobby.setText(user.getHobbyList());
        }

        if (AppUtils.isNullThis(user.getCharacterList()))

        {
            holder.character.setVisibility(View.INVISIBLE);
        } else
        {
            holder.character.setVisibility(View.VISIBLE);
            holder.character.setText(user.getCharacterList());
        }
        // Age and height get unit suffixes, so an age of 25 shows as "25岁" and a height of 170 as
        // "170cm".
        holder.income.setText(user.getSalaryId());
        holder.age.setText(user.getAge() + "岁");
        holder.height.setText(user.getUserHeight() + "cm");

        // Rebound on every getView, so a recycled button calls sendHello with its current
        // position.
        bindHelloButton(holder, position, view);

        // A disabled button ignores clicks: a visitor already greeted can't be greeted again.
        holder.helloButton.setEnabled(!user.isHello());

        return view;
    }

    /**
     * 绑定打招呼的点击监听器
     */
    private void bindHelloButton(SearchListHolder holder, final int position,
                                 final View view) {
        holder.helloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHello(position);
            }
        });
    }

    /**
     * 打招呼
     */
    private void sendHello(int position) {
        // The list is read at click time. If it shrank after binding, get throws and is caught
        // here.
        try {
            final OtherSeeMe user = users.get(position);
            // Passes the user's name, a fixed string, the saved token and the greeting path;
            // context must be an Activity, and a failed cast is caught below.
            new AppOkHttpInterface().sayHello(user.getUserName(), "FK", new SPStorage(context).getTOKEN(), "/user/greeting",
                    new LoadingResponseHandler((Activity) context) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // Only a body code of 200 counts; the flag is set on the user object
                            // taken at click time, and the refresh disables its button.
                            if (response.optInt("code") == 200) {
                                user.setHello(true);
                                notifyDataSetChanged();
                                AppUtils.toastMsg(context, "打招呼成功");
                            } else {
                                AppUtils.toastMsg(context, "打招呼失败");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views looked up once per inflated row and reused through the row's tag.
     */
    class SearchListHolder {
        RoundImageView headPhoto;
        TextView nickname;
        ImageView vip;
        TextView age;
        TextView area;
        TextView height;
        TextView income;
        TextView hobby;
        TextView character;
        Button helloButton;
        TextView tips;
    }
}
