/*
 * Shows one private-message conversation: the PrivateEmailEntity in the "email" extra supplies the
 * title and the session id, loadChatDetail fetches the history, and the reply area is shown or
 * hidden from the stored monthly flag and the session's intercept flag. Network callbacks do not
 * touch views; each one builds a Message with a numeric what code and posts it to a new
 * ChatHandler, whose switch updates the list, the input area, toasts and dialogs. Tapping the
 * reback button reports the intercept and then opens either the three-days offer or the pay
 * dialog. The pay paths open PayHomeActivity with a URL carrying stored user fields, and a
 * ShowInputReceiver reveals the input bar on a "show_input" broadcast.
 */
package tcyl.com.citychatapp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.ChatMessageAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.HeardNewChatMainEntity;
import tcyl.com.citychatapp.entity.NewChatMianEntity;
import tcyl.com.citychatapp.entity.PrivateEmailEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.LoadingDialog;

public class Activity_ChatMain extends BaseActivity{

	/**
	 * Supplies the user id, token, sex, login days and channel used in requests and pay URLs, plus
	 * the three-days and monthly flags that decide which dialog and which bottom layout appear.
	 */
	private SPStorage storage;


	/**
	 * initViews, loadChatDetail and sendTextMessage all read it without a null check, so the
	 * activity expects the "email" extra to be present.
	 */
	private PrivateEmailEntity email;
	private ImageButton backButton;
	private Button rebackButton;
	private RelativeLayout inputLayout;
	private RelativeLayout bottomLayout;
	private Button voiceButton;
	private Button faceButton;
	private Button keyboardButton;
	private EditText inputEdit;
	private TextView sendButton;
	private ListView chatList;
	/**
	 * Assigned only by loadChatDetail; sendTextMessage appends sent messages to its message list,
	 * which the adapter renders.
	 */
	private HeardNewChatMainEntity chatData;
	private ChatMessageAdapter adapter;
	private Dialog payDialog;
	
	/**
	 * getPromoUrl and getTwoYuanPayUrl append buildQueryString only while the field has no "?", so
	 * the query is added once. monthPromoUrl already holds a query, so its suffix starts with "&".
	 */
	private String promoUrl = "http://promo.example/v2/promo.html";
	private String monthPromoUrl = "http://promo.example/v2/promo.off.html?type=month_time";
	private String twoYuanPromoUrl = "http://promo.example/v2/promo2yuan.html";



	private Dialog successDialog;

	private LoadingDialog loadingDialog;


	/**
	 * Kept in a field so the dialog's own buttons can dismiss it.
	 */
	private Dialog threeDaysDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		// storage must exist before loadChatDetail and the listeners read the token and flags.
		storage = new SPStorage(this);
		loadingDialog=new LoadingDialog(this);
		if(this.getIntent().getSerializableExtra("email")!=null){
			email = (PrivateEmailEntity) this.getIntent().getSerializableExtra("email");
		}

