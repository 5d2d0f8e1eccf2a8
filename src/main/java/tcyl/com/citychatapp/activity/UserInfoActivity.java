/*
 * Shows the account id from SPStorage and the "pwd" value from the "qy" shared preferences. A long
 * press on spice_tv_for_egg opens a centred dialog listing channel, package name, version name and
 * code, push registration id and release time. The left title button finishes the screen, and the
 * password row opens AccountManageActivity.
 */
package tcyl.com.citychatapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.AppInfo;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

public class UserInfoActivity extends BaseTitleActivity implements View.OnClickListener {
    private SPStorage storage;
    private SharedPreferences prefs;

    private TextView eggTextView;
    private Dialog eggDialog;
    private TextView closeButton;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_user_info);

        storage = new SPStorage(this);
        // prefs is null on a fresh create, so it is always loaded here.
        if(prefs==null)
            prefs = getSharedPreferences("qy", MODE_PRIVATE);

        setTitleText("用户信息");
        setLeftBackground(R.drawable.btn_back_selector);

        setLeftClickListener(this);

        findViewById(R.id.ll_password).setOnClickListener(this);

        TextView accountTextView = (TextView) findViewById(R.id.tv_accout);//账号

        TextView passwordTextView = (TextView) findViewById(R.id.tv_password);//密码

        accountTextView.setText(storage.getId());
        // Defaults to an empty string; when nothing is stored, the view keeps its layout text.
        String password = prefs.getString("pwd", "");
        if(!AppUtils.isNullThis(password))
            passwordTextView.setText(password);

        eggTextView = (TextView) findViewById(R.id.spice_tv_for_egg);
        eggTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A new dialog is built on each long press, and eggDialog always points to the
                // latest one, which the close button dismisses.
                eggDialog = new Dialog(UserInfoActivity.this);
                eggDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.egg_dialog, null);

                eggDialog.setContentView(view);
                // Fills the dialog's text and wires its close button before the window is sized
                // and shown.
                bindEggDialog(view);

                eggDialog.setContentView(view);
                Window dialogWindow = eggDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                // Width is the display width minus 50 px, for example 1080 gives 1030; height
                // wraps the content.
                lp.width = getWindowManager().getDefaultDisplay().getWidth() - 50; // 宽度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                dialogWindow.setBackgroundDrawableResource(R.color.tr);
                dialogWindow.setAttributes(lp);
                eggDialog.setCanceledOnTouchOutside(true);
                eggDialog.show();
                // Returning false leaves the long press unconsumed, so a normal click can still
                // fire when the finger lifts.
                return false;
            }
        });
    }


    private void bindEggDialog(View view) {
        closeButton = (TextView) view.findViewById(R.id.egg_arage);//取消按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only when the dialog is showing.
                if (eggDialog.isShowing())
                    eggDialog.dismiss();
            }
        });
        contentText = (TextView) view.findViewById(R.id.egg_content);
        // AppInfo.init runs before the getInstace reads below, which take their values from it.
        AppInfo.init(this);
        // Builds one "label:value" line per item, each ending in a newline.
        String str = "渠道:" + storage.getFromChanelId()+"\n" +
                "包名:" + AppInfo.getInstace().getPackageName() +"\n" +
                "版本名:"+ AppInfo.getInstace().getVersionName()+"\n"+
                "版本号:"+AppInfo.getInstace().getVersionCode()+"\n"+
                "MI ID:"+APP.pushRegId+"\n" +
                "PATH:http://service.example\n" +
                "发布时间:"+ APP.appTimes+"\n";
        contentText.setText(str);
    }

    // ##################################  布局点击 ####################################
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:    //返回
                finish();
                break;

            case R.id.ll_password:
                // Opens account management; this screen stays on the back stack.
                this.startActivity(new Intent(this, AccountManageActivity.class));
                break;
        }
    }
}
