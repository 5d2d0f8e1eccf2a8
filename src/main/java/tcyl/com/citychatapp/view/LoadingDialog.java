/*
 * Builds a small wait indicator entirely in code: a centred vertical column holding a spinner and
 * a white label, over a translucent black backdrop, in a window with no title.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 请求进行中显示的加载框，内容在代码中创建（圆形进度条 + “加载中...”），不需要布局资源
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 20 dp to pixels using the display density. For example, density 2.0 gives 40 px
        // of padding on each side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("加载中...");
        message.setTextColor(Color.WHITE);
        content.addView(message);
        // ARGB colour with alpha 0xAA (170 of 255) over black, so the white label stays readable
        // over any screen.
        content.setBackgroundColor(0xAA000000);
        setContentView(content);
        // 背景透明，点击外部不关闭，由请求结束时关闭
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the box do not close it, so whoever shows the dialog must also dismiss
        // it.
        setCanceledOnTouchOutside(false);
    }
}
