package tcyl.com.citychatapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.PrentPrivateEmailEntity;
import tcyl.com.citychatapp.entity.PrivateEmailEntity;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 后台服务：每隔一段时间读取一次信箱 (/msg/getSessionList)，把未读信件数放进 APP.unreadMailCount，
 * 然后发出 "msg_tips" 和 "private_email_num" 广播，各标签页据此显示“你有N条私信”。
 * Started by Activity_Home when APP.isServiceRunning says it is not running. The reads run on a
 * Handler of the main looper and stop in onDestroy.
 */
public class AppService extends Service {

    /**
     * 读取信箱的间隔：30秒
     */
    public static final long READ_INTERVAL = 30 * 1000;

    private Handler readHandler;
    private SPStorage storage;

    private Runnable readTask = new Runnable() {
        @Override
        public void run() {
            readEmails();
            readHandler.postDelayed(this, READ_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new SPStorage(this);
        readHandler = new Handler(Looper.getMainLooper());
        // The first read runs at once, the next ones every READ_INTERVAL.
        readHandler.post(readTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 读取信箱，统计未读信件
     */
    private void readEmails() {
        String token = storage.getTOKEN();
        // 没有登录（没有token）时不读
        if (AppUtils.isNullThis(token)) {
            return;
        }
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.useTokenInterface(token, "/msg/getSessionList", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("code") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    PrentPrivateEmailEntity inbox = new Gson().fromJson(data.toString(), PrentPrivateEmailEntity.class);
                    int notRead = 0;
                    if (inbox.getMsg() != null) {
                        for (PrivateEmailEntity email : inbox.getMsg()) {
                            if (email.isNotRead()) {
                                notRead++;
                            }
                        }
                    }
                    APP.unreadMailCount = notRead;
                    // The receivers read only APP.unreadMailCount; both actions are sent on every
                    // read so a tab shows the current count.
                    Intent tipsIntent = new Intent();
                    tipsIntent.setAction("msg_tips");
                    sendBroadcast(tipsIntent);
                    Intent numIntent = new Intent();
                    numIntent.setAction("private_email_num");
                    sendBroadcast(numIntent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        readHandler.removeCallbacks(readTask);
        super.onDestroy();
    }
}
