/*
 * Login screen that restores the last saved account and password, tracks the device location and
 * signs in with both. startLocation asks AMap for a fix every two seconds. Each fix stores the
 * coordinates and matches the reported province, city and district against the bundled area list,
 * which sets loginProvince and loginCity. doLogin sends the typed credentials with the stored
 * coordinates and whatever province and city have been matched by then. On success it saves the
 * credentials and user data and opens the next page, while LoginHandler shows the failure toast
 * and clears the password field.
 */
package tcyl.com.citychatapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.callback.VoidCallback;
import tcyl.com.citychatapp.entityd.Area;
import tcyl.com.citychatapp.entityd.City;
import tcyl.com.citychatapp.entityd.Province;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseAreaManager;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.Dialog_Find_Pw;

/**
 * 登录首页
 *
 */
public class Activity_Login extends BaseActivity {

	private EditText idInput, // 账号输入框
			pwdInput;// 密码输入框
	private TextView registButton, // 注册按钮
			findPwdButton;// 找回密码按钮
	private ImageButton showMoreIdButton,// 显示更多账号按钮
			cleanPwdButton;// 清除密码按钮
	private Button loginButton;

	private SPStorage spStorage; // SharedPreferences 存储 个人信息

	private BaseStorage baseStorage;

	/**
	 * accountPrefs ("qy") holds the id and pwd of the last login that returned code 200. basePrefs
	 * opens the "base" preferences.
	 */
	private SharedPreferences accountPrefs, // SharedPreferences 存储 账号密码
			basePrefs;
	private AMapLocationClientOption locationOption = null;
	private AMapLocationClient locationClient;

	private AppUtils appUtils;

	private String fromPage = "";

	/**
	 * Both stay empty until a location fix matches an area entry, so a login before that sends
	 * empty province and city.
	 */
	private String loginProvince = "", loginCity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		spStorage = new SPStorage(this);
		baseStorage = new BaseStorage(this);
		appUtils = new AppUtils(this);

		if (accountPrefs == null) {
			accountPrefs = getSharedPreferences("qy", Activity.MODE_PRIVATE);
		}
		if (basePrefs == null) {
			basePrefs = getSharedPreferences("base", Activity.MODE_PRIVATE);
		}
		// A "from" extra of "main" means the user was sent back here, so a reconnect prompt is
		// shown.
		if (getIntent().getStringExtra("from") != null) {
			fromPage = getIntent().getStringExtra("from");
			if ("main".equals(fromPage)) {
				AppUtils.toastMsg(APP.appContext, "连接失败，请重新登录");
			}
		}

		initViews();

		bindListeners();

		startLocation();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		registButton = (TextView) findViewById(R.id.login_regist_button);
		idInput = (EditText) findViewById(R.id.login_et_id);
		pwdInput = (EditText) findViewById(R.id.login_et_pwd);

		showMoreIdButton = (ImageButton) findViewById(R.id.login_show_more_id);
		cleanPwdButton = (ImageButton) findViewById(R.id.login_clean_pwd);

		loginButton = (Button) findViewById(R.id.btn_login);
		findPwdButton = (TextView) findViewById(R.id.login_find_pwd);

