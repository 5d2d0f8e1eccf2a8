/*
 * Password-change screen: it fills in the current password from the "qy" preferences under "pwd",
 * checks that both fields are non-empty, and sends the old and new values to "/user/changePwd".
 * Only a reply whose code is 200 stores the new password back under "pwd", clears both fields and
 * closes the screen.
 */
package tcyl.com.citychatapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

public class AccountManageActivity extends BaseTitleActivity implements OnClickListener{

	private EditText oldPass;
	private EditText newPass;
	private SPStorage storage;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		storage = new SPStorage(this);
		setTitleText("修改密码");
		setLeftBackground(R.drawable.btn_back_selector);
		setLeftClickListener(this);
		if(sp == null){
			sp = getSharedPreferences("qy", MODE_PRIVATE);
		}
		oldPass = (EditText) findViewById(R.id.account_manage_current_password);
		newPass = (EditText) findViewById(R.id.account_manage_confirm_password);
		findViewById(R.id.account_manage_btn_submit).setOnClickListener(this);
		// The empty default means a password that was never saved leaves the field blank for the
		// user to fill in.
		String pass = sp.getString("pwd", "");
		if(!AppUtils.isNullThis(pass)){
			oldPass.setText(pass);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.account_manage_btn_submit:
			String oldString = oldPass.getText().toString();
			String newString = newPass.getText().toString();
			// The original password is checked first, so when both fields are empty only its
			// prompt is shown.
			if(AppUtils.isNullThis(oldString)){
				AppUtils.toastMsg(this, "请输入原始密码");
				return;
			}else if(AppUtils.isNullThis(newString)){
				AppUtils.toastMsg(this, "请输入新密码密码");
				return;
			}
			submitPwd(oldString, newString);
			break;
		default:
			break;
		}
	}

	private void submitPwd(String oldString, final String newString) {
		new AppOkHttpInterface().editMyPWD(oldString, newString, "/user/changePwd", new LoadingResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// For any other code, the fields and the stored password stay unchanged, and
				// nothing is shown beyond what the base handler does; on success the server's
				// "desc" text is the toast.
				if(response.optInt("code") == 200){
					AppUtils.toastMsg(AccountManageActivity.this, response.optString("desc"));
					SharedPreferences.Editor editor = sp.edit();
					// newString is final so this callback can read it; commit writes
					// synchronously, so the preference is saved before finish runs.
					editor.putString("pwd", newString);
					editor.commit();
					oldPass.setText("");
					newPass.setText("");
					finish();
				}
			}
		});
	}
	
}
