/*
 * A vertical text wheel. The selected entry is drawn at the centre and neighbouring entries are
 * drawn above and below it, shrinking and fading with distance. Two pieces of state drive it: the
 * selected index and the drag offset. setData, setSelected, next and previous set the index and
 * clear the offset. onTouchEvent adds to the offset and turns each half-row of drag into a
 * one-step change of the index. onDraw reads both values to place the rows. The listener fires
 * from next, previous and a drag that ends on a new index, but not from setData or setSelected.
 */
package tcyl.com.citychatapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：竖直排列的文字列表，选中项居中显示，上下拖动或 next()/previous() 切换选中项
 */
public class PickerView extends View {

    /**
     * 选中项变化的回调，view 为当前 PickerView
     */
    public interface onSelectListener {
        void onSelect(View view, String text);
    }

    /** 一屏显示的行数 */
    private static final int VISIBLE_ROWS = 5;

    /**
     * Starts as an empty list so getResult, onDraw and onTouchEvent can check isEmpty before any
     * setData call.
     */
    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected = 0;
    private onSelectListener mSelectListener;

    private Paint mPaint;
    /** 手指拖动的偏移量，向下为正 */
    private float mMoveLen = 0;
    /**
     * Y of the previous touch event, so each move adds only the distance since the last one.
     */
    private float mLastDownY;
    /**
     * Index at touch-down. On release it is compared with the current index to decide whether to
     * notify the listener.
     */
    private int mDownSelected;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * 设置数据，默认选中中间一项
     */
    public void setData(List<String> datas) {
        // Takes a copy, so later changes to the caller's list do not reach the picker. The middle
        // pick is size/2: 5 items give index 2, 4 items give index 2, and an empty list gives 0.
        mDataList = new ArrayList<>(datas);
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中与 text 相同的一项，没有则不变
     */
    public void setSelected(String text) {
        int index = mDataList.indexOf(text);
        if (index >= 0) {
            mCurrentSelected = index;
            mMoveLen = 0;
            invalidate();
        }
    }

    /**
     * 当前选中的文字，没有数据时为 null
     */
    public String getResult() {
        if (mDataList.isEmpty()) {
            return null;
        }
        // For a non-empty list, every setter keeps the index within 0..size-1, so this get stays
        // in range.
        return mDataList.get(mCurrentSelected);
    }

    /** 选中下一项 */
    public void next() {
        if (mCurrentSelected < mDataList.size() - 1) {
            mCurrentSelected++;
            mMoveLen = 0;
            invalidate();
            performSelect();
        }
    }

    /** 选中上一项 */
    public void previous() {
        if (mCurrentSelected > 0) {
            mCurrentSelected--;
            mMoveLen = 0;
            invalidate();
            performSelect();
        }
    }

    private void performSelect() {
        if (mSelectListener != null) {
            // Passes getResult(), so the listener receives the entry that is selected now.
            mSelectListener.onSelect(this, getResult());
        }
    }

    private float rowHeight() {
        // Five rows share the height. For example, a 250 px tall view gives 50 px rows.
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the height is 0, which would make every row height 0. Drawing is skipped
        // until the view has a size.
        if (mDataList.isEmpty() || getHeight() == 0) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        float maxTextSize = row * 0.6f;
        // 选中项及上下各两项，离中心越远字越小越淡
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * row + mMoveLen;
            // Scale is 1 at the centre and falls linearly to 0 at half the height. Example: height
            // 250, row 50, i = 1, no drag gives a distance of 50. That is 50/125 = 0.4, so scale
            // is 0.6, text size is 30 × (0.6 + 0.24) = 25.2 and alpha is 80 + 105 = 185.
            float scale = 1 - Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            mPaint.setTextSize(maxTextSize * (0.6f + 0.4f * scale));
            // setColor also resets alpha to the colour's own 255, so setAlpha must come after it.
            mPaint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Font top is negative and bottom is positive. Subtracting their mean from y puts the
            // middle of the glyph box on y.
            float baseline = y - (fm.top + fm.bottom) / 2f;
            canvas.drawText(mDataList.get(index), x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            // With no data, touches go to the default View handling. Otherwise the method returns
            // true so it keeps receiving the rest of the gesture.
            return super.onTouchEvent(event);
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                mDownSelected = mCurrentSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 向下拖过半行选中上一项，向上拖过半行选中下一项
                while (mMoveLen > row / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= row;
                }
                while (mMoveLen < -row / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += row;
                }
                // 到头后不再继续拖动
                if (mCurrentSelected == 0 && mMoveLen > 0) {
                    mMoveLen = 0;
                }
                if (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0) {
                    mMoveLen = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps back to the centre without animation. A drag that returns to its start
                // index notifies no one.
                mMoveLen = 0;
                invalidate();
                if (mCurrentSelected != mDownSelected) {
                    performSelect();
                }
                break;
        }
        return true;
    }
}
