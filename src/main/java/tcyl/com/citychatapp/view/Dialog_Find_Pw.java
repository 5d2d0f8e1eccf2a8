/*
 * Wraps a plain Dialog that uses the find_pw_dialog layout and two buttons, and shows it as soon
 * as the constructor runs. OK calls listener.onStart and cancel calls listener.onFinish, and
 * either button then dismisses. The Dialog is held in a static field, so each new instance
 * replaces the one other code can reach.
 */
package tcyl.com.citychatapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.VoidCallback;

public class Dialog_Find_Pw implements View.OnClickListener {
    private Button btn_ok;
    private Button btn_cancel;
    private static final String TAG = "Dialog_Find_Pw";
    private VoidCallback listener;

    private View find_pw_view;
    public static Dialog dialogFindPw;

    public Dialog_Find_Pw(Activity activity, VoidCallback listener) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        find_pw_view = inflater.inflate(R.layout.find_pw_dialog, null);

        // Each construction overwrites the static dialogFindPw with a new Dialog styled by
        // R.style.dialog.
        dialogFindPw = new Dialog(activity, R.style.dialog);
        this.listener = listener;
        dialogFindPw.setContentView(find_pw_view);
        initView();

        if (activity != null) {
            dialogFindPw.show();
        }
    }

    private void initView() {
        btn_ok = (Button) find_pw_view.findViewById(R.id.find_dialog_ok);
        btn_cancel = (Button) find_pw_view.findViewById(R.id.find_dialog_cancle);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_dialog_cancle:
                // A null listener is allowed; the button then only dismisses the dialog.
                if (listener != null) {
                    listener.onFinish();
                }
                dialogFindPw.dismiss();
                break;
            case R.id.find_dialog_ok:
                if (listener != null) {
                    listener.onStart();
                }
                dialogFindPw.dismiss();
                break;
        }
    }
}
