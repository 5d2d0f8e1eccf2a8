package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.KvsEntity;

public class LoveTagAdapter extends BaseAdapter {

    /**
     * This is the caller's list, not a copy, so toggling checked here changes the entities the
     * caller holds.
     */
    private ArrayList<KvsEntity> items;
    private Context context;


    public LoveTagAdapter(Context context, ArrayList<KvsEntity> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LoveItemHolder holder = null;
        if (convertView == null) {
            holder = new LoveItemHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_love_gv, null);

            holder.content = (TextView) convertView
                    .findViewById(R.id.item_love_gv_content);
            convertView.setTag(holder);
        } else {
            holder = (LoveItemHolder) convertView.getTag();
        }
        holder.content.setText(items.get(position).name);
        // A checked tag shows white text on button_01 and an unchecked tag shows black text on
        // button_02; both branches set the style because a recycled cell may still carry the other
        // one.
        if (items.get(position).checked) {
            holder.content.setTextColor(Color.WHITE);
            holder.content.setBackgroundResource(R.drawable.button_01);
        } else {
            holder.content.setTextColor(Color.BLACK);
            holder.content.setBackgroundResource(R.drawable.button_02);
        }

        // The click listener is set again on every bind, so a recycled cell toggles its new
        // position rather than the one it was first built for.
        bindClick(convertView, position);

        return convertView;


    }

    /**
     * 获取标签列表，为空时新建
     */
    public ArrayList<KvsEntity> getItems() {
        // When items is null, a new empty list is stored and returned, so callers get an empty
        // list rather than null.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * 对item绑定点击事件，点击切换选中状态
     */
    private void bindClick(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles the flag: a checked tag becomes unchecked and an unchecked one
                // becomes checked.
                if (items.get(position).checked) {
                    items.get(position).checked = false;
                } else {
                    items.get(position).checked = true;
                }
                // The refresh rebinds the cells so the new color and background show at once.
                notifyDataSetChanged();
            }
        });
    }

    // 恋爱观holder
    class LoveItemHolder {
        private TextView content; // 性格特征/喜欢的项目
    }

}
