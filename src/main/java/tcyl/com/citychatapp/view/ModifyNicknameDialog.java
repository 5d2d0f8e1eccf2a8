/*
 * Shows a centered dialog with a transparent window background where the user types a nickname of
 * at most seven characters, with a live count such as 3/7. The constructor sets the layout and
 * window. onCreate wires the OK button and an input filter. onClick hands any non-empty text to
 * the StringCallback through its onError method and then dismisses.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.StringCallback;
import tcyl.com.citychatapp.utils.AppUtils;

public class ModifyNicknameDialog extends Dialog implements View.OnClickListener {

    private EditText et_input_dialog_content;
    private TextView tv_size;

    private StringCallback sClickListener;
    private Context mContext;

    public ModifyNicknameDialog(Context context, StringCallback listener) {
        super(context);

        mContext = context;

        this.sClickListener = listener;

        // The layout is set in the constructor, so the views already exist when onCreate looks
        // them up.
        setContentView(R.layout.change_nick_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;

        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        et_input_dialog_content = (EditText) findViewById(R.id.et_input_dialog_content);
        tv_size = (TextView) findViewById(R.id.size);

        // Only the OK button is given this listener, so onClick receives taps from that button.
        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Limits the nickname to 7 characters and updates the counter
        et_input_dialog_content.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // dest is the text already in the field. Once it holds seven characters,
                        // every insertion is replaced by nothing and a toast is shown. Otherwise
                        // the counter assumes one more character, so a dest of 3 shows 4/7.
                        if (dest.length() > 6) {
                            AppUtils.toastMsg(getContext(), "您输入的字数过长");
                            return "";
                        } else {
                            tv_size.setText(dest.length() + 1 + "/" + 7);
                        }
                        // Pasted text is cut to what still fits.
                        if (end - start > 7 - dest.length()) {
                            return source.subSequence(start, start + 7 - dest.length());
                        }
                        return source;
                    }
                }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // Empty text keeps the dialog open and shows a toast. Otherwise the dialog closes
                // first, and then the callback's onError receives the text as a new string.
                if (!TextUtils.isEmpty(et_input_dialog_content.getText().toString())) {
                    dismiss();
                    if (sClickListener != null) {
                        sClickListener.onError("" + et_input_dialog_content.getText().toString());
                    }
                } else {
                    AppUtils.toastMsg(getContext(), "请输入内容");
                }
                break;
        }
    }
}
