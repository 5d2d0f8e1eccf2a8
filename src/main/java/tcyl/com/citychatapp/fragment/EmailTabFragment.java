/*
 * Shows the mail sessions. loadEmails fetches /msg/getSessionList with the stored token, and Gson
 * turns the data into a PrentPrivateEmailEntity. Its message list travels in a Handler message
 * (what 619) that replaces the contents of the list the adapter shows. After each load,
 * APP.unreadMailCount is recomputed from the list and announced as "private_email_num". While the
 * fragment is resumed, a receiver for that action and "msg_tips" shows or hides the top banner,
 * and reloads when the shared count and the list disagree. The list also reloads when a chat
 * screen opened here returns, and when the banner is tapped.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_ChatMain;
import tcyl.com.citychatapp.activity.Activity_ChatMainManger;
import tcyl.com.citychatapp.adapter.PrivateEmailAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.PrentPrivateEmailEntity;
import tcyl.com.citychatapp.entity.PrivateEmailEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 信箱：会话列表 (/msg/getSessionList)，点击进入聊天，管理员会话进入管理员聊天界面
 */
public class EmailTabFragment extends Fragment {

    /**
     * Request code of the chat screens; they return RESULT_OK with re="1" and the list reloads.
     */
    private static final int REQUEST_CHAT = 5001;

    private View rootView;
    private ListView emailListView;
    /**
     * The same list instance the adapter was given; it is only cleared and refilled, never
     * replaced, so notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<PrivateEmailEntity> emails;
    private PrivateEmailAdapter adapter;
    private SPStorage preferences;

    private TextView tipsText;
    private TextView titleText;
    private ImageView tipsImage;
    private RelativeLayout tipsLayout;

    /**
     * A new receiver is created on every resume, and it is the one unregistered on the next pause.
     */
    private TipsReceiver tipsReceiver;//广播接收者，接收通信提示的广播

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new SPStorage(getActivity());
        emails = new ArrayList<PrivateEmailEntity>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the layout file's root are not
        // applied.
        rootView = inflater.inflate(R.layout.activity_tabemail, null);
        //初始化控件
        initViews();
        //设置监听器
        setListeners();
        loadEmails();//加载信箱列表
        return rootView;
    }

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.public_title_content);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("信箱");
        tipsText = (TextView) rootView.findViewById(R.id.home_top_tips_num);
        tipsImage = (ImageView) rootView.findViewById(R.id.home_top_tips_iv);
        tipsImage.setVisibility(View.GONE);
        tipsLayout = (RelativeLayout) rootView.findViewById(R.id.home_top_tips_rl);
        // unreadMailCount is the unread count shown in the top banner; 0 hides the banner.
        if (APP.unreadMailCount != 0) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsText.setText("你有" + APP.unreadMailCount + "条私信");
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

        emailListView = (ListView) rootView.findViewById(R.id.tabemail_lv);
        adapter = new PrivateEmailAdapter(getActivity(), emails);
        emailListView.setAdapter(adapter);
    }

    private void setListeners() {
        emailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes emails directly, which matches the rows because the adapter was
                // built on this same list.
                PrivateEmailEntity email = emails.get(position);
                Intent intent;
                // 管理员信息进入管理员聊天界面
                if (email.isAdmin()) {
                    intent = new Intent(getActivity(), Activity_ChatMainManger.class);
                } else {
                    intent = new Intent(getActivity(), Activity_ChatMain.class);
                }
                intent.putExtra("email", email);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with REQUEST_CHAT.
                startActivityForResult(intent, REQUEST_CHAT);
            }
        });
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已经在信箱里，点击提示就刷新列表
                loadEmails();
            }
        });
    }

    /**
     * 获取信箱列表
     */
    private void loadEmails() {
        String tokenStr = preferences.getTOKEN();
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.useTokenInterface(tokenStr, "/msg/getSessionList", new LoadingResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // When the code is not 200, what stays 0, which EmailHandler ignores, so the list
                // shown is left as it was.
                Message message = Message.obtain();
                if (response.optInt("code") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    PrentPrivateEmailEntity inbox = new Gson().fromJson(data.toString(), PrentPrivateEmailEntity.class);
                    message.what = 619;
                    // A null message list is handled by EmailHandler as an empty list.
                    message.obj = inbox.getMsg();
                } else {
                    AppUtils.toastMsg(getActivity(), response.optString("desc"));
                }
                new EmailHandler().sendMessage(message);
            }
        });
    }

    /**
     * 列表中未读的会话数
     */
    private int countNotRead() {
        // Example: three sessions with isNotRead true, false, true give a count of 2.
        int count = 0;
        for (int i = 0; i < emails.size(); i++) {
            if (emails.get(i).isNotRead()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从聊天界面返回，重新加载（已读状态、最后时间）
        if (requestCode == REQUEST_CHAT) {
            loadEmails();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, like the other tabs.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerTipsReceiver();
    }

    public void registerTipsReceiver() {
        tipsReceiver = new TipsReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority matters only for ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("msg_tips");
        filter.addAction("private_email_num");
        getActivity().registerReceiver(tipsReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the receiver runs only while the fragment is resumed.
        if (tipsReceiver != null) {
            getActivity().unregisterReceiver(tipsReceiver);
        }
    }

    //广播接收器：更新私信提示，信件数变化时重新加载列表
    class TipsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("msg_tips") || intent.getAction().equals("private_email_num")) {
                // The banner follows the shared count: any non-zero count shows it and queues
                // message 101 to refresh its text, and zero hides it.
                if (APP.unreadMailCount != 0) {
                    tipsLayout.setVisibility(View.VISIBLE);
                    Message msg = Message.obtain();
                    msg.what = 101;
                    new EmailHandler().sendMessage(msg);
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }
                // The service's count differs from the list shown: new letters came in.
                if (intent.getAction().equals("msg_tips") && APP.unreadMailCount != countNotRead()) {
                    loadEmails();
                }
            }
        }
    }

    /**
     * A new EmailHandler is made for each message and dispatches on what: 619 replaces the list,
     * 101 rewrites the banner text, and other values are ignored.
     */
    class EmailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 619://列表加载完成
                    emails.clear();
                    if (msg.obj != null) {
                        emails.addAll((ArrayList<PrivateEmailEntity>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    // 更新未读信件数，通知各标签页
                    APP.unreadMailCount = countNotRead();
                    Intent intent = new Intent();
                    intent.setAction("private_email_num");
                    getActivity().sendBroadcast(intent);
                    break;
                case 101:
                    tipsText.setText("你有" + APP.unreadMailCount + "条私信");
                    break;
                default:
                    break;
            }
        }
    }
}
