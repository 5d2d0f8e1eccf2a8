/*
 * Registration screen that offers a gender choice, which opens an age picker, and a link to login.
 * It also starts AMap location as soon as it is created. Each successful location fix stores the
 * coordinates and records the base province. The fix is then matched against the province, city
 * and district lists from BaseAreaManager, and the matches are saved in SPStorage and in static
 * fields. A "show_toast" broadcast received between onResume and onStop shows a connection-timeout
 * toast.
 */
package tcyl.com.citychatapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entityd.Area;
import tcyl.com.citychatapp.entityd.City;
import tcyl.com.citychatapp.entityd.Province;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseAreaManager;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.AgePickerDialog;

public class Activity_Regist extends BaseActivity {
    /**
     * These are static, so the last matched province and city stay readable from other classes.
     * Each is "" until a fix matches an entry.
     */
    public static String currentProvince = "";
    public static String currentCity = "";
    private TextView registToLoginButton;
    private TextView maleButton;
    private TextView femaleButton;
    private TextView provinceButton;
    private ToastReceiver toastReceiver;
    private AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient;
    private BaseStorage baseStorage;
    private SPStorage spStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        spStorage = new SPStorage(this);
        baseStorage = new BaseStorage(this);

        findViews();
        setListeners();
        startLocation();
    }

    private void findViews() {
        registToLoginButton = (TextView) findViewById(R.id.regist_to_login);
        maleButton = (TextView) findViewById(R.id.regist_male);
        femaleButton = (TextView) findViewById(R.id.regist_famale);
        provinceButton = (TextView) findViewById(R.id.regist_prolocr);
    }

    private void setListeners() {
        registToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Regist.this, Activity_Login.class);
                // Login opens on top of this activity, which is not finished, so back returns
                // here.
                Activity_Regist.this.startActivity(intent);
            }
        });
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The male button passes gender 0 and the female button passes 1 to the age
                // picker.
                showAgePicker(0);
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgePicker(1);
            }
        });
        provinceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showAgePicker(int gender) {
        AgePickerDialog agePickerDialog = new AgePickerDialog(this);
        // The gender is set on the dialog before show(), so it is available when the dialog
        // appears.
        agePickerDialog.setGender(gender);
        agePickerDialog.show();
    }

    private void startLocation() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(new LocationResultListener());
        // The client uses high-accuracy mode with 2000 ms between fixes. Address info is requested
        // so the result carries the province, city and district names matched in the listener.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(2000L);
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here but unregistered in onStop, so the toast receiver is active only while
        // the activity is visible.
        registerToastReceiver();
    }

    //注册Toast的广播接收
    public void registerToastReceiver() {
        toastReceiver = new ToastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("show_toast");
        registerReceiver(toastReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check and the reset to null keep a later onStop from unregistering the same
        // receiver a second time.
        if (toastReceiver != null) {
            unregisterReceiver(toastReceiver);
            toastReceiver = null;
        }
    }

    class ToastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only "show_toast" triggers the timeout message. The filter registers no other
            // action.
            if (action.equals("show_toast")) {
                AppUtils.toastMsg(context, "连接超时");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates keep arriving until this call releases the client, so the listener may
        // run many times and overwrite the stored values.
        locationClient.onDestroy();//在activity销毁的时候释放定位客户端
    }

    class LocationResultListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // An error code of 0 marks a successful fix. Any other code only logs the code and
                // error info, and nothing is stored.
                if (location.getErrorCode() == 0) {
                    location.getLocationType();
                    location.getLatitude();
                    location.getLongitude();
                    location.getAccuracy();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(location.getTime());
                    sdf.format(date);
                    location.getAddress();
                    location.getCountry();
                    String province = location.getProvince();
                    String city = location.getCity();
                    String area = location.getDistrict();
                    // If a base province is already stored and differs from this fix, the new name
                    // goes to APP.defaultLabel and the stored one is kept. If none is stored, this
                    // fix's province becomes the base.
                    if (!AppUtils.isNullThis(baseStorage.getBasePro())) {
                        if (!baseStorage.getBasePro().equals(province)) {
                            APP.defaultLabel = province;
                        }
                    } else {
                        baseStorage.setBasePro(province);
                    }
                    // Coordinates are saved as decimal strings via String.valueOf.
                    spStorage.setLONGITUDE(String.valueOf(location.getLongitude()));
                    spStorage.setLATITUDE(String.valueOf(location.getLatitude()));
                    List<Province> provinceList = BaseAreaManager.getBaseArea(Activity_Regist.this).provinces;
                    for (Province pro : provinceList) {
                        // Matching uses contains, so a reported name that carries a suffix still
                        // matches a shorter list entry. The first matching province is the only
                        // one used, because of the break.
                        if (province.contains(pro.name)) {
                            APP.appKey = pro.name;
                            currentProvince = pro.name;
                            spStorage.setProvinceName(pro.name);
                            List<City> cityList = pro.cityList;
                            for (City tempCity : cityList) {
                                // Cities are searched only inside the matched province, and
                                // districts only inside the matched city. If a level finds no
                                // match, the levels below it are not stored and their earlier
                                // values remain.
                                if (city.contains(tempCity.name)) {
                                    currentCity = tempCity.name;
                                    spStorage.setCityName(tempCity.name);
                                    List<Area> areaList = tempCity.areaList;
                                    for(Area areaEntry : areaList){
                                        if(area.contains(areaEntry.name)){
                                            spStorage.setAreaId(areaEntry.id);
                                            spStorage.setAreaName(areaEntry.name);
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
                    Log.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() +
                            ", errInfo:" + location.getErrorInfo());
                }
            }
        }
    }
}
