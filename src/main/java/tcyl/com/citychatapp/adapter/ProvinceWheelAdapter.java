package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import tcyl.com.citychatapp.R;

/**
 * Wheel adapter for province names. Each item is one string shown in a single TextView.
 */
public class ProvinceWheelAdapter extends BaseWheelAdapter<String> {
    private Context context;
    public ProvinceWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View bindView(int i, View view, ViewGroup viewGroup) {
        ProvinceHolder holder;
        // A fresh view stores its holder as a tag and a reused view returns it, so findViewById
        // runs only once per view.
        if (view == null) {
            holder = new ProvinceHolder();
            view = LayoutInflater.from(context).inflate(R.layout.content_dialog_adapter, null);
            holder.label = (TextView) view.findViewById(R.id.adapter_new_area_pro);
            view.setTag(holder);
        } else {
            holder = (ProvinceHolder) view.getTag();
        }
        holder.label.setText(mList.get(i));
        return view;
    }

    class ProvinceHolder {
        TextView label;
    }
}
