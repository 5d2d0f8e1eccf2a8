package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tcyl.com.citychatapp.R;

/**
 * 兴趣爱好adapter
 */
public class HobbyListAdapter extends BaseAdapter {

    private Context context;
    private String[] hobbies;

    public HobbyListAdapter(Context context, String[] hobbies) {
        this.context = context;
        this.hobbies = hobbies;
    }

    @Override
    public int getCount() {
        return hobbies.length;
    }

    @Override
    public Object getItem(int position) {
        return hobbies[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        // A new row is inflated only when the list offers no view to recycle; otherwise the
        // recycled row is reused as is.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hobby_list, null);
        }
        // No holder is kept here, so the text view is looked up on every call, for new and
        // recycled rows alike.
        TextView content = (TextView) convertView
                .findViewById(R.id.item_hobby_content);
        // A recycled row may still hold an older hobby, so its text is always overwritten with the
        // entry for this position.
        content.setText(hobbies[position]);
        return convertView;
    }

}
