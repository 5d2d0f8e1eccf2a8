/*
 * Backs a list with a fixed array of five drawable icons, one row per icon. getView binds each row
 * through a holder kept in the view's tag, and setIcon swaps the icon at one position and asks the
 * list to redraw.
 */
package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import tcyl.com.citychatapp.R;

public class AboutMeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Drawable resource ids; the array length fixes the row count, and setIcon changes entries but
     * never the length.
     */
    private int[] icons;

    public AboutMeAdapter(Context context) {
        icons = new int[]{
                R.drawable.medal_icons_doubi_hui
                , R.drawable.new_icons_vip_hui
                , R.drawable.medal_icons_mail_hui
                , R.drawable.medal_icons_star_hui
                , R.drawable.real_name_ico_hui};
        this.context = context;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // 优化ListView，加入ViewHolder
        AboutMeHolder holder = null;
        if (contentView == null) {
            holder = new AboutMeHolder();
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.item_about_me, null);

            holder.icon = (ImageView) contentView.findViewById(R.id.item_about_me_iv);

            contentView.setTag(holder);
        } else {
            holder = (AboutMeHolder) contentView.getTag();
        }
        // Set on every bind, so a recycled view shows this position's icon instead of the previous
        // row's.
        holder.icon.setBackgroundResource(icons[position]);
        // Each bind installs a new listener on the row, replacing the one from its previous bind.
        setClickListener(contentView);
        return contentView;
    }

    /**
     * 设置监听器
     */
    private void setClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    class AboutMeHolder {
        private ImageView icon;
    }

    /**
     * position must be 0..4 or the array access throws; notifyDataSetChanged makes the list run
     * getView again so the new icon shows.
     */
    public void setIcon(int icon, int position) {
        icons[position] = icon;
        notifyDataSetChanged();
    }
}
