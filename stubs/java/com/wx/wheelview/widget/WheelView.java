// Small replacement for the wheel picker widget com.wx.wheelview.widget.WheelView (not served by
// any registry). A ListView three rows high: the middle row is the selection. Rows come from a
// BaseWheelAdapter over the list given to setWheelData; a scroll snaps to the nearest row and
// selects it. Each selection goes to the OnWheelItemSelectedListener and, after join/joinDatas,
// sets the joined wheel's data to joinDatas' list for the selected item.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WheelView<T> extends ListView {

    /** 皮肤: Holo draws two lines around the selected row */
    public enum Skin {
        Holo
    }

    /** 样式 */
    public static class WheelViewStyle {
        /** 分隔线颜色 */
        public int holoBorderColor = 0xff83cde6;
        /** 选中文字颜色 */
        public int selectedTextColor = Color.BLACK;
        /** 文字大小 (sp) */
        public int textSize = 16;
        /** 选中文字大小 (sp) */
        public int selectedTextSize = 16;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /** rows shown; the middle one is the selection */
    private static final int WHEEL_SIZE = 3;
    private static final int HALF = WHEEL_SIZE / 2;
    private static final int TEXT_COLOR = 0xff999999;

    private final int rowHeight;
    private final Paint linePaint = new Paint();
    private final Rows rows = new Rows();

    private Skin skin;
    private WheelViewStyle style = new WheelViewStyle();
    private BaseWheelAdapter<T> wheelAdapter;
    private List<T> data = new ArrayList<T>();
    private int current;
    private OnWheelItemSelectedListener<T> listener;
    private WheelView<T> joined;
    private HashMap<String, List<T>> joinedDatas;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    /** A BaseWheelAdapter becomes the wheel's adapter; any other goes to the ListView. */
    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof BaseWheelAdapter) {
            setWheelAdapter((BaseWheelAdapter<T>) adapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        adapter.setData(data);
        super.setAdapter(rows);
        super.setSelection(current);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        rows.notifyDataSetChanged();
        invalidate();
    }

    /** 设置数据: selects the first item (null counts as no items) */
    public void setWheelData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        if (wheelAdapter != null) {
            wheelAdapter.setData(data);
        }
        setSelection(0);
    }

    /** Selects a row by its data position and reports it. */
    @Override
    public void setSelection(int position) {
        current = position;
        rows.notifyDataSetChanged();
        super.setSelection(position);
        selected();
    }

    public int getSelection() {
        return current;
    }

    public int getCurrentPosition() {
        return current;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** 联动: the joined wheel's data follows this wheel's selection (see joinDatas) */
    public void join(WheelView<T> wheel) {
        joined = wheel;
    }

    /** Lists for the joined wheel, keyed by this wheel's item text; applied at once. */
    public void joinDatas(HashMap<String, List<T>> datas) {
        joinedDatas = datas;
        if (joined != null && current < data.size()) {
            joined.setWheelData(datas.get(String.valueOf(data.get(current))));
        }
    }

    private void selected() {
        if (current >= data.size()) {
            return;
        }
        T item = data.get(current);
        if (joined != null && joinedDatas != null) {
            joined.setWheelData(joinedDatas.get(String.valueOf(item)));
        }
        if (listener != null) {
            listener.onItemSelected(current, item);
        }
    }

    /** After a scroll: the row nearest the middle becomes the selection. */
    private void snap() {
        if (getChildCount() == 0 || data.isEmpty()) {
            return;
        }
        View first = getChildAt(0);
        int position = getFirstVisiblePosition();
        if (-first.getTop() > rowHeight / 2) {
            position++;
        }
        position = Math.min(position, data.size() - 1);
        if (position != current) {
            setSelection(position);
        } else if (first.getTop() != 0) {
            super.setSelection(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(rowHeight * WHEEL_SIZE, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo) {
            linePaint.setColor(style.holoBorderColor);
            float top = rowHeight * HALF;
            float bottom = top + rowHeight;
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
        }
    }

    private static TextView findText(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The ListView's rows: HALF empty rows, the adapter's rows, HALF empty rows. */
    private class Rows extends BaseAdapter {

        @Override
        public int getCount() {
            return wheelAdapter == null ? 0 : wheelAdapter.getCount() + 2 * HALF;
        }

        @Override
        public Object getItem(int position) {
            return isPad(position) ? null : wheelAdapter.getItem(position - HALF);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isPad(position) ? 1 : 0;
        }

        private boolean isPad(int position) {
            return position < HALF || position >= HALF + wheelAdapter.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (isPad(position)) {
                v = convertView != null ? convertView : new View(getContext());
            } else {
                int index = position - HALF;
                v = wheelAdapter.getView(index, convertView, parent);
                TextView text = findText(v);
                if (text != null) {
                    boolean on = index == current;
                    text.setTextColor(on ? style.selectedTextColor : TEXT_COLOR);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            on ? style.selectedTextSize : style.textSize);
                }
            }
            v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            return v;
        }
    }
}
