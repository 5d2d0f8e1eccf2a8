/*
 * Shows an age wheel limited to 18–35. When the button is tapped, it saves the chosen age, starts
 * a three-minute timer and sends one registration request carrying the gender set earlier through
 * setGender. A static counter stops a second tap from sending another request while one is
 * pending, and the response handler resets it. On success the returned id and password go into the
 * "qy" preferences, the user data is saved and the next screen is chosen from flags in the
 * response. A non-200 code is routed through MyHandler to a toast.
 */
package tcyl.com.citychatapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import cz.msebera.android.httpclient.Header;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_FiveUser;
import tcyl.com.citychatapp.activity.Activity_Home;
import tcyl.com.citychatapp.activity.Activity_Regist;
import tcyl.com.citychatapp.activity.Activity_RegistQuestion;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;

public class AgePickerDialog extends Dialog {

    public static int REGIST_STATUS = 0;// 注册请求计数，0 表示当前没有进行中的注册
    private Context context;
    private MyNumberPicker picker;
    private Button btn;
    /**
     * Stays -1 unless setGender is called before the button tap; registAppUser receives whatever
     * value this field holds at that moment.
     */
    private int gender = -1;
    /**
     * Opened in onCreate only when still null; onSuccess later writes the server-issued id and
     * password into it.
     */
    private SharedPreferences sp;
    /**
     * Reassigned on every tap; RegistTimeTask cancels whichever Timer this field holds when the
     * task runs.
     */
    private Timer timer;
    /**
     * Assigned in the click handler, so registUserToApp and its callbacks can read it only after a
     * tap.
     */
    private SPStorage spStorage;
    private BaseStorage baseStorage;

