/*
 * Shows a centered dialog for editing text up to a length max_size chosen by the caller, with a
 * count such as 5/10. An InputFilter enforces the limit by rejecting or trimming insertions. A
 * TextWatcher then rewrites the count from the trimmed text after each change, and both read
 * max_size and write tv_size. OK passes the non-empty text to the StringCallback's onError and
 * dismisses the dialog.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.StringCallback;
import tcyl.com.citychatapp.utils.AppUtils;

public class ModifyQQDialog extends Dialog implements View.OnClickListener {

    private EditText et_input_dialog_content;
    private TextView tv_size;
    private TextView tv_dialog_title;

    /**
     * Character limit from the caller. It sets the filter bound and the counter's denominator, and
     * when positive it is also passed as the field's maximum width.
     */
    private int max_size;
    private StringCallback sClickListener;
    private Context mContext;

    public ModifyQQDialog(Context context, int max_size, StringCallback listener) {
        super(context);

        mContext = context;

        this.sClickListener = listener;

        this.max_size = max_size;

        setContentView(R.layout.change_qq_dialog);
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

        // With max_size of zero or less, the counter is not initialised. The filter below then
        // rejects every insertion, because dest.length() is always above max_size - 1.
        if (max_size > 0) {
            et_input_dialog_content.setMaxWidth(max_size);
            tv_size.setText("0" + "/" + max_size);
        }

        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Rejects input once max_size characters are reached
        et_input_dialog_content.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects the insertion when the field already holds max_size characters, e.g. 10
                // of 10; returning an empty string inserts nothing. Otherwise the counter is set
                // as if one character were typed.
                if (dest.length() > max_size - 1) {
                    return "";
                } else {
                    tv_size.setText(dest.length() + 1 + "/" + max_size);
                }
                // Pasted text is cut to what still fits.
                if (end - start > max_size - dest.length()) {
                    return source.subSequence(start, start + max_size - dest.length());
                }

                return source;
            }
        }});

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after the filter, so this count replaces the filter's
                // estimate. Leading and trailing spaces are not counted, and a trimmed length
                // above max_size leaves the previous count in place.
                if (s != null) {
                    if (s.toString().trim().length() < max_size + 1) {
                        tv_size.setText(s.toString().trim().length() + "/" + max_size);
                    }
                }
            }
        };
        et_input_dialog_content.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // Empty input shows a toast and keeps the dialog open. Otherwise the dialog closes
                // and the callback's onError gets the text.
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
