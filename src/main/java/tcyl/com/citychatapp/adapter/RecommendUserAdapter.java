package tcyl.com.citychatapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.RecommenUserEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.LoadingDialog;
import tcyl.com.citychatapp.view.RoundImageView;

/**
 * 推荐用户界面adapter
 */
public class RecommendUserAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RecommenUserEntity> users;
    private DisplayImageOptions displayOptions;
    private SPStorage storage;
    private LoadingDialog loadingDialog;

    public RecommendUserAdapter(Context context, ArrayList<RecommenUserEntity> users) {
        this.context = context;
        this.users = users;
        storage = new SPStorage(context);
        // The cast fails with a ClassCastException if the adapter is built with a context that is
        // not an Activity.
        loadingDialog = new LoadingDialog((Activity) context);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        RecommendUserHolder holder = null;
        if (convertView == null) {
            holder = new RecommendUserHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_recommend_user, null);
            holder.icon = (RoundImageView) convertView.findViewById(R.id.item_recommend_iv);
            // A corner value of 15 is passed to setRectAdius for the avatar.
            holder.icon.setRectAdius(15);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_recommend_rl);

            convertView.setTag(holder);
        } else {
            holder = (RecommendUserHolder) convertView.getTag();
        }


        PicUtil.displayImage(users.get(position).getImage(), holder.icon, displayOptions);

        // A greeted user's layout is selected, so the selected drawable state marks users already
        // greeted; a recycled cell is always reset.
        if (users.get(position).isHello()) {
            holder.layout.setSelected(true);
        } else {
            holder.layout.setSelected(false);
        }

        // The listener is set again on each bind so that it captures this cell's current position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sayHello(position);
            }
        });

        return convertView;
    }


    /**
     * 打招呼
     */
    private void sayHello(final int position) {
        // Users already greeted are skipped, so repeated taps send no further requests.
        if (!users.get(position).isHello()) {
            new AppOkHttpInterface().sayHello(users.get(position).getId(), "CNXH", storage.getTOKEN(), "/user/greeting", new LoadingResponseHandler((Activity) context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Message message = Message.obtain();
                    // Only a body code of 200 counts as success; any other code, including a
                    // missing one read as 0, becomes the failure message.
                    int code = response.optInt("code");
                    if (code == 200) {
                        message.what = 101;
                        // The position travels in arg1 so the handler knows which user to mark
                        // greeted.
                        message.arg1 = position;
                    } else {
                        message.what = 102;
                    }
                    // A new Handler is bound to the Looper of the thread running this callback,
                    // and the list is updated in handleMessage.
                    new HelloHandler().sendMessage(message);
                }
            });
        }

    }

    /**
     * 打招呼handler
     */
    class HelloHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101 marks success and 102 marks failure; any other what value is ignored.
            switch (msg.what) {
                case 101:
                    int position = msg.arg1;
                    // Setting the flag and refreshing makes the cell show as selected and makes
                    // sayHello skip this user from now on.
                    users.get(position).setHello(true);
                    notifyDataSetChanged();
                    break;
                case 102:
                    AppUtils.toastMsg(context, "打招呼失败");
                    break;
            }
        }
    }

    class RecommendUserHolder {
        private RoundImageView icon;
        private RelativeLayout layout;
    }
}
