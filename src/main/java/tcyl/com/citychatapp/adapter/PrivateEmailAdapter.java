package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.PrivateEmailEntity;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

/**
 * 私信适配器
 */
public class PrivateEmailAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PrivateEmailEntity> emails;
    /**
     * Holds the animation of the most recently inflated row; each new row overwrites it.
     */
    private AnimationDrawable animation;
    private DisplayImageOptions displayOptions;
    /**
     * Its stored sex value decides which pronoun the near and red labels use.
     */
    private SPStorage sexStorage;
    private BaseStorage baseStorage;

    public PrivateEmailAdapter(Context context, ArrayList<PrivateEmailEntity> emails) {
        this.context = context;
        this.emails = emails;
        this.sexStorage = new SPStorage(context);
        this.baseStorage = new BaseStorage(context);
        // Non-admin avatars show the tab_color placeholder while loading, for an empty URI and on
        // failure, and are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return emails.size();
    }

    @Override
    public Object getItem(int position) {
        return emails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PrivateEmailHolder holder = null;
        if (convertView == null) {
            holder = new PrivateEmailHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_private_email, null);
            holder.icon = (RoundImageView) convertView.findViewById(R.id.item_private_email_icon);
            holder.nick = (TextView) convertView.findViewById(R.id.item_private_email_nick);
            holder.content = (TextView) convertView.findViewById(R.id.item_private_email_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_private_email_time);
            holder.check = (ImageView) convertView.findViewById(R.id.item_private_email_check);
            holder.animation = (ImageView) convertView.findViewById(R.id.item_private_email_animation);
            holder.label = (TextView) convertView.findViewById(R.id.item_private_email_lable);

            // The animation is started once, when the row is inflated; recycled rows keep their
            // running animation, and only its visibility changes later.
            animation = (AnimationDrawable) holder.animation.getBackground();
            animation.start();
            convertView.setTag(holder);
        } else {
            holder = (PrivateEmailHolder) convertView.getTag();
        }
        if (emails.get(position).isAdmin()) {   // 判断是否是管理员信息
            // A local options object with the admin icon, built for each admin row.
            DisplayImageOptions adminOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.privilege_guide_icon)
                    .showImageForEmptyUri(R.drawable.privilege_guide_icon)
                    .showImageOnFail(R.drawable.privilege_guide_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // An empty URI makes the loader show the empty-URI image, which for adminOptions is
            // the admin icon, so no download takes place.
            PicUtil.displayImage("", holder.icon, adminOptions);
            holder.nick.setText("管理员");
            holder.content.setText("");
            // AppUtils.toTime formats the message's last time for display.
            holder.time.setText(AppUtils.toTime(emails.get(position).getLastTime()));
            // Visibility is set in both cases because a recycled row may still show the marker
            // from an earlier message.
            if (emails.get(position).isNotRead()) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            // The animation and label are hidden explicitly because a recycled row may have shown
            // them for a near or red sender.
            holder.animation.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        } else {
            PicUtil.displayImage(emails.get(position).getImg(), holder.icon, displayOptions);
            holder.nick.setText(emails.get(position).getNickName());
            if (emails.get(position).isNotRead()) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            // The animated label shows when the message is near, red or both; when it is neither,
            // the label and animation stay hidden.
            if (!emails.get(position).isNear() && !emails.get(position).isRed()) {
                holder.animation.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
            } else {
                holder.animation.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.VISIBLE);
                String pronoun;
                // A stored value of "0" gives the pronoun "她" (she); any other value gives "他"
                // (he).
                if (sexStorage.getSEX().equals("0")) {
                    pronoun = "她";
                } else {
                    pronoun = "他";
                }

                // Near wins over red: a message that is both gets the "距您最近" (closest to you) text
                // and never the "为你心动" (likes you) text.
                if (emails.get(position).isNear() == true) {
                    holder.label.setText(pronoun + "距您最近");
                } else if (emails.get(position).isRed() == true) {
                    holder.label.setText(pronoun + "为你心动");
                }
            }
            // This builds, for example, age 25 and height 170 into "25岁 170cm " followed by the
            // province text.
            holder.content.setText(emails.get(position).getAge()
                    + "岁 " + emails.get(position).getHeight() + "cm " + emails.get(position).getProvience());
            holder.time.setText(AppUtils.toTime(emails.get(position).getLastTime()));
        }
        return convertView;
    }

    /**
     * 更新信息
     */
    public void updateEmails(ArrayList<PrivateEmailEntity> emails) {
        // The adapter keeps the new list itself rather than copying it, and the redraw rebinds
        // every visible row from it.
        this.emails = emails;
        notifyDataSetChanged();
    }

    class PrivateEmailHolder {
        // 头像、昵称、内容、时间、感叹号、动画效果、标签
        private RoundImageView icon;
        private TextView nick,content,time;
        private ImageView check;
        private ImageView animation;
        private TextView label;
    }
}
