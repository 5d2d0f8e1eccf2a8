/*
 * Hosts the NearTabFragment for the nearby tab in the fragment_phone container, reusing a fragment
 * the fragment manager has restored when one exists. Activity results are forwarded to that
 * fragment, and each resume sends a show_bottom_question broadcast. Back presses never leave the
 * activity directly. They open a centered confirmation dialog where confirming starts the home
 * screen and cancelling closes the dialog. exitDialog always refers to the dialog built last, and
 * both button listeners work through it.
 */
package tcyl.com.citychatapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.fragment.NearTabFragment;

/**
 * function: 显示附近的标签
 */
public class Activity_TabNear extends BaseActivity {
    private Dialog exitDialog;
    /**
     * Filled in onCreate from the restored fragment or a new one, so the forwarding in
     * onActivityResult has a target.
     */
    private NearTabFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_all_base);
        // 恢复时沿用系统重建的Fragment
        fragment = (NearTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_phone);
        // On recreation the saved fragment is already back in the container. A new one is added
        // only when the lookup returns null, so only one NearTabFragment occupies it.
        if (fragment == null) {
            fragment= new NearTabFragment();
            // The transaction is committed asynchronously and runs after onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_phone,fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将结果传递给子Fragment
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 通知底部导航栏可以显示了
        Intent intent = new Intent();
        intent.setAction("show_bottom_question");
        // This is sent on every resume, so receivers of this action run each time the tab becomes
        // visible again.
        sendBroadcast(intent);
    }


    //用于屏蔽Activity的返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            // Returning true swallows the back press, so the activity is not finished by default
            // handling.
            flag = true;
        } else {
            // Keys other than back are handled as usual.
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;

    }

    /**
     * 显示退出确认对话框
     */
    private void showExitDialog(){
        // Each call builds a new Dialog and overwrites this field. The listeners dismiss whichever
        // dialog the field references when clicked.
        exitDialog = new Dialog(this);
        /* 请求无标题栏 */
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.exit_layout_dialog, null);
		bindDialogButtons(view);
		// Follows requestWindowFeature, because window features must be requested before content
		// exists.
		exitDialog.setContentView(view);
		Window windowContinue = exitDialog.getWindow();
		WindowManager.LayoutParams paramsWindow = windowContinue.getAttributes();
		windowContinue.setGravity(Gravity.CENTER);
		// The display width in pixels minus 200. For example, 1440 pixels gives a 1240-pixel
		// dialog, with 100 pixels left on each side once centered.
		paramsWindow.width = getWindowManager().getDefaultDisplay().getWidth() - 200;
		paramsWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowContinue.setBackgroundDrawableResource(R.color.tr);
		// The edited attributes apply only when set back on the window.
		windowContinue.setAttributes(paramsWindow);
        // An outside tap closes the dialog the same way cancel does.
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show();
    }

    /**
     * 绑定按钮
     * @param v
     */
    private void bindDialogButtons(View v){
        Button btnSure = (Button)v.findViewById(R.id.exit_dialog_sure); //退出
        Button btnCancle = (Button)v.findViewById(R.id.exit_dialog_canle); //取消
        //monitor the click events
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the dismiss when the dialog is null or already closed.
                if (exitDialog!=null&&exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
                // 进入系统的HOME界面
                Intent intent_home = new Intent(Intent.ACTION_MAIN);
                intent_home.addCategory(Intent.CATEGORY_HOME);
                // This activity is left running, not finished, so it stays in its task behind the
                // home screen.
                intent_home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent_home);
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog!=null&&exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
            }
        });
    }
}
