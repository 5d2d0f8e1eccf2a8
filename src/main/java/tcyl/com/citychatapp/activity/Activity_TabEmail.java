/*
 * Hosts the mail tab's fragment and passes activity results on to it. It sends one broadcast when
 * created and another each time it resumes, for receivers registered on those action names. The
 * back key never leaves the screen directly. Instead it opens a confirmation dialog, whose confirm
 * button sends the user to the home screen and leaves this task in the background.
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
import tcyl.com.citychatapp.fragment.EmailTabFragment;

public class Activity_TabEmail extends BaseActivity {

    private EmailTabFragment emailFragment;
    private Dialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent before the layout is set, once per creation, with no extras.
        Intent intent = new Intent();
        intent.setAction("show_bottom_question");
        sendBroadcast(intent);

        setContentView(R.layout.fragment_all_base);

        // 恢复时沿用系统重建的Fragment
        emailFragment = (EmailTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_phone);
        if (emailFragment == null) {
            emailFragment = new EmailTabFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_phone, emailFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the fragment unchanged. emailFragment is assigned in onCreate,
        // before any result can arrive.
        emailFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Broadcast on every resume, including the first one right after onCreate.
        Intent intent = new Intent();
        intent.setAction("hidden_bottom_view");
        sendBroadcast(intent);
    }


    /**
     * Back is consumed and opens the dialog; every other key keeps the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    /**
     * Builds a centered dialog that is 200 px narrower than the display and as tall as its
     * content. Each back press builds a new one and stores it in exitDialog.
     */
    private void showExitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View diaLayout = LayoutInflater.from(this).inflate(R.layout.exit_layout_dialog, null);
        bindExitDialogButtons(diaLayout);
        exitDialog.setContentView(diaLayout);
        Window dialogWindow = exitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 200;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setBackgroundDrawableResource(R.color.tr);
        dialogWindow.setAttributes(lp);
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show();
    }

    private void bindExitDialogButtons(View view) {
        Button btSure = (Button) view.findViewById(R.id.exit_dialog_sure);
        Button btCannel = (Button) view.findViewById(R.id.exit_dialog_canle);

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                // Starting the home launcher in a new task moves this app to the background
                // without finishing the activity, so returning resumes it as it was.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(home);
            }
        });

        btCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
    }

}
