package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.ChatMainAnswerEntity;
import tcyl.com.citychatapp.view.RoundImageView;

public class ChatAnswerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ChatMainAnswerEntity> answers;

    public ChatAnswerAdapter(Context context, ArrayList<ChatMainAnswerEntity> answers) {
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the child views so a recycled row needs no new lookups; it is created
        // only when no recycled view is offered.
        ChatAnswerHolder holder = null;
        if (convertView == null) {
            holder = new ChatAnswerHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_regist_answer, null);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.item_regist_an_riv);
            holder.avatar.setRectAdius(1000);

            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_regist_an_rl);
            holder.content = (TextView) convertView.findViewById(R.id.item_regist_an_content);
            holder.number = (TextView) convertView.findViewById(R.id.item_regist_an_num);

            // The tag links the holder to this row view, and the else branch reads it back when
            // the list hands the row in again.
            convertView.setTag(holder);
        } else {
            holder = (ChatAnswerHolder) convertView.getTag();
        }

        // The number is 1-based, so position 0 shows "1" and position 4 shows "5"; the empty
        // string turns the int into text.
        holder.number.setText((position + 1) + "");
        // The answer text comes from the entity's name, and the list is read live, so changes to
        // it show after the list is refreshed.
        holder.content.setText(answers.get(position).getName());

        return convertView;
    }

    class ChatAnswerHolder {
        private TextView number, content;
        private RoundImageView avatar;
        private RelativeLayout layout;
    }
}
