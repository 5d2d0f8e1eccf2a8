/*
 * Gives every subclass a shared title bar with left, middle and right text views above a content
 * area. onCreate loads the base layout and looks up the three title views. The overridden
 * setContentView then places the subclass layout inside the fl_container frame. Subclasses must
 * call super.onCreate before setContentView or any title setter, because both depend on that
 * layout and on those fields.
 */
package tcyl.com.citychatapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import tcyl.com.citychatapp.R;

/**
 * 带有标题的applcation View。该 Activity 有 左中右 三个TextVie标题
 * */

public class BaseTitleActivity extends BaseActivity {

    private TextView leftText;
    private TextView middleText;
    private TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling super here skips the override below, so the base layout with fl_container is in
        // place before any subclass inflates into it.
        super.setContentView(R.layout.activity_base_title);
        // Must come after the base layout is set; the protected setters below use these fields and
        // would fail if called earlier.
        initTitleViews();
    }

    /**
     * 重写setContentView方法，添加子布局
     * @param layoutResID layout layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout goes into this frame from the base layout, so the title bar stays in
        // place.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        if(frameLayout!=null){
            // Clearing the frame first means a second call replaces the content instead of
            // stacking layouts.
            frameLayout.removeAllViews();
        }

        // Inflating with a null parent means the layout_* attributes on the child layout's root
        // element are not applied.
        frameLayout.addView(inflater.inflate(layoutResID, null));
    }

    private void initTitleViews(){
        leftText = (TextView) findViewById(R.id.tv_left);
        middleText = (TextView) findViewById(R.id.tv_middle);
        rightText = (TextView) findViewById(R.id.tv_right);
    }

    protected void setLeftBackground(int id){
        leftText.setBackgroundResource(id);
    }

    protected void setTitleText(String title){
        middleText.setText(title);
    }

    protected void setRightBackground(int resId){
        rightText.setBackgroundResource(resId);
    }

    protected void setRightClickListener(View.OnClickListener listener){
        rightText.setOnClickListener(listener);
    }

    protected void setLeftClickListener(View.OnClickListener listener){
        leftText.setOnClickListener(listener);
    }
}
