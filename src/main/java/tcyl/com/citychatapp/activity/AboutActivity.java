/*
 * Shows the about screen: a title bar whose left button closes the activity, the app version name
 * from AppInfo, and two rows that each open PayHomeActivity on a fixed web page. This activity is
 * the single click listener for the back button and both rows, and tells them apart by view id.
 */
package tcyl.com.citychatapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.AppInfo;

public class AboutActivity extends BaseTitleActivity implements OnClickListener{

	private TextView tv_version;

	/** 安全中心 **/
	public final String safetyUrl = "http://webkitui.safety.example/(YOUR_APP_ID)/safety.jwml";
	/*** 帮助答疑 */
	public final String helpUrl = "http://ap.help.example/wap/about/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleText("关于我们");
		setLeftBackground(R.drawable.btn_back_selector);
		setLeftClickListener(this);
		
		findViewById(R.id.about_safe_layout).setOnClickListener(this);
		findViewById(R.id.about_help_layout).setOnClickListener(this);

		tv_version = (TextView) findViewById(R.id.about_version);


		// Puts "Veb " before the version name, so a version name of 2.1 is shown as "Veb 2.1".
		String Version = "Veb " + AppInfo.getInstace().getVersionName();
		tv_version.setText(Version);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
			
		case R.id.about_safe_layout:
			startWebPage(safetyUrl, "安全中心");
			break;
		case R.id.about_help_layout:
			startWebPage(helpUrl, "帮助答疑");
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the page address and title as the extras "extra_url" and "extra_title", the same keys
	 * AboutMySettingActivity uses for PayHomeActivity, under request code 1020.
	 */
	private void startWebPage(String url, String title) {
		Intent intent = new Intent(this, PayHomeActivity.class);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_title", title);
		startActivityForResult(intent, 1020);
	}
}
