/*
 * Restyles a NumberPicker. Every child added through any of the three addView overloads has its
 * text recoloured if it is an EditText. The picker's selection divider is then cleared through
 * reflection on a private framework field. Both steps run on each add, so children are styled
 * whichever overload adds them.
 */
package tcyl.com.citychatapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class MyNumberPicker extends NumberPicker {
    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
        setNumberPickerDividerColor();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
        setNumberPickerDividerColor();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
        setNumberPickerDividerColor();

    }

    /**
     * Only EditText children change colour; other children are left as they are.
     */
    public void updateView(View view){
        if (view instanceof EditText){
            ((EditText) view).setTextColor(Color.parseColor("#f2732c"));
        }
    }

    // Hides the selection divider through the private NumberPicker field
    private void setNumberPickerDividerColor() {
        try {
            // This depends on the platform's private field name. If the field is absent or its
            // drawable is null, the exception is caught and printed, and the divider keeps its
            // default look.
            Field selectionDivider =
                    NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            Drawable colorDrawable = (Drawable) selectionDivider.get(this);
            // With PorterDuff CLEAR the drawable draws nothing whatever the filter colour, which
            // hides the divider. postInvalidate then asks for the picker to be redrawn.
            colorDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.CLEAR);
            colorDrawable.invalidateSelf();
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