		// Both fields are prefilled from the saved account, so a returning user can tap login at
		// once.
		idInput.setText(accountPrefs.getString("id", ""));
		pwdInput.setText(accountPrefs.getString("pwd", ""));
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		registButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The shared unread count is cleared before registration starts.
				if (APP.unreadMailCount != 0) {
					APP.unreadMailCount = 0;
				}
				Intent intent = new Intent(Activity_Login.this,
						Activity_Regist.class);
				startActivity(intent);
			}
		});

		showMoreIdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		cleanPwdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// handleMessage is called directly instead of posted, so the password is cleared
				// at once on this thread.
				Message message = Message.obtain();
				message.what = 11;
				new LoginHandler().handleMessage(message);
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = idInput.getText().toString();
				String pwd = pwdInput.getText().toString();

				doLogin(id, pwd);
			}
		});
		findPwdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				new Dialog_Find_Pw(Activity_Login.this, new VoidCallback() {

					@Override
					public void onStart() {
						// Only the dialog's onStart leads to composing the SMS; onFinish does
						// nothing.
						dialSmsService();
					}

					@Override
					public void onFinish() {

					}
				});
			}
		});
	}

	/**
	 * 发送短信
	 */
	private void dialSmsService() {
		Uri uri = Uri.parse("smsto:5550100");
		// Opens the messaging app with a prefilled body, addressed to a fixed recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", "ExampleChat");
		startActivity(intent);
	}

	/**
	 * 调用登录接口
	 *
	 * @param id
	 * @param pwd
	 */
	private void doLogin(final String id, final String pwd) {
		// Coordinates come from the last stored fix; province and city come from the fields the
		// location callback filled in.
		String longitude = spStorage.getLONGITUDE();
		String latitude = spStorage.getLATITUDE();
		String province = loginProvince, city = loginCity;
		AppOkHttpInterface service = new AppOkHttpInterface();
		service.loginThisApp(id, pwd, longitude, latitude, province, city,
				APP.pushRegId, new LoadingResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						final Message message = Message.obtain();
						// The old user info is cleared first, and then saveUserData writes the new
						// data.
						if (response.optInt("code") == 200) {
							JSONObject data = response.optJSONObject("data");
							spStorage.clearUserInfo();
							Editor editor = accountPrefs.edit();
							editor.putString("id", id); //存储账号信息
							editor.putString("pwd", pwd); //存储密码信息
							editor.commit();
							appUtils.saveUserData(data);
							// If a base province is stored and the server's value differs, the
							// server's value goes to APP.defaultLabel and the stored one is kept.
							// If none is stored, the server's value is stored.
							if (!AppUtils.isNullThis(baseStorage.getBasePro())) {
								if (!baseStorage.getBasePro().equals(
										data.optString("province"))) {
									APP.defaultLabel = data
											.optString("province");
								}
							} else {
								baseStorage.setBasePro(data
										.optString("province"));
							}
							// Routing: an unfinished registration questionnaire goes to
							// Activity_RegistQuestion with the user id. Otherwise needPK picks
							// Activity_FiveUser, and failing that Activity_Home opens.
							if (!data.optBoolean("regQAFinished")) {
								Intent intent = new Intent(
										Activity_Login.this,
										Activity_RegistQuestion.class);
								intent.putExtra("user_name",
										data.optString("id"));
								startActivity(intent);
							} else {
								if (data.optBoolean("needPK")) {
									Intent intent = new Intent(
											Activity_Login.this,
											Activity_FiveUser.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											Activity_Login.this,
											Activity_Home.class);
									startActivity(intent);
								}
							}
						} else {
							message.what = 102;
						}
						// On success message.what stays 0, which LoginHandler ignores; only 102
						// brings the failure toast.
						new LoginHandler().sendMessage(message);
					}
				});
	}

	// -----------------------------------------定位服务↓--------------------

	/**
	 * 开始定位及服务
	 */
	private void startLocation() {
		locationClient = new AMapLocationClient(
				this);
		locationOption = new AMapLocationClientOption();
		locationClient.setLocationListener(new LocationCallback());
		// 设置定位模式为高精度模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位间隔,单位毫秒
		locationOption.setInterval(2000L);
		// Address details have to be requested, because the callback reads province, city and
		// district.
		locationOption.setNeedAddress(true);
		// 设置参数
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client created in onCreate.
		locationClient.onDestroy();
	}

	class LocationCallback implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				// Error code 0 means a valid fix; any other code is only logged.
				if (loc.getErrorCode() == 0) {
					loc.getLocationType();
					double latitude = loc.getLatitude();
					double longitude = loc.getLongitude();
					float accuracy = loc.getAccuracy();
					@SuppressLint("SimpleDateFormat")
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String t = format.format(new Date(loc.getTime()));
					loc.getAddress();
					loc.getCountry();
					String province = loc.getProvince();
					String city = loc.getCity();
					String area = loc.getDistrict();
					// Same base-province rule as after login: a differing province goes to
					// APP.defaultLabel, and an empty store takes the new one.
					if (!AppUtils.isNullThis(baseStorage.getBasePro())) {
						if (!baseStorage.getBasePro().equals(province)) {
							APP.defaultLabel = province;
						}
					} else {
						baseStorage.setBasePro(province);
					}
					spStorage.setLONGITUDE(String.valueOf(loc.getLongitude()));
					spStorage.setLATITUDE(String.valueOf(loc.getLatitude()));
					// Matching uses contains. The first province whose name appears in the
					// reported string wins, then the same test runs for the city within that
					// province and for the district within that city, and each loop breaks at its
					// first match. If no city matches, loginCity keeps its previous value.
					for (Province provinceEntry : BaseAreaManager.getBaseArea(Activity_Login.this).provinces) {
						if (province.contains(provinceEntry.name)) {
							APP.appKey = provinceEntry.name;
							loginProvince = provinceEntry.name;
							spStorage.setProvinceName(provinceEntry.name);
							for (City cityEntry : provinceEntry.cityList) {
								if (city.contains(cityEntry.name)) {
									loginCity = cityEntry.name;
									spStorage.setCityName(cityEntry.name);
									for (Area areaEntry : cityEntry.areaList) {
										if (area.contains(areaEntry.name)) {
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
					// 显示错误信息
					 Log.e("AmapError", "location Error, ErrCode:"
					 + loc.getErrorCode() + ", errInfo:"
					 + loc.getErrorInfo());
				}
			}
		}

	}

	// -----------------------------------------定位服务↑---------------------

	// -----------------------------------------消息接收↓
	class LoginHandler extends Handler {
		/**
		 * Code 102 shows the failure toast and 11 empties the password field; other codes do
		 * nothing.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102:
				AppUtils.toastMsg(Activity_Login.this, "登录失败");
				break;
			case 11:
				pwdInput.setText("");
				break;
			default:
				break;
			}
		}
	}
}
