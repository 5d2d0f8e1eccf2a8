/*
 * Shows nearby users fetched from the server and lets the user greet one person, or up to twenty
 * people not yet greeted at once. Network callbacks do not update views themselves; they post
 * numeric codes to NearHandler, which refreshes the adapter, shows toasts and updates the
 * unread-mail banner. nearbyList is the one shared list. loadNearbyList fills it, single and group
 * greetings mark rows in it, the profile screen's result replaces its contents, and the adapter
 * displays it. Ids greeted as a group are saved in BaseStorage, so a later load can mark them as
 * greeted again. TipsReceiver keeps the mail banner current while it is registered.
 */
package tcyl.com.citychatapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.NearbyAdapter;
import tcyl.com.citychatapp.activity.Activity_UserFiles;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.NearbyDataEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 附近的人列表，可单独打招呼或群打招呼
 */

public class NearTabFragment extends Fragment implements NearbyAdapter.ItemClickListener {

    private XRecyclerView recyclerView;
    private View rootView;
    /**
     * Shared with the adapter and sent whole to the profile screen. Indexes here are adapter
     * positions minus one.
     */
    private ArrayList<NearbyDataEntity> nearbyList;

    private NearbyAdapter adapter;
    private SPStorage preferences;
    private BaseStorage storage;

    /**
     * Comma-terminated nearbyList indexes sent in a group greeting, such as "0,2,". NearHandler
     * reads it on 703 to mark those rows and then empties it.
     */
    private StringBuilder pendingGreetPositions;
    /**
     * Starts true and is set false once a loaded user is found among the stored group-greeted ids;
     * while false, the stored ids are kept instead of cleared.
     */
    private boolean shouldClearSaidIds = true;
    private TextView tipsText;
    private TextView titleText;
    private ImageView tipsImage;
    private RelativeLayout tipsLayout;

    private Button greetAllButton;

    private TipsReceiver tipsReceiver;//广播接收者，接收通信提示的广播

