/*
 * A dialog for picking one string from a list with a PickerView. The constructor stores the inputs
 * and sets the layout, centring and transparent window. onCreate fills in the title, unit and
 * picker and wires three buttons. onClick handles confirm and the two arrows. The picker field is
 * assigned only in onCreate, so onClick depends on the dialog having been created first.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.StringCallback;

/*
从字符串列表中选择一项的dialog（身高、体重），确认后通过 onError 回调选中的字符串
 */
public class StringDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be non-null by the time OK is pressed, since onClick calls it without a check.
     */
    private StringCallback mListener;
    private String mTitle;
    private String mUnit;
    private List<String> mList;
    /**
     * Entry to preselect. Null, empty, or a value not in the list all leave the picker on its
     * middle item.
     */
    private String current;
    private PickerView number_picker_1;

    // 标题为字符串，有单位，带默认选中项
    public StringDialog(Context context, List<String> list, String current,
                        String title, String unit, StringCallback listener) {
        super(context);
        this.mListener = listener;
        this.mList = list;
        this.current = current;
        this.mTitle = title;
        this.mUnit = unit;
        setContentView(R.layout.string_picker_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // 设置背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(params);
        // 设置可以通过触摸框外取消
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_title.setText(mTitle);
        TextView tv_unit = (TextView) findViewById(R.id.tv_unit);
        // Without a unit, tv_unit keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(mUnit)) {
            tv_unit.setText(mUnit);
        }
        number_picker_1 = (PickerView) findViewById(R.id.number_picker_1);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.num_up_1).setOnClickListener(this);
        findViewById(R.id.num_down_1).setOnClickListener(this);

        // setData must come before setSelected because setData resets the selection to the middle
        // item.
        number_picker_1.setData(mList);
        //默认选中
        if (!TextUtils.isEmpty(current)) {
            number_picker_1.setSelected(current);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // 选中的值通过 onError 返回
                mListener.onError(number_picker_1.getResult());
                dismiss();
                break;
            // The down arrow moves to the next entry and the up arrow to the previous one. Both
            // stop at the list ends and notify the picker's own listener, which this dialog leaves
            // unset.
            case R.id.num_down_1:
                number_picker_1.next();
                break;
            case R.id.num_up_1:
                number_picker_1.previous();
                break;
        }
    }
}
