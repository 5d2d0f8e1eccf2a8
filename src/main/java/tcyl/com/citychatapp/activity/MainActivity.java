/*
 * Shows a three-second splash animation while starting repeated location updates and, if no device
 * ID is stored yet, registering the device. After the delay, MainMessageHandler message 1 opens
 * registration when the "qy" preferences hold no id, and otherwise calls autoLogin. autoLogin
 * sends the saved credentials with the location fields LocationReceiver has filled, then picks the
 * next screen from the reply. A three-second TimerTask races that reply; whichever first stops the
 * task from running decides the outcome. LocationReceiver saves coordinates and matches the
 * reported place against the bundled province, city and area lists.
 */
package tcyl.com.citychatapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entityd.Area;
import tcyl.com.citychatapp.entityd.BaseArea;
import tcyl.com.citychatapp.entityd.City;
import tcyl.com.citychatapp.entityd.Province;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseAreaManager;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;

public class MainActivity extends BaseAppActivity {

    /**
     * Holds the most recently created MainActivity or Activity_ChatMainManger.
     */
    public static Activity CURRENT;
    /**
     * Counts successful logins; the timeout and message 303 act only while it is still 0.
     */
    private int loginCount = 0;
    private SharedPreferences sharedPreferences;
    private SPStorage sPStorage;
    /**
     * province and city hold the names LocationReceiver matched; autoLogin sends their current
     * values, which stay empty if no match has arrived.
     */
    private String province = "";
    private String city = "";
    private BaseStorage baseStorage;
    private AppUtils appUtils;
    /**
     * The push message that launched this screen, if any; non-empty content makes the home screen
     * open with from=notification.
     */
    private MiPushMessage pushMessage;
    private AMapLocationClient mlocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CURRENT = this;
        pushMessage = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        sPStorage = new SPStorage(this);
        baseStorage = new BaseStorage(this);
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("qy", Context.MODE_PRIVATE);
        }
        appUtils = new AppUtils(this);
        // Location starts before the 3 s welcome delay, so province, city and coordinates may be
        // filled by the time autoLogin reads them. If no fix has arrived, the fields are still
        // empty.
        startLocation();
        showWelcome();
        // Registration is attempted only while no IMEI is stored, and registerDevice checks this
        // again before sending.
        if (AppUtils.isNullThis(baseStorage.getImei())) {
            registerDevice(sPStorage.getFromChanelId());
        }
    }


    /**
     * 欢迎界面动画
     */
    private void showWelcome() {
        ImageView bgImageView = (ImageView) findViewById(R.id.welcome_bg);
        bgImageView.setBackgroundResource(R.drawable.welcome_bg);
        ImageView backImageView = (ImageView) findViewById(R.id.welcome_an);
        backImageView.setBackgroundResource(R.drawable.welcome_an);
        // This cast works only if welcome_an is an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) backImageView.getBackground();
        //开始播放动画
        animationDrawable.start();
        //3秒后跳转登录界面
        Message message = Message.obtain();
        message.what = 1;
        MainMessageHandler mainMessageHandler = new MainMessageHandler();
        // Message 1 arrives after 3000 ms, and the handler then chooses between autoLogin and
        // registration.
        mainMessageHandler.sendMessageDelayed(message, 3000);
    }

    /**
     * 启动定位功能
     */
    private void startLocation() {
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(new LocationReceiver());
        //设置高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A fix is requested every 2000 ms, so LocationReceiver runs repeatedly and may overwrite
        // the stored location each time.
        mLocationOption.setInterval(2 * 1000);
        // The address data supplies the province, city and district names that LocationReceiver
        // matches.
        mLocationOption.setNeedAddress(true);

        mlocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient.startLocation();
    }

    private void autoLogin() {
        //设置超时
        Timer timer = new Timer();
        // Three-second timeout that sends 7061 if the login is still unanswered. The Handler is
        // created on the Timer thread, so Looper.prepare gives it a Looper and loop() dispatches
        // the message there. An answer that comes after it has run is not acted on.
        final TimerTask timeout = new TimerTask() {
            @Override
            public void run() {
                if (loginCount == 0) {
                    Looper.prepare();
                    Message message = Message.obtain();
                    message.what = 7061;
                    MainMessageHandler mainMessageHandler = new MainMessageHandler();
                    mainMessageHandler.sendMessage(message);
                    Looper.loop();
                }
            }
        };
        // Runs once after 3000 ms unless a reply cancels it first.
        timer.schedule(timeout, 3000);

        String name = sharedPreferences.getString("id", "");
        String pwd = sharedPreferences.getString("pwd", "");
        String longitude = sPStorage.getLONGITUDE();
        String latitude = sPStorage.getLATITUDE();

        // Local copies are taken now, so location updates after this point do not change the
        // request.
        String province = this.province;
        String city = this.city;
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.loginThisApp(name, pwd, longitude, latitude, province, city, APP.pushRegId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // timer.cancel stops the Timer thread. timeout.cancel returns false if the timeout
                // has already run, and then this reply is dropped.
                timer.cancel();
                if (!timeout.cancel()) {
                    return;
                }
                Message message = Message.obtain();
                if (response.optInt("code") == 200) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    loginCount++;
                    boolean regQAFinished = jsonObject.optBoolean("regQAFinished");
                    boolean isPK = jsonObject.optBoolean("needPK");

                    // The order is: unfinished registration questions first, then needPK, then the
                    // home screen.
                    if (!regQAFinished) {
                        Intent intent = new Intent(MainActivity.this, Activity_RegistQuestion.class);
                        String name = jsonObject.optString("id");
                        intent.putExtra("user_name", name);
                        startActivity(intent);
                    } else if (isPK) {
                        Intent intent = new Intent(MainActivity.this, Activity_FiveUser.class);
                        startActivity(intent);
                    } else {
                        if (pushMessage != null && !AppUtils.isNullThis(pushMessage.getContent())) {
                            Intent intent = new Intent(MainActivity.this, Activity_Home.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from", "notification");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MainActivity.this, Activity_Home.class);
                            startActivity(intent);
                        }
                    }
                    // The first province seen is stored as the base; a different province later
                    // only sets APP.defaultLabel, as in LocationReceiver.
                    if (!AppUtils.isNullThis(baseStorage.getBasePro())) {
                        if (!baseStorage.getBasePro().equals(jsonObject.optString("province"))) {
                            APP.defaultLabel = jsonObject.optString("province");

                        }
                    } else {
                        baseStorage.setBasePro(jsonObject.optString("province"));
                    }
                    //保存个人信息
                    appUtils.saveUserData(jsonObject);
                } else {
                    // On success the message keeps what 0, which no handler case matches; only a
                    // non-200 code leads to 7061.
                    message.what = 7061;
                }
                MainMessageHandler mainMessageHandler = new MainMessageHandler();
                mainMessageHandler.sendMessage(message);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                timer.cancel();
                // If the timeout already ran, it has already opened the login screen, so this
                // returns without opening it again.
                if (!timeout.cancel()) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, Activity_Login.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Usually created on the main thread; the timeout creates one on the Timer thread after
     * Looper.prepare.
     */
    class MainMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    //判断sharepreference里面是否有值
                    if (!sharedPreferences.getString("id", "").isEmpty()) {
                        //自动登录
                        autoLogin();
                    } else {
                        //跳转注册
                        Intent intent = new Intent(MainActivity.this, Activity_Regist.class);
                        startActivity(intent);
                    }
                    break;
                case 303:
                    // Opens login only while no login has succeeded.
                    if (loginCount == 0) {
                        Intent intentLogin = new Intent(MainActivity.this, Activity_Login.class);
                        intentLogin.putExtra("from", "main");
                        MainActivity.this.startActivity(intentLogin);
                    }
                    break;
                case 7061:
                    AppUtils.toastMsg(MainActivity.this, "网络连接失败");
                    Intent intent = new Intent(MainActivity.this, Activity_Login.class);
                    intent.putExtra("from", "main");
                    MainActivity.this.startActivity(intent);
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client created in startLocation.
        mlocationClient.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class LocationReceiver implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means a usable fix; any other code is only logged.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    amapLocation.getLocationType();
                    amapLocation.getLatitude();//获取纬度。
                    amapLocation.getLongitude();//获取经度。
                    amapLocation.getAccuracy();//获取精度信息。
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);//定位时间。
                    amapLocation.getAddress();
                    amapLocation.getCountry();
                    String pro = amapLocation.getProvince();//获取省信息。
                    String city = amapLocation.getCity();//获取城市信息。
                    String dis = amapLocation.getDistrict();//获取郊区信息。
                    //保存基础地区信息
                    if (!AppUtils.isNullThis(baseStorage.getBasePro())) {
                        if (!baseStorage.getBasePro().equals(pro)) {
                            APP.defaultLabel = pro;
                        }
                    } else {
                        baseStorage.setBasePro(pro);
                    }
                    //保存经纬度
                    sPStorage.setLONGITUDE(String.valueOf(amapLocation.getLongitude()));
                    sPStorage.setLATITUDE(String.valueOf(amapLocation.getLatitude()));
                    //存储信息
                    BaseArea manager = BaseAreaManager.getBaseArea(MainActivity.this);
                    // Matching uses contains, so a reported "Guangdong Province" matches a listed
                    // "Guangdong". The first province, city and area that match win, and each loop
                    // stops there.
                    for (Province province : manager.provinces) {
                        if (pro.contains(province.name)) {
                            // The matched province name is also kept in APP.appKey as well as in
                            // preferences.
                            APP.appKey = province.name;
                            MainActivity.this.province = province.name;
                            sPStorage.setProvinceName(province.name);
                            for (City cityEntry : province.cityList) {
                                if (city.contains(cityEntry.name)) {
                                    MainActivity.this.city = cityEntry.name;
                                    sPStorage.setCityName(cityEntry.name);

                                    //保存到本地
                                    for (Area area : cityEntry.areaList) {
                                        if (dis.contains(area.name)) {
                                            // The area id and name are stored only when the
                                            // district matches; otherwise the previous values
                                            // stay.
                                            sPStorage.setAreaId(area.id);
                                            sPStorage.setAreaName(area.name);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }

                    }

                } else {
                    //显示错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * 手机注册
     */
    private void registerDevice(final String clientId) {
        // This local BaseStorage hides the field and is built on the application context for use
        // in the callback.
        final BaseStorage baseStorage = new BaseStorage(this.getApplicationContext());
        // getDeviceId can return null, and then no request is sent.
        final String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (imei != null) {
            //保存在本地
            if (AppUtils.isNullThis(baseStorage.getImei())) {
                AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
                appOkHttpInterface.getActive(imei, clientId, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        int code = response.optInt("code");
                        // Only a 200 reply stores the IMEI, so any other reply leads to another
                        // attempt at the next launch.
                        if (code == 200) {
                            baseStorage.setImei(imei);
                        }
                    }
                });
            }
        }
    }
}
