/*
 * Hosts a FateTabFragment in the fragment_phone container, reusing the instance the fragment
 * manager restores when one exists. Activity results are passed on to that fragment. Each resume
 * sends a show_bottom_question broadcast. The back key is consumed and instead opens a centered
 * confirmation dialog: confirming sends the user to the home screen without finishing this
 * activity, and cancelling just closes the dialog. The exitDialog field holds the latest dialog,
 * and the button listeners act through it.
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
import tcyl.com.citychatapp.fragment.FateTabFragment;

/**
 * function: 展示 显示脱单使用的标签
 */
public class Activity_TabLove extends BaseActivity {
	private Dialog exitDialog;
	/**
	 * Set in onCreate, either from the restored fragment or as a new one, so onActivityResult can
	 * always forward to it.
	 */
	private FateTabFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_all_base);
		// 恢复时沿用系统重建的Fragment
		fragment = (FateTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_phone);
		// After recreation the fragment manager re-attaches the saved fragment to the container. A
		// new fragment is created and added only when none is found, which keeps the container to
		// one FateTabFragment.
		if (fragment == null) {
			fragment= new FateTabFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_phone,fragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes and data are passed through unchanged, so the fragment handles results of
		// activities it started.
		fragment.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通知底部导航栏可以显示了
		Intent intent = new Intent();
		intent.setAction("show_bottom_question");
		// This is sent on every resume, so receivers of this action react each time this tab
		// returns to the foreground.
		sendBroadcast(intent);
	}


	//用于屏蔽Activity的返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			// true marks the back press as handled, so the default finish behaviour is skipped.
			flag = true;
		} else {
			// Keys other than back keep their default handling.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

	/**
	 * 显示退出确认对话框
	 */
	private void showExitDialog(){
		// Each back press builds a new Dialog and replaces this reference. The listeners later
		// dismiss whatever dialog the field holds.
		exitDialog = new Dialog(this);
		/* 请求无标题栏 */
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.exit_layout_dialog, null);
		bindDialogButtons(view);
		// requestWindowFeature must precede this call, because features cannot be requested once
		// content is set.
		exitDialog.setContentView(view);
		Window windowContinue = exitDialog.getWindow();
		WindowManager.LayoutParams paramsWindow = windowContinue.getAttributes();
		windowContinue.setGravity(Gravity.CENTER);
		// The display width in pixels minus 200. For example, 720 pixels gives a 520-pixel dialog,
		// with 100 pixels free on each side when centered.
		paramsWindow.width = getWindowManager().getDefaultDisplay().getWidth() - 200;
		paramsWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowContinue.setBackgroundDrawableResource(R.color.tr);
		// The changed attributes apply only after they are written back to the window.
		windowContinue.setAttributes(paramsWindow);
        // Touching outside the dialog closes it, like the cancel button.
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
                // Guards against a dialog that is null or already dismissed.
                if (exitDialog!=null&&exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
                // 进入系统的HOME界面
                Intent intent_home = new Intent(Intent.ACTION_MAIN);
                intent_home.addCategory(Intent.CATEGORY_HOME);
                // The activity is not finished here, so it stays in its task behind the home
                // screen.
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
