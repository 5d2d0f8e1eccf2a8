// Small replacement for the wheel picker's base adapter com.wx.wheelview.adapter.BaseWheelAdapter
// (the wheel library is not served by any registry). Subclasses bind one row in bindView(); the
// rows' data is the list mList, which the WheelView sets through setData.
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseWheelAdapter<T> extends BaseAdapter {

    /** 数据 */
    protected List<T> mList;

    /** Called by the WheelView with its data. */
    public final void setData(List<T> data) {
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /** 绑定一行 */
    protected abstract View bindView(int position, View convertView, ViewGroup parent);
}
