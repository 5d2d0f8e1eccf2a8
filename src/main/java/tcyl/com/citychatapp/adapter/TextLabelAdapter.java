package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tcyl.com.citychatapp.R;

public class TextLabelAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;

    public TextLabelAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        TextLabelHolder holder = null;
        // A holder is created and the label looked up only for a newly inflated cell; recycled
        // cells reuse the holder from their tag.
        if (convertView == null) {
            holder = new TextLabelHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_lable, null);
            holder.label = (TextView) convertView.findViewById(R.id.item_my_lable_tv);
            convertView.setTag(holder);
        } else {
            holder = (TextLabelHolder) convertView.getTag();
        }

        // A recycled cell may still show an older label, so the text is always replaced with the
        // entry for this position.
        holder.label.setText(labels[position]);
        return convertView;
    }

    class TextLabelHolder {
        private TextView label;
    }
}