    /**
     * nearbyList is created here rather than in onCreateView, so it outlives view recreation; onCreateView only
     * clears it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new SPStorage(getActivity());
        storage = new BaseStorage(getActivity());
        nearbyList = new ArrayList<NearbyDataEntity>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_tabnear, null);

        // Recreated with each view, so indexes recorded on an earlier view are dropped.
        pendingGreetPositions = new StringBuilder();

        //初始化控件数据等数据
        initViews();
        //设置监听器
        setListeners();
        // Emptying the list and dropping the adapter makes NearHandler attach a new adapter to
        // this view's RecyclerView when the load finishes.
        if (nearbyList != null && nearbyList.size() > 0) {
            nearbyList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        loadNearbyList();//加载附近的好友列表

        return rootView;
    }

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.public_title_content);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("附近");
        tipsText = (TextView) rootView.findViewById(R.id.home_top_tips_num);
        tipsImage = (ImageView) rootView.findViewById(R.id.home_top_tips_iv);
        tipsImage.setVisibility(View.GONE);
        tipsLayout = (RelativeLayout) rootView.findViewById(R.id.home_top_tips_rl);
        // unreadMailCount is the count shown as private messages in the top banner; 0 hides the
        // banner.
        if (APP.unreadMailCount != 0) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsText.setText("你有" + APP.unreadMailCount + "条私信");
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.tabnear_xrv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Both gestures are switched off here, so this setup never triggers the LoadingListener
        // callbacks.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        greetAllButton = (Button) rootView.findViewById(R.id.tabnear_group_hello);

    }

    private void setListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the list before reloading, because loadNearbyList appends.
                // refreshComplete() then ends the refresh indicator.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nearbyList != null) {
                            nearbyList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        loadNearbyList();
                        recyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                //加载更多数据
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load more does not clear the list, so new results are appended to the
                        // existing ones. loadMoreComplete() ends the load-more indicator.
                        loadNearbyList();
                        recyclerView.loadMoreComplete();
                    }
                }, 2000);

            }
        });
        greetAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全组招呼
                if (nearbyList != null) {
                    // Takes at most 20 users not yet greeted, in list order. For example, with
                    // rows 0 and 1 already greeted out of 25, rows 2 to 21 are sent and rows 22 to
                    // 24 wait for another click.
                    StringBuilder ids = new StringBuilder();
                    int count = 0;
                    for (int i = 0; i < nearbyList.size(); i++) {
                        if (!nearbyList.get(i).isGreet()) {
                            if (count < 20) {
                                count++;
                                ids.append(nearbyList.get(i).getId()).append(",");
                                // The row index is saved alongside the id, so the 703 reply marks
                                // exactly these rows.
                                pendingGreetPositions.append(i).append(",");
                            }
                        }
                    }
                    // With no eligible user, no request is sent.
                    if (ids.length() == 0) {
                        AppUtils.toastMsg(getActivity(), "没有更多招呼打了");
                        return;
                    }
                    // Removes the trailing comma, turning "11,12," into "11,12".
                    greetGroup(ids.toString().substring(0, ids.toString().length() - 1));
                }
            }
        });
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入邮箱
                Intent intent = new Intent();
                intent.setAction("into_email_view");
                // Asks for the mailbox through a broadcast instead of opening it from this
                // fragment.
                getActivity().sendBroadcast(intent);
            }
        });
    }

    private void loadNearbyList() {
        //获取附近信息
        String tokenStr = preferences.getTOKEN();
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.useTokenInterface(tokenStr, "/yuanfen/getNearbyList", new LoadingResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message message = Message.obtain();
                if (response.optInt("code") == 200) {
                    // The data array is parsed with Gson into NearbyDataEntity objects and
                    // appended, so any caller that wants a fresh list must clear nearbyList first.
                    JSONArray datas = response.optJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<NearbyDataEntity> loaded = gson.fromJson(datas.toString(), new TypeToken<List<NearbyDataEntity>>() {
                    }.getType());
                    if (nearbyList != null) {
                        nearbyList.addAll(loaded);
                    }

                    //去跟已经保存 的ids来对比，查看该UID是否已经存在
                    if (!AppUtils.isNullThis(storage.getGroupSaiedIds())) {
                        // One match is enough: the flag is set false and the scan stops.
                        List<String> uids = Arrays.asList(storage.getGroupSaiedIds().split(","));
                        for (int i = 0; i < nearbyList.size(); i++) {
                            if (uids.contains(nearbyList.get(i).getId())) {
                                shouldClearSaidIds = false;
                                break;
                            }
                        }
                    }

                    // Stored ids are cleared only when no loaded user matched them. Because the
                    // flag is not set back to true, once a match has been seen, later loads keep
                    // the stored ids too.
                    if (shouldClearSaidIds) {
                        //清空已经招呼过的ids列表
                        storage.clearSaiedIds();
                    }
                    message.what = 619;
                } else {
                    // A non-200 reply shows the desc text, and a message with what 0 is still
                    // sent; NearHandler ignores it.
                    AppUtils.toastMsg(NearTabFragment.this.getActivity(), response.optString("desc"));
                }
                // Every reply, successful or not, goes through NearHandler; this callback changes
                // only data and storage, never the adapter.
                new NearHandler().sendMessage(message);
            }
        });
    }

    private void greetGroup(String ids) {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        String token = preferences.getTOKEN();
        appOkHttpInterface.sayGroupHello(ids, token, "/user/batchGreeting", new LoadingResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message message = Message.obtain();
                if (response.optInt("code") == 200) {
                    // 703 marks the pending rows; 704 only shows a toast, and
                    // pendingGreetPositions keeps its indexes.
                    message.what = 703;
                } else {
                    message.what = 704;
                }
                new NearHandler().sendMessage(message);
            }
        });
    }

    //给单个用户打招呼
    private void greetUser(String uid, final int position) {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        String token = preferences.getTOKEN();
        appOkHttpInterface.sayHello(uid, "FJ", token, "/user/greeting", new LoadingResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message message = Message.obtain();
                if (response.optInt("code") == 200) {
                    message.what = 603;
                    // onItemClick subtracts one from the adapter position, so adapter position 0
                    // arrives here as -1 and no row is marked.
                    if (position != -1) {
                        // The row is marked here, and the 603 message then refreshes the adapter.
                        nearbyList.get(position).setGreet(true);
                    }
                } else
                    message.what = 604;//后台不同意
                new NearHandler().sendMessage(message);
            }
        });
    }

    //点击图片控件打招呼，点击其他位置查看用户资料
    @Override
    public void onItemClick(View view, int position) {
        // Adapter positions run one ahead of nearbyList indexes; adapter position 3 refers to
        // nearbyList.get(2).
        if (view instanceof ImageView) {
            greetUser(nearbyList.get(position - 1).getId(), position - 1);
        } else {//查看用户资料
            Intent i = new Intent(getActivity(), Activity_UserFiles.class);

            // When the result for request 4001 comes back, onActivityResult takes a replacement
            // list from its "data" extra.
            i.putExtra("other", nearbyList);
            i.putExtra("position", position - 1);
            i.putExtra("from", "near");
            startActivityForResult(i, 4001);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contents are replaced in place, not swapped for a new list, because the adapter was
        // built with this same list object.
        if (data != null && requestCode == 4001 && adapter != null) {
            nearbyList.clear();
            nearbyList.addAll((ArrayList<NearbyDataEntity>) data.getSerializableExtra("data"));
            adapter.notifyDataSetChanged();//动态刷新
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so the receiver is live only between those two
     * callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerTipsReceiver();
    }

    public void registerTipsReceiver() {
        tipsReceiver = new TipsReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority puts this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("msg_tips");
        filter.addAction("private_email_num");
        getActivity().registerReceiver(tipsReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tipsReceiver != null) {
            getActivity().unregisterReceiver(tipsReceiver);
        }
    }

    //广播接收器，这里主要是处理两种不同的推送消息
    class TipsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("msg_tips") || intent.getAction().equals("private_email_num")) {
                // Visibility is set here directly; the banner text is set later by NearHandler on
                // code 101.
                if (APP.unreadMailCount != 0) {
                    tipsLayout.setVisibility(View.VISIBLE);
                    Message msg = Message.obtain();
                    msg.what = 101;
                    new NearHandler().sendMessage(msg);
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    //存储群招呼过的人
    private void saveGreetedIds() {
        new Thread() {
            @Override
            public void run() {
                // Runs on a background thread and stores the ids of every row marked greeted, not
                // only this group's, comma-joined: greeted ids 5 and 9 are stored as "5,9".
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < nearbyList.size(); i++) {
                    if (nearbyList.get(i).isGreet()) {
                        ids.append(nearbyList.get(i).getId()).append(",");
                    }
                }
                storage.setGroupSaiedIds(ids.substring(0, ids.length() - 1).toString());
            }
        }.start();
    }

    class NearHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 809:
                    greetAllButton.setEnabled(true);
                    greetAllButton.setFocusable(true);
                    break;
                case 909:
                    greetAllButton.setEnabled(false);
                    break;
                case 603:
                    // greetUser has already set the row's flag, so this refresh only redraws it.
                    adapter.notifyDataSetChanged();//刷新一下，状态改变
                    AppUtils.toastMsg(getActivity(), "打招呼成功");
                    break;
                case 604:
                    AppUtils.toastMsg(getActivity(), "打招呼失败");
                    break;
                case 619://列表加载完成
                    // After each load, rows whose id is in the stored group-greeted list are
                    // marked, so a group greeting stays visible across reloads.
                    if (!AppUtils.isNullThis(storage.getGroupSaiedIds())) {
                        String[] uids = storage.getGroupSaiedIds().split(",");
                        for (int i = 0; i < uids.length; i++) {
                            String uidNow = uids[i];
                            for (int j = 0; j < nearbyList.size(); j++) {
                                if (nearbyList.get(j).getId().equals(uidNow)) {
                                    nearbyList.get(j).setGreet(true);
                                }
                            }
                        }
                    }
                    // The first load after a view is created attaches a new adapter; later loads
                    // only notify the existing one.
                    if (adapter == null) {
                        adapter = new NearbyAdapter(getActivity(), nearbyList, NearTabFragment.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case 703:
                    //将群招呼过的位置标记为已招呼并刷新
                    if (pendingGreetPositions.length() > 0) {
                        // Removes the trailing comma and parses each index: "2,5," marks rows 2
                        // and 5.
                        String[] positions = pendingGreetPositions.toString().substring(0, pendingGreetPositions.length() - 1).split(",");
                        for (int i = 0; i < positions.length; i++) {
                            nearbyList.get(Integer.valueOf(positions[i])).setGreet(true);
                        }
                        adapter.notifyDataSetChanged();

                        // Emptied after use, so the next group greeting records only its own
                        // indexes.
                        pendingGreetPositions.delete(0, pendingGreetPositions.length());
                        AppUtils.toastMsg(getActivity(), "群打招呼成功");
                        // Called after the rows are marked, so the saved ids include this group.
                        saveGreetedIds();
                    }
                    break;
                case 704:
                    AppUtils.toastMsg(getActivity(), "群打招呼失败");
                    break;
                case 101:
                    // Reads unreadMailCount when the message is handled, so the latest count is
                    // shown.
                    tipsText.setText("你有" + APP.unreadMailCount + "条私信");
                    break;
                default:
                    break;
            }
        }
    }

}
