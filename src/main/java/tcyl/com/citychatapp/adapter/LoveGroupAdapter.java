package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.KvsEntity;
import tcyl.com.citychatapp.view.ScrollerGridView;

public class LoveGroupAdapter extends BaseAdapter {

    private Context context;
    private LoveTagAdapter interestAdapter;
    private LoveTagAdapter personalityAdapter;
    /**
     * The constructor replaces these empty defaults with the caller's lists, which the tag
     * adapters then share and edit in place.
     */
    private ArrayList<KvsEntity> interestList = new ArrayList<>();
    private ArrayList<KvsEntity> personalityList = new ArrayList<>();

    public LoveGroupAdapter(Context context, ArrayList<KvsEntity> personalityList, ArrayList<KvsEntity> interestList) {
        this.context = context;
        this.personalityList = personalityList;
        this.interestList = interestList;
    }

    @Override
    public int getCount() {
        // The row count is always 2, whatever the lists hold: row 0 for personality and row 1 for
        // interests.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Every row returns the constant 1; the content of a row is chosen by its position in
        // getView, not by this value.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        LoveGroupHolder holder = null;

        if (convertView == null) {
            holder = new LoveGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mylove_adapter, null);
            holder.label = (TextView) convertView.findViewById(R.id.mylove_framgent_gv_lable);
            holder.grid = (ScrollerGridView) convertView.findViewById(R.id.mylove_framgent_gv);
            convertView.setTag(holder);
        } else {
            holder = (LoveGroupHolder) convertView.getTag();
        }
        // Position 0 is labelled "个性特征" (personality traits) and any other position "兴趣爱好"
        // (hobbies), so only positions 0 and 1 are expected.
        if (position == 0) {    // 个性特征
            holder.label.setText("个性特征");
            // Each rebind builds a new adapter and replaces the field, so getPersonalityList reads
            // from the adapter most recently set on the grid.
            personalityAdapter = new LoveTagAdapter(context, personalityList);
            holder.grid.setAdapter(personalityAdapter);
        } else {  // 兴趣爱好
            holder.label.setText("兴趣爱好");
            interestAdapter = new LoveTagAdapter(context, interestList);
            holder.grid.setAdapter(interestAdapter);
        }

        return convertView;
    }

    /**
     * 获取性格特征标签列表
     */
    public ArrayList<KvsEntity> getPersonalityList() {
        // personalityAdapter is set only after row 0 has been bound, so this must run after the
        // list has drawn that row.
        this.personalityList = personalityAdapter.getItems();
        return personalityList;
    }

    /**
     * 获取兴趣爱好列表
     */
    public ArrayList<KvsEntity> getInterestList() {
        // interestAdapter is set only after row 1 has been bound, so the list must have drawn that
        // row first.
        this.interestList = interestAdapter.getItems();
        return interestList;
    }

    class LoveGroupHolder {
        private TextView label;
        private ScrollerGridView grid;
    }
}
