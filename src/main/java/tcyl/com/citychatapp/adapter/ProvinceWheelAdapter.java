/*
 * Shows each string of a wheel picker's list as one text row, reusing recycled rows.
 */
package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import tcyl.com.citychatapp.R;

public class ProvinceWheelAdapter extends BaseWheelAdapter<String> {
    private Context context;
    public ProvinceWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ProvinceHolder holder;
        if (convertView == null) {
            holder = new ProvinceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.content_dialog_adapter, null);
            holder.label = (TextView) convertView.findViewById(R.id.adapter_new_area_pro);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceHolder) convertView.getTag();
        }
        holder.label.setText(mList.get(position));
        return convertView;
    }

    class ProvinceHolder {
        TextView label;
    }
}
