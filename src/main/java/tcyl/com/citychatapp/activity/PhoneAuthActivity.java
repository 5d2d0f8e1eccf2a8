/*
 * Phone verification screen: the user types a number, requests an SMS code, then submits the code
 * to bind the number. requestAuthCode posts to /user/getSmsCode, and on code 200 sets codeSent,
 * which blocks another request for 60 seconds until a Timer clears it. Submit becomes enabled once
 * the code field holds at least four characters. bindPhone posts to /user/bindPhoneNum, and on
 * code 200 saves the number in SPStorage, shows it, returns RESULT_OK and finishes. A number saved
 * earlier is shown when the screen opens.
 */
package tcyl.com.citychatapp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 手机认证页面
 */

public class PhoneAuthActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Last number read from the field; the bind success handler saves and shows this field, not a
     * value passed to it.
     */
    private String phone;
    private EditText codeEdit;
    private EditText phoneEdit;
    private Button sendCodeButton;
    private Button submitButton;
    private TextView mobileText;
    /**
     * True for 60 seconds after a successful code request; while it is set, the send button only
     * shows a toast.
     */
    private boolean codeSent = false;
    private SPStorage storage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_auth_layout);
        storage = new SPStorage(this);
        setLeftBackground(R.drawable.btn_back_selector);
        setLeftClickListener(this);

        setTitleText("手机认证");

        phoneEdit = (EditText) findViewById(R.id.phone_number_edittext);
        mobileText = (TextView) findViewById(R.id.authed_information);
        codeEdit = (EditText) findViewById(R.id.security_id_edittext);
        sendCodeButton = (Button) findViewById(R.id.security_button);
        submitButton = (Button) findViewById(R.id.submit_button);

        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        mobileText.setOnClickListener(this);

        // Shows the previously bound number only when storage holds a non-empty value.
        String mobile_number = storage.getMOBILE();
        if(!AppUtils.isNullThis(mobile_number)){
            mobileText.setText("手机号码："+mobile_number);
        }
        codeEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only with four or more characters, for example "123" disabled
                // and "1234" enabled.
                int length = codeEdit.getText().length();
                submitButton.setEnabled(length>=4);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:    //返回
                this.finish();
                break;
            case R.id.security_button:
                if(codeSent)
                  AppUtils.toastMsg(this,"一分钟只能发一次验证码");
                else{
                    phone = phoneEdit.getText().toString();
                    // Only the length is checked: any 11-character text passes, and 10 or 12
                    // characters are rejected.
                    if(AppUtils.isNullThis(phone)||phone.length()!=11)
                        AppUtils.toastMsg(this,"请输入正确的手机号码！");
                    else  //判断是否是手机号码
                        requestAuthCode(phone);
                }
                break;
            case R.id.submit_button:
                // Reads the field again, so the number bound is whatever is typed at submit time,
                // even if it differs from the one the code was sent to.
                phone = phoneEdit.getText().toString();
                if(AppUtils.isNullThis(phone)){
                    AppUtils.toastMsg(this,"请输入您的手机号码！");
                    break;
                }
                String code = codeEdit.getText().toString();
                boolean isCodeEmpty = AppUtils.isNullThis(code);
                boolean isPhoneEmpty = AppUtils.isNullThis(phoneEdit.getText().toString());
                // An empty code stops here with no message.
                if(isCodeEmpty||isPhoneEmpty){
                    break;
                }
                bindPhone(code);
                break;
        }
    }

    private void bindPhone(String code) {
        AppOkHttpInterface okHttpInterface = new AppOkHttpInterface();
        okHttpInterface.binderMyPhone(phone, code, "/user/bindPhoneNum", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a response code of 200 changes anything; other codes leave the screen as it
                // is.
                int code = response.optInt("code");
                if(code==200){
                    codeEdit.setText("");
                    storage.setMOBILE(phone);
                    mobileText.setText("手机号码："+phone);

                    AppUtils.toastMsg(PhoneAuthActivity.this,"认证成功！");

                    // RESULT_OK tells the caller the binding succeeded before the screen closes.
                    PhoneAuthActivity.this.setResult(RESULT_OK);
                    PhoneAuthActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void requestAuthCode(String phoneNumber) {
        // The app name is sent along with the number in the SMS code request.
        String appName = getResources().getString(R.string.app_name);
        AppOkHttpInterface okHttpInterface = new AppOkHttpInterface();
        okHttpInterface.getAuthCode(phoneNumber, appName, "/user/getSmsCode", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int code = response.optInt("code");
                if(code==200){
                    codeSent = true;

                    // The Timer runs on its own thread: after 60*1000 = 60000 ms it clears
                    // codeSent, then cancels itself so the timer thread ends after that single
                    // run.
                    Timer t=new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            codeSent=false;
                            t.cancel();
                        }
                    },60*1000);

                    AppUtils.toastMsg(PhoneAuthActivity.this,"验证码下发成，请注意查收短信！");
                }else{
                    //获取失败
                    AppUtils.toastMsg(PhoneAuthActivity.this,"获取失败，请稍后在试！");
                }
            }
        });
    }
}
