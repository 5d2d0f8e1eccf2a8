/*
 * Settings menu whose rows each start another screen: user info, the safety-centre and help pages
 * in PayHomeActivity, Activity_Webview, AboutActivity, and a logout row that opens a confirmation
 * dialog. initView must run before initEvent, because the listeners are attached to the views it
 * looks up. The dialog is kept in exitDialog so that its buttons can dismiss it. One button
 * dismisses it and opens Activity_Login in a new task; the other only dismisses it.
 */
package tcyl.com.citychatapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tcyl.com.citychatapp.R;

public class AboutMySettingActivity extends BaseActivity{
	
	private TextView backImg;
	private TextView centerText;
	private TextView setUserInfo;
	private TextView setSelfInfo;
	private TextView setHelp;
	private TextView setUpdata;
	private TextView setAbout;
	private TextView setLogin;
	
	/** 安全中心 **/
	public static  String safetyUrl = "http://webkitui.safety.example/(YOUR_APP_ID)/safety.jwml";
	/*** 帮助答疑 */
	public static String helpUrl = "http://ap.help.example/wap/about/help.html";

	private Dialog exitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_my_setting);
		initView();
		initEvent();
	}
	private void initView() {
		backImg = (TextView) findViewById(R.id.tv_left);
		backImg.setBackgroundResource(R.drawable.back_pre);
		
		centerText = (TextView) findViewById(R.id.tv_middle);
		centerText.setText("设置");
		
		setUserInfo = (TextView) findViewById(R.id.setting_user_info);
		
		setSelfInfo = (TextView) findViewById(R.id.setting_salf);
		
		setHelp = (TextView) findViewById(R.id.setting_help);
		
		setUpdata = (TextView) findViewById(R.id.setting_updata);
		
		setAbout = (TextView) findViewById(R.id.setting_about);
		
		setLogin = (TextView) findViewById(R.id.setting_login);
	}
	
	private void initEvent() {
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setUserInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMySettingActivity.this, UserInfoActivity.class);
				startActivity(intent);
			}
		});
		
		// The row with id setting_salf opens the safety-centre page with the same extras and
		// request code 1020 as AboutActivity.startWebPage.
		setSelfInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMySettingActivity.this, PayHomeActivity.class);
				intent.putExtra("extra_url", safetyUrl);
				intent.putExtra("extra_title", "安全中心");
				startActivityForResult(intent, 1020);
			}
		});
		
		setHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMySettingActivity.this, PayHomeActivity.class);
				intent.putExtra("extra_url", helpUrl);
				intent.putExtra("extra_title", "帮助答疑");
				startActivityForResult(intent, 1020);
			}
		});
		
		setUpdata.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutMySettingActivity.this, Activity_Webview.class));
			}
		});
		
		setAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMySettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		
		setLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
	}

	/**
	 * 退出登录的Dialog
	 */
	private void showExitDialog() {
		// Each tap builds a new Dialog and stores it in exitDialog, replacing any earlier
		// reference, so the button handlers act on the latest dialog.
		exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View noNotifyLayout = LayoutInflater.from(this).inflate(R.layout.no_notifition_layout_dialog, null);
		bindExitView(noNotifyLayout);
		exitDialog.setContentView(noNotifyLayout);
		Window dialogWindow = exitDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Makes the dialog 200 pixels narrower than the display, so on a 1080-pixel-wide screen it
		// is 880 pixels wide; its height follows its content.
		lp.width = getWindowManager().getDefaultDisplay().getWidth() - 200;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setBackgroundDrawableResource(R.color.tr);
		dialogWindow.setAttributes(lp);
		exitDialog.setCanceledOnTouchOutside(true);
		exitDialog.show();
	}

	/**
	 * 为控件绑定事件
	 * 
	 * @param layout
	 */
	private void bindExitView(View layout) {
		// noBtn holds the view exit_dialog_sure and is the button that goes on to the login
		// screen; yesBtn holds exit_dialog_canle and only closes the dialog.
		Button noBtn = (Button) layout.findViewById(R.id.exit_dialog_sure);
		Button yesBtn = (Button) layout.findViewById(R.id.exit_dialog_canle);


		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null and isShowing check covers a dialog that is already closed before this
				// runs; dismissing happens first, so the dialog does not stay over the login
				// screen.
				if (exitDialog != null && exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
				Intent intent = new Intent(AboutMySettingActivity.this, Activity_Login.class);
				// FLAG_ACTIVITY_NEW_TASK on its own does not clear the back stack, and this
				// activity is not finished here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null && exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
			}
		});
	}
}