		// Views are bound before listeners are attached and before the load, because the 4208
		// handler case uses chatList and the bottom layouts.
		initViews();
		initListeners();
		loadChatDetail();

	}



	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.public_title_back);
		backButton.setVisibility(View.VISIBLE);

		TextView titleTextView = (TextView) this
				.findViewById(R.id.public_title_content);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(email.getNickName());
		chatList = (ListView) findViewById(R.id.chat_xlv);
		rebackButton = (Button) findViewById(R.id.chat_btn_reback);
		bottomLayout = (RelativeLayout) findViewById(R.id.chat_bot_rl);
		inputLayout = (RelativeLayout) findViewById(R.id.chat_bot_input_rl);
		voiceButton = (Button) findViewById(R.id.chat_btn_voice);
		faceButton = (Button) findViewById(R.id.chat_btn_face);
		keyboardButton = (Button) findViewById(R.id.chat_btn_keybord);
		inputEdit = (EditText) findViewById(R.id.chat_btn_et);
		sendButton = (TextView) findViewById(R.id.chat_btn_send);
		
	}



	private void initListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// adapter stays null until the first successful load creates it; releasePlayer is
				// called before leaving so its player does not outlive the screen.
				if(adapter!=null){
					adapter.releasePlayer();
				}
				Intent intent = new Intent();
				// The caller gets RESULT_OK with "re" set to "1"; the back key sends the same
				// result.
				intent.putExtra("re", "1");
				setResult(RESULT_OK, intent);
				Activity_ChatMain.this.finish();
			}
		});

		rebackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The intercept is reported on every tap, before either dialog is chosen.
				reportPayIntercept();

				// The flag is cleared after a successful three-days payment, so later taps show
				// the regular pay dialog.
				if (storage.getThreeDays()) {

					showThreeDaysDialog();



				} else {
					showPayDialog();
				}


			}
		});
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String content = inputEdit.getText().toString();
				// Only an empty string is rejected; text made only of spaces is still sent.
				if (content.isEmpty()) {
					AppUtils.toastMsg(Activity_ChatMain.this, "消息不能为空");
					return;
				}
				sendTextMessage(content);

			}
		});


	}

	private void showThreeDaysDialog() {
		threeDaysDialog = new Dialog(Activity_ChatMain.this);
		threeDaysDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(Activity_ChatMain.this).inflate(
				R.layout.three_days_dialog_view, null);

		setupThreeDaysDialog(dialogView);

		threeDaysDialog.setContentView(dialogView);
		Window dialogWindow = threeDaysDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		Display display = getWindowManager().getDefaultDisplay();
		// The dialog is 200 px narrower than the screen; on a 1080 px wide display it is 880 px
		// wide. The pay and success dialogs use the same sizing.
		lp.width = display.getWidth() - 200;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialogWindow.setBackgroundDrawableResource(R.color.tr);
		dialogWindow.setAttributes(lp);
		threeDaysDialog.setCanceledOnTouchOutside(true);
		threeDaysDialog.show();
	}

	private void setupThreeDaysDialog(View dialogView) {
		Button submitButton = (Button) dialogView
				.findViewById(R.id.three_day_dialog_subit);
		Button cancleButton = (Button) dialogView
				.findViewById(R.id.three_day_dialog_cancle);

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The offer dialog is closed before the request starts, so the loading dialog is
				// not shown behind it.
				if (threeDaysDialog != null && threeDaysDialog.isShowing()) {
					threeDaysDialog.dismiss();
				}

				payThreeDays();
			}
		});

		cancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (threeDaysDialog != null && threeDaysDialog.isShowing()) {
					threeDaysDialog.dismiss();
				}
			}
		});
	}

	private void payThreeDays() {


		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		AppOkHttpInterface interface1 = new AppOkHttpInterface();

		// A stored sex of "0" is sent as "1" and any other value as "2"; the URL builders use the
		// same mapping.
		String sex = "";
		String string  = storage.getSEX();
		if (string.equals("0")){
			sex = "1";
		}else {
			sex = "2";
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("days_login",storage.getLoginDays());
			obj.put("channel_bm",storage.getFromChanelId());
			obj.put("sex",sex);
			obj.put("user_bm",storage.getId());


			interface1.payThreeDays(obj.toString(), new LoadingResponseHandler(Activity_ChatMain.this) {


				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Message msg = Message.obtain();

					// A success needs both the outer code 200 and an inner result code of 0. That
					// posts 802 and clears the three-days flag. A nonzero inner code posts 801
					// with the server's msg, and any other outer code posts 801 with a fixed text.
					if (response.optInt("code") == 200) {
						if(response.optJSONObject("result").optInt("code") == 0){
							storage.setThreeDays(false);
							msg.what = 802;
						}else{
							msg.what = 801;
							msg.obj = response.optJSONObject("result").optString("msg");
						}

					} else {
						msg.what = 801 ;
						msg.obj = "支付失败，请稍后再试";
					}
					new ChatHandler().sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void showPayDialog() {
		payDialog = new Dialog(Activity_ChatMain.this);
		payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(Activity_ChatMain.this).inflate(
				R.layout.pay_dialog_view, null);
		setupPayDialog(dialogView);

		payDialog.setContentView(dialogView);
		Window dialogWindow = payDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = (display.getWidth() - 200); // 设置宽度
		lp.height = LayoutParams.WRAP_CONTENT;
		dialogWindow.setBackgroundDrawableResource(R.color.tr);

		dialogWindow.setAttributes(lp);
		payDialog.setCanceledOnTouchOutside(true);
		payDialog.show();
	}

	private void setupPayDialog(View dialogView) {

		// Only the two-yuan button is checked; any other selection, including none, opens the
		// general promo URL.
		final RadioButton twoYuanRadio = (RadioButton) dialogView.findViewById(R.id.two_yuan);
		RadioButton ninethRadio = (RadioButton)dialogView.findViewById(R.id.ninth_day);
		@SuppressWarnings("unused")
		RadioButton monthRadio = (RadioButton)dialogView.findViewById(R.id.amouth_day);

		Button submitButton = (Button) dialogView
				.findViewById(R.id.pay_dialog_subit);
		Button cancleButton = (Button) dialogView
				.findViewById(R.id.pay_dialog_cancle);
		
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Activity_ChatMain.this, PayHomeActivity.class);

				// The URL getters may append the user query to their fields before the value is
				// put in the intent.
				if (twoYuanRadio.isChecked()) {
					intent.putExtra("url", getTwoYuanPayUrl());
				} else {
					intent.putExtra("url", getPromoUrl());
				}
				
				startActivity(intent);
			}
		});
		
		cancleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (payDialog != null && payDialog.isShowing()) {
					payDialog.dismiss();
				}
				
			}
		});
		

	}
	
	private void sendTextMessage(final String text) {

		new AppOkHttpInterface().sendMsgService(text, email.getId(), storage.getTOKEN(),
				"/msg/sendMsg", new LoadingResponseHandler(Activity_ChatMain.this) {

					@Override
 					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
 			
						super.onSuccess(statusCode, headers, response);
						Message msg = Message.obtain();
						// On code 200 the sent text is added to the local list as an OWN TEXT
						// message stamped with the current time, instead of reloading the session.
						// This relies on chatData having been loaded already.
						if (response.optInt("code") == 200) {
							NewChatMianEntity chatMianEntity = new NewChatMianEntity();
							chatMianEntity.setSide("OWN");
							chatMianEntity.setType("TEXT");
							chatMianEntity.setContent(text);
							chatMianEntity.setTime(AppUtils.getNowTime());
							chatData.getMessage().add(chatMianEntity);
							msg.what = 301;
						} else {
							msg.what = 7246;
						}
						new ChatHandler().sendMessage(msg);
					}

				});

	}


	/**
	 * 加载聊天记录
	 */
	private void loadChatDetail() {
		new AppOkHttpInterface().getMsgDetail(email.getId(), storage.getTOKEN(),
				"/msg/getSessionDetails", new LoadingResponseHandler(
						Activity_ChatMain.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Message msg = Message.obtain();
						if (response.optInt("code") == 200) {

							JSONObject dataObj = response
									.optJSONObject("data");
							// The monthly flag is saved to storage, and the 4208 case reads it
							// back from there to choose the bottom layout.
							if (dataObj.optBoolean("baoyue")) {
								storage.setIsBaoyue(true);
							} else {
								storage.setIsBaoyue(false);
							}
							// The whole data object is mapped onto HeardNewChatMainEntity, which
							// holds both the message list and the intercept flag.
							Gson gson = new Gson();
							chatData = gson.fromJson(dataObj.toString(),
									HeardNewChatMainEntity.class);
							msg.what = 4208;
						} else {
							msg.what = 4209;
						}

						new ChatHandler().sendMessage(msg);

					}

				});

	}

	private void reportPayIntercept() {

		// Only the report is sent; the response is not used beyond the loading handler's default
		// handling.
		new AppOkHttpInterface().useTokenInterface(storage.getTOKEN(), "/statistics/payIntercept", new LoadingResponseHandler(Activity_ChatMain.this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode,headers,response);

			}
		});
	}


	/**
	 * Handles the codes posted by this activity: 1 reloads, 4208 and 4209 finish a load, 301 and
	 * 7246 finish a send, and 801 and 802 finish a three-days payment.
	 */
	class ChatHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				loadChatDetail();
				break;
			case 4209:
				AppUtils.toastMsg(Activity_ChatMain.this, "连接失败");
				break;
			case 4208:
				// The first load binds a new adapter; later loads only refresh it, because the
				// adapter was built around the chatData instance.
				if (adapter == null) {
					adapter = new ChatMessageAdapter(Activity_ChatMain.this,
							chatData);
					chatList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Scrolls to the newest message, the last index of the list.
				chatList.setSelection(chatData.getMessage().size() - 1);

				// A monthly user always gets the input bar and no reback button. Otherwise, an
				// intercepted session shows the bottom bar and reback button, and a session that
				// is not intercepted hides both.
				if (storage.getIsBaoyue()) {
					inputLayout.setVisibility(View.VISIBLE);
					rebackButton.setVisibility(View.GONE);
				} else {
					if (chatData.isIntercept()) {
						bottomLayout.setVisibility(View.VISIBLE);
						rebackButton.setVisibility(View.VISIBLE);
					} else {
						rebackButton.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
					}

				}
				break;
			case 7246:
				AppUtils.toastMsg(Activity_ChatMain.this, "回复失败");
				break;
			case 801:
				// Every path in payThreeDays that posts 801 also sets msg.obj, so it is not null
				// here.
				String errorHint = msg.obj.toString();
				AppUtils.toastMsg(Activity_ChatMain.this, errorHint);

				// A failed three-days payment shows the error and then sends the user to the
				// monthly pay page.
				Intent payIntent = new Intent(Activity_ChatMain.this, PayHomeActivity.class);
				payIntent.putExtra("url", getMonthPayUrl());
				payIntent.putExtra("extra_title", "写信包月");
				startActivity(payIntent);

				break;
			case 802:
				showSuccessDialog();
				break;

			case 301:
				inputEdit.setText("");

				// A user without the monthly plan loses the input bar after each reply and sees
				// the reback button again, so each further reply needs another grant or payment.
				if (storage.getIsBaoyue()) {
					inputLayout.setVisibility(View.VISIBLE);
				} else {
					inputLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					rebackButton.setVisibility(View.VISIBLE);
				}

				// adapter already exists here, because sending is only possible after a load has
				// shown the input bar.
				adapter.notifyDataSetChanged();
				chatList.setSelection(chatData.getMessage().size() - 1);

				break;


			default:
				break;
			}
		}
	}

	private void showSuccessDialog() {
		successDialog = new Dialog(Activity_ChatMain.this);
		successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(Activity_ChatMain.this).inflate(
				R.layout.show_succse_dialog, null);


		setupSuccessDialog(dialogView);

		successDialog.setContentView(dialogView);
		Window dialogWindow = successDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = (display.getWidth() - 200); // 设置宽度
		lp.height = LayoutParams.WRAP_CONTENT;
		dialogWindow.setBackgroundDrawableResource(R.color.tr);

		dialogWindow.setAttributes(lp);
		successDialog.setCanceledOnTouchOutside(true);
		successDialog.show();
	}

	private void setupSuccessDialog(View dialogView) {
		Button sureButton = (Button) dialogView
				.findViewById(R.id.show_succse_sure);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (successDialog != null && successDialog.isShowing()) {
					successDialog.dismiss();
				}
			}
		});
	}

	/**
	 * For example, a base URL without "?" becomes the base followed by
	 * "?user_bm=<id>&days_login=<n>&channel_bm=<c>&sex=1" for a stored sex of "0".
	 */
	public String getTwoYuanPayUrl() {
		if (!twoYuanPromoUrl.contains("?")) {
			twoYuanPromoUrl += buildQueryString();
		}
		return twoYuanPromoUrl;
	}

	private String getPromoUrl() {
		if (!promoUrl.contains("?")) {
			promoUrl += buildQueryString();
		}
		return promoUrl;
	}

	/**
	 * Uses the "&" form because the month URL already has a "?type=" parameter.
	 */
	private String getMonthPayUrl() {
		monthPromoUrl += buildParamSuffix("");

		return monthPromoUrl;
	}

	public String buildQueryString() {
		String queryString = "";

		try {
			// If any storage read throws, the empty string is returned and the URL is used without
			// user parameters.
			queryString = "?user_bm=" + storage.getId() + "&days_login=" + storage.getLoginDays()
					+ "&channel_bm=" + storage.getFromChanelId() + "&sex="
					+ (storage.getSEX().equals("0") ? "1" : "2");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return queryString;
	}

	public String buildParamSuffix(String v) {

		String queryString = "";

		try {
			// Same fields and sex mapping as buildQueryString, but it starts with "&" so it can be
			// appended to a URL that already has a query.
			queryString = "&user_bm=" + storage.getId() + "&days_login=" + storage.getLoginDays()
					+ "&channel_bm=" + storage.getFromChanelId() + "&sex="
					+ (storage.getSEX().equals("0") ? "1" : "2");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return queryString;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the title back button: it releases the player,
		// sets result "re" to "1" and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(adapter!=null){
				adapter.releasePlayer();
			}
			Intent intent = new Intent();
			intent.putExtra("re", "1");
			setResult(RESULT_OK, intent);
			Activity_ChatMain.this.finish();
		}

		return false;
	}


	private ShowInputReceiver receiver;

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on each resume; onStop unregisters it and clears the field.
		registerShowInputReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void registerShowInputReceiver() {
		receiver = new ShowInputReceiver();
		IntentFilter filter = new IntentFilter();
		// The priority only affects ordered broadcasts; it ranks this receiver ahead of
		// lower-priority ones.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("show_input");
		registerReceiver(receiver, filter);
	}

	class ShowInputReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Grants one reply by showing the input bar and hiding the reback button; the next
			// successful send (case 301) hides the input again unless the user has the monthly
			// plan.
			if (intent.getAction().equals("show_input")) {
				inputLayout.setVisibility(View.VISIBLE);
				rebackButton.setVisibility(View.GONE);
				AppUtils.toastMsg(Activity_ChatMain.this,"你获得了一次免费回复的机会");
			}
		}
	}
}