    public AgePickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AgePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected AgePickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//取消标题
        setContentView(R.layout.age_choose_dialog);
        // This instance is used later in onSuccess to clear stored profile fields and to compare
        // the stored province with the returned one.
        baseStorage = new BaseStorage(context);
        if (sp == null) {
            sp = context.getSharedPreferences("qy", Context.MODE_PRIVATE);
        }
        setupView();
        addListener();
    }

    private void setupView() {
        picker = (MyNumberPicker) findViewById(R.id.age_dialog_np);
        // Range 18..35 with 24 preselected; wrapping is off, so scrolling stops at either end
        // instead of jumping from 35 back to 18.
        picker.setMinValue(18);
        picker.setMaxValue(35);
        picker.setValue(24);
        picker.setWrapSelectorWheel(false);
        btn = (Button) findViewById(R.id.age_dialog_btn);
    }

    private void addListener() {
        // Every scroll state falls into an empty case, so this listener has no effect beyond the
        // picker's own value handling.
        picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                switch (scrollState) {
                    case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once dismiss() runs, isShowing() is false, so further taps are ignored and each
                // display starts at most one timer and one request.
                if (isShowing()) {
                    dismiss();
                    // The value is read after dismiss(); the picker object still holds the
                    // selected age.
                    int age = picker.getValue();
                    spStorage = new SPStorage(getContext());
                    spStorage.setAGE("" + age);
                    timer = new Timer();
                    RegistTimeTask timeTask = new RegistTimeTask();
                    // 3 * 60 * 1000 = 180000 ms; the task runs once, on the Timer's own background
                    // thread.
                    timer.schedule(timeTask, 3 * 60 * 1000);
                    registUserToApp(age);
                }
            }
        });
    }


    private void registUserToApp(int age) {

        // Worked case: the first call moves the counter from 0 to 1 and passes the check. A second
        // call while that request is pending makes it 2 and is skipped. Both callbacks set it back
        // to 0, so the call after any response sends again.
        REGIST_STATUS++;
        if (REGIST_STATUS <= 1) {
            String channelId = APP.channelId;
            String longitude = spStorage.getLONGITUDE();
            String latitude = spStorage.getLATITUDE();
            String currentProvince = Activity_Regist.currentProvince;
            String currentCity = Activity_Regist.currentCity;
            String regId;
            // Uses APP.pushRegId when it is set, otherwise asks the push client for its
            // registration id.
            if (!AppUtils.isNullThis(APP.pushRegId)) {
                regId = APP.pushRegId;
            } else {
                regId = MiPushClient.getRegId(APP.appContext);
            }
            String imei = new BaseStorage(context).getImei();


            AppOkHttpInterface okHttpInterface = new AppOkHttpInterface();
            okHttpInterface.registAppUser(gender, age, channelId, longitude, latitude, currentProvince, currentCity,
                    regId, imei, new LoadingResponseHandler((Activity) context) {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable error) {
                            super.onFailure(statusCode, headers, responseString, error);
                            // Resetting the counter lets the next tap send a new request after a
                            // failure.
                            REGIST_STATUS = 0;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            REGIST_STATUS = 0;
                            // Message.obtain() starts with what == 0; MyHandler has no case for 0,
                            // so on code 200 the message does nothing and only 507 leads to the
                            // toast.
                            Message msg = Message.obtain();
                            // These clears run before the response code is checked, so the stored
                            // profile fields are wiped on any successful HTTP reply, whatever the
                            // code.
                            spStorage.clearUserInfo();
                            baseStorage.clearBooldModle();
                            baseStorage.clearLivePlace();
                            baseStorage.clearUserHeight();
                            baseStorage.clearUserWeight();

                            if (response.optInt("code") == 200) {//注册成功
                                SharedPreferences.Editor editor = sp.edit();
                                // commit() writes synchronously, so the id and password are on
                                // disk before the push alias is set and navigation starts.
                                editor.putString("id", response.optJSONObject("data").optString("id"));
                                editor.putString("pwd", response.optJSONObject("data").optString("password"));
                                editor.commit();
                                // Registers the returned user id as this device's push alias.
                                MiPushClient.setAlias(APP.appContext, response.optJSONObject("data").optString("id"), null);
                                saveData(response.optJSONObject("data"));

                                // If a base province is already stored and differs from the
                                // returned one, only APP.defaultLabel changes and the stored value
                                // stays. If none is stored, the returned province becomes the
                                // stored one.
                                if (!AppUtils.isNullThis(baseStorage.getBasePro())) {
                                    if (!baseStorage.getBasePro().equals(response.optJSONObject("data").
                                            optString("province"))) {
                                        APP.defaultLabel = response.optJSONObject("data").optString("province");
                                    }
                                } else {
                                    baseStorage.setBasePro(response.optJSONObject("data").optString("province"));
                                }

                            } else {
                                msg.what = 507;
                            }

                            // The no-argument constructor binds the handler to the looper of the
                            // thread running onSuccess.
                            new MyHandler().sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * User data is saved through AppUtils before toNextView starts the next activity.
     */
    private void saveData(JSONObject data) {
        new AppUtils(context).saveUserData(data);
        toNextView(data);
    }

    private void toNextView(JSONObject data) {
        // optBoolean returns false for a missing key, so a response without regQAFinished goes to
        // the question screen, which receives the user id as "user_name". Otherwise needPK selects
        // Activity_FiveUser, and if neither flag applies the user lands on Activity_Home.
        if (!data.optBoolean("regQAFinished")) {
            Intent inten = new Intent(getContext(), Activity_RegistQuestion.class);
            inten.putExtra("user_name", data.optString("id"));
            getContext().startActivity(inten);
        } else if (data.optBoolean("needPK")) {
            Intent inten = new Intent(getContext(), Activity_FiveUser.class);
            getContext().startActivity(inten);
        } else {
            Intent inten = new Intent(getContext(), Activity_Home.class);
            getContext().startActivity(inten);
        }
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 507:
                    // Sets the counter to 0 (onSuccess already did) and shows the failure toast.
                    REGIST_STATUS = 0;
                    AppUtils.toastMsg(context, "注册失败");
                    break;
            }
        }
    }

    /**
     * Runs once, three minutes after the tap. It broadcasts "show_toast" only if no registration
     * is pending at that moment, and it uses the dialog's context from the timer thread. Then it
     * cancels the timer, so the timer's thread ends.
     */
    class RegistTimeTask extends TimerTask {

        @Override
        public void run() {
            if (REGIST_STATUS == 0) {
                Intent intent = new Intent();
                intent.setAction("show_toast");
                context.sendBroadcast(intent);
            }
            timer.cancel();
        }
    }
}
