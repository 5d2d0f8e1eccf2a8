/*
 * Shows two string lists on side-by-side wheels and reports the selected pair through
 * DoubleStringListener.ok when the confirm button is tapped. Each wheel's position indexes back
 * into the list it was filled from. The layout and window are set up in the constructor, and the
 * wheels are built in onCreate.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.wx.wheelview.widget.WheelView;

import java.util.List;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.ProvinceWheelAdapter;

public class DoubleStringDialog extends Dialog {

    private Context mContext;
    private DoubleStringListener mListener;
    /**
     * The wheels are filled with these same lists, and the confirm tap reads from them by
     * position, so they must keep their order while the dialog is open.
     */
    private List<String> leftList;
    private List<String> rightList;
    private WheelView leftWheel, rightWheel;
    private String title;
    private Button sure;
    private String leftTitle, rightTitle;
    /**
     * Set by the longer constructor; the confirm tap overwrites both with the current selections.
     */
    private String left_value, right_value;

    public DoubleStringDialog(Context context, List<String> leftList, List<String> rightList, String title,
                              String leftTitle, String rightTitle, DoubleStringListener listener) {
        super(context);
        this.title = title;
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
        this.leftList = leftList;
        this.rightList = rightList;
        mContext = context;
        mListener = listener;
        // 加载布局
        setContentView(R.layout.new_change_home_dialog);
        // 设置窗口居中及透明背景

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(wl);
        // Tapping outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Runs the main constructor first, then stores the two initial values.
     */
    public DoubleStringDialog(Context context, List<String> leftList, List<String> rightList, String title,
                              String leftTitle, String rightTitle, String left_value,
                              String right_value, DoubleStringListener listener) {

        this(context, leftList, rightList, title, leftTitle, rightTitle, listener);
        this.left_value = left_value;
        this.right_value = right_value;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        leftWheel = (WheelView) findViewById(R.id.tv_dialog_left_age);
        rightWheel = (WheelView) findViewById(R.id.tv_dialog_right_age);
        sure = (Button) findViewById(R.id.tv_dialog_sure);

        leftWheel.setAdapter(new ProvinceWheelAdapter(mContext));
        leftWheel.setSkin(WheelView.Skin.Holo);
        leftWheel.setWheelData(leftList);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 20;
        style.selectedTextColor = mContext.getResources().getColor(R.color.colorAccent);
        style.holoBorderColor = mContext.getResources().getColor(R.color.colorAccent);
        style.textSize = 16;
        leftWheel.setStyle(style);

        rightWheel.setWheelAdapter(new ProvinceWheelAdapter(mContext));
        rightWheel.setSkin(WheelView.Skin.Holo);
        rightWheel.setWheelData(rightList);
        // Both wheels share one style object, so a change to style affects both.
        rightWheel.setStyle(style);

        // The method body is empty, so both wheels open at their default position.
        setScollerListener();

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After dismiss() isShowing() is false, so one display produces at most one ok
                // callback.
                if (isShowing()) {
                    // Example: with leftList ["18","19","20"] and the left wheel at position 2,
                    // left_value becomes "20".
                    left_value = leftList.get(leftWheel.getCurrentPosition());
                    right_value = rightList.get(rightWheel.getCurrentPosition());
                    mListener.ok(left_value, right_value);
                    dismiss();
                }
            }
        });
    }

    private void setScollerListener() {
    }

    /**
     * ok receives the left selection first, then the right one.
     */
    public interface DoubleStringListener {
        void ok(String left, String right);
    }
}
