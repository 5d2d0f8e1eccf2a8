/*
 * Shows people in rows of six: each row takes one group from groupLoveList and lays out its
 * entries E1 to E6 as top, middle and bottom pairs, left then right. For each cell, bindItem sets
 * the greeting label's icon from the entry's hello flag and wires the label to sendHello with that
 * entry. It also wires the picture to openUserFiles with the row and cell index. openUserFiles
 * passes the whole flat tabLoveList plus position * 6 + cell, so that list must hold the people in
 * group order, six per row. Taps elsewhere on the row go to ItemClickListener with the layout
 * position.
 */
package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_UserFiles;
import tcyl.com.citychatapp.entity.GroupLoveEntity;
import tcyl.com.citychatapp.entity.TabLoveEntity;
import tcyl.com.citychatapp.view.RoundImageView;

public class TabLoveAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<GroupLoveEntity> groupLoveList;
    private ArrayList<TabLoveEntity> tabLoveList;
    private ItemClickListener itemClickListener;

    public TabLoveAdapter(Context context, ArrayList<GroupLoveEntity> groupLoveList, ArrayList<TabLoveEntity> tabLoveList,
                          ItemClickListener itemClickListener) {
        this.context = context;
        this.groupLoveList = groupLoveList;
        this.tabLoveList = tabLoveList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TabLoveHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TabLoveHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout attributes are not applied against
        // the RecyclerView.
        View item = LayoutInflater.from(context).inflate(R.layout.item_tablove_pic, null);
        return new TabLoveHolder(item);
    }

    @Override
    public int getItemCount() {
        // Counts groups, not people; one group of six fills one row.
        return groupLoveList.size();
    }

    /**
     * Every entry E1 to E6 of the group must be non-null, or the isHello call throws during bind.
     * Listeners are set anew on every bind, replacing those left from the row the holder showed
     * before, and each one captures the bind-time position.
     */
    public void bindItem(TabLoveHolder holder, final int position) {
        // The focused icon is chosen when isHello is true. Both branches set a background, so a
        // recycled row does not carry the old state.
        if (groupLoveList.get(position).getE1().isHello()) {
            holder.topLeftLabel.setBackgroundResource(R.drawable.yf_say_hello_focused_icon);
        } else {
            holder.topLeftLabel.setBackgroundResource(R.drawable.yf_say_hello_icon);
        }
        holder.topLeftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHello(position, groupLoveList.get(position).getE1());
            }
        });
        // Cell indexes run 0 to 5 in the same order as E1 to E6, which openUserFiles relies on to
        // find the person in tabLoveList.
        holder.topLeftPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserFiles(position, 0);
            }
        });
        if (groupLoveList.get(position).getE2().isHello()) {
            holder.topRightLabel.setBackgroundResource(R.drawable.yf_say_hello_focused_icon);
        } else {
            holder.topRightLabel.setBackgroundResource(R.drawable.yf_say_hello_icon);
        }
        holder.topRightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHello(position, groupLoveList.get(position).getE2());
            }
        });
        holder.topRightPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserFiles(position, 1);
            }
        });
        if (groupLoveList.get(position).getE3().isHello()) {
            holder.midLeftLabel.setBackgroundResource(R.drawable.yf_say_hello_focused_icon);
        } else {
            holder.midLeftLabel.setBackgroundResource(R.drawable.yf_say_hello_icon);
        }
        holder.midLeftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHello(position, groupLoveList.get(position).getE3());
            }
        });
        holder.midLeftPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserFiles(position, 2);
            }
        });
        if (groupLoveList.get(position).getE4().isHello()) {
            holder.midRightLabel.setBackgroundResource(R.drawable.yf_say_hello_focused_icon);
        } else {
            holder.midRightLabel.setBackgroundResource(R.drawable.yf_say_hello_icon);
        }
        holder.midRightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHello(position, groupLoveList.get(position).getE4());
            }
        });
        holder.midRightPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserFiles(position, 3);
            }
        });
        if (groupLoveList.get(position).getE5().isHello()) {
            holder.botLeftLabel.setBackgroundResource(R.drawable.yf_say_hello_focused_icon);
        } else {
            holder.botLeftLabel.setBackgroundResource(R.drawable.yf_say_hello_icon);
        }
        holder.botLeftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHello(position, groupLoveList.get(position).getE5());
            }
        });
        holder.botLeftPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserFiles(position, 4);
            }
        });

        // The bottom-right cell is E6, the last of the group, which maps to index position * 6 +
        // 5.
        if (groupLoveList.get(position).getE6().isHello()) {
            holder.botRightLabel.setBackgroundResource(R.drawable.yf_say_hello_focused_icon);
        } else {
            holder.botRightLabel.setBackgroundResource(R.drawable.yf_say_hello_icon);
        }
        holder.botRightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHello(position, groupLoveList.get(position).getE6());
            }
        });
        holder.botRightPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserFiles(position, 5);
            }
        });
    }

    /**
     * Opens the profile screen with the full flat list and an index into it: row 2, cell 3 (middle
     * right) gives 2 * 6 + 3 = 15. The list goes through the Serializable overload of putExtra, so
     * its entries must be serializable for the start to succeed.
     */
    private void openUserFiles(int position, int item) {
        Intent intent = new Intent(context, Activity_UserFiles.class);
        intent.putExtra("other", tabLoveList);
        intent.putExtra("position", position * 6 + item);
        intent.putExtra("msg_code", "151");
        context.startActivity(intent);
    }

    /**
     * Builds a JSON object with msg_code 151 that addresses the entry's user name wrapped in
     * brackets, so the name abc becomes "[abc]". A null entity or any put failure is printed and
     * swallowed.
     */
    private void sendHello(final int position, TabLoveEntity entity) {
        try {
            JSONObject object = new JSONObject();
            object.put("to_user", "[" + entity.getUser_name() + "]");
            object.put("msg_code", "151");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the six picture and label pairs, looked up once. Only the row itself gets this holder
     * as click listener. The pictures and labels get their own listeners in bindItem and take
     * their own taps, so ItemClickListener hears only taps on the rest of the row.
     */
    class TabLoveHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundImageView topLeftPic;
        private ImageView topLeftLabel;
        private RoundImageView topRightPic;
        private ImageView topRightLabel;
        private RoundImageView midLeftPic;
        private ImageView midLeftLabel;
        private RoundImageView midRightPic;
        private ImageView midRightLabel;
        private RoundImageView botLeftPic;
        private ImageView botLeftLabel;
        private RoundImageView botRightPic;
        private ImageView botRightLabel;

        public TabLoveHolder(View item) {
            super(item);
            topLeftPic = (RoundImageView) item.findViewById(R.id.item_tablove_pic_iv_top_left);
            topLeftLabel = (ImageView) item.findViewById(R.id.item_tablove_lable_iv_top_left);
            topRightPic = (RoundImageView) item.findViewById(R.id.item_tablove_pic_iv_top_right);
            topRightLabel = (ImageView) item.findViewById(R.id.item_tablove_lable_iv_top_right);
            midLeftPic = (RoundImageView) item.findViewById(R.id.item_tablove_pic_iv_mid_left);
            midLeftLabel = (ImageView) item.findViewById(R.id.item_tablove_lable_iv_mid_left);
            midRightPic = (RoundImageView) item.findViewById(R.id.item_tablove_pic_iv_mid_right);
            midRightLabel = (ImageView) item.findViewById(R.id.item_tablove_lable_iv_mid_right);
            botLeftPic = (RoundImageView) item.findViewById(R.id.item_tablove_pic_iv_bot_left);
            botLeftLabel = (ImageView) item.findViewById(R.id.item_tablove_lable_iv_bot_left);
            botRightPic = (RoundImageView) item.findViewById(R.id.item_tablove_pic_iv_bot_right);
            botRightLabel = (ImageView) item.findViewById(R.id.item_tablove_lable_iv_bot_right);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, row taps are ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
