/*
 * Renders one chat conversation in a ListView, choosing one of six row layouts for each message
 * and binding it with the view-holder pattern: getView asks getItemViewType for the layout id,
 * runs the matching init method only when it inflates a new row, and runs the matching fill method
 * on every bind. Every row reads the same message list, the conversation header for the other
 * party's avatar, uid, nickname and distance, and SPStorage for the user's own avatar, sex flag
 * and token. Voice rows share one MediaPlayer and one tracked AnimationDrawable; the player is
 * released after each clip and built again on the next tap. Question rows and red-packet rows send
 * requests through AppOkHttpInterface, and the success callbacks post to MessageHandler, which
 * removes answered questions and refreshes the list, or shows a failure toast. The context passed
 * in must be an Activity, because the requests and the red-packet dialog cast it.
 */
package tcyl.com.citychatapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_UserFiles;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.ChatMainAnswerEntity;
import tcyl.com.citychatapp.entity.HeardNewChatMainEntity;
import tcyl.com.citychatapp.entity.NewChatMianEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;
import tcyl.com.citychatapp.view.ScrollerListView;

/**
 * 聊天的适配器
 */
public class ChatMessageAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {
    /**
     * Read on every bind for the user's sex flag and avatar, and on every request for the token
     * sent with it.
     */
    private SPStorage storage; //存储
    /**
     * Taken from chatMain once, in the constructor; answerQuestion appends to it and
     * MessageHandler removes from it, so counts and positions are read from it fresh at each call.
     */
    private ArrayList<NewChatMianEntity> messages;
    private Context context;
    /**
     * One player shared by every voice row; it is set to null after a finished clip, a failed load
     * or releasePlayer, and a voice tap builds a new one when it finds null.
     */
    private MediaPlayer player; //播放
    /**
     * Passed to PicUtil for every avatar and picture load in the rows and in the red-packet
     * dialog.
     */
    private DisplayImageOptions options; //显示图片的参数
    /**
     * Conversation header: it supplies the other party's avatar, uid, nickname and distance, and
     * the id sent with both the answer request and the open-red request.
     */
    private HeardNewChatMainEntity chatMain;
    /**
     * Only the animation started most recently is tracked, so stopping it affects only the row
     * tapped last.
     */
    private AnimationDrawable voiceAnimation;
    /**
     * Replaced by each showOpenRedDialog call and dismissed by the open button in that dialog.
     */
    private Dialog redDialog; //拆红包的对话框

    /**
     * Fields start out null, so the player check is true here and a MediaPlayer is created up
     * front; later taps build one only after it has been released.
     */
    public ChatMessageAdapter(Context context, HeardNewChatMainEntity chatMain) {
        this.context = context;
        this.chatMain = chatMain;
        this.messages = chatMain.getMessage();
        this.storage = new SPStorage(context);
        if (player == null) {
            this.player = new MediaPlayer(); //播放器
        }
        // The tab colour fills the image slot while loading, for an empty URI and after a failed
        // load; results are cached in memory and on disk, so a rebind of the same avatar does not
        // download it again.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // Reflects answers appended by answerQuestion and questions removed by MessageHandler once
        // notifyDataSetChanged has run.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it refers to a different message after an earlier one
        // is removed.
        return position;
    }

    /**
     * 每种类型的id
     *
     * @param position 当前位置
     * @return 类型id
     */
    @Override
    public int getItemViewType(int position) {
        // Maps a message to its layout id. An "OPPOSITE" side with type TEXT, ANSWER, IMG, VOICE
        // or RED gives 1, 3, 4, 5 or 6. Any other non-empty side gives 2, whatever its type, and
        // so does "OPPOSITE" with an empty type. An "OPPOSITE" side with an unlisted type shows as
        // text (1), and an empty side as a plain bubble (2). No message gets 0, which has no row.
        String type = messages.get(position).getType();
        String side = messages.get(position).getSide();
        if (!AppUtils.isNullThis(side) && side.equals("OPPOSITE") && !AppUtils.isNullThis(type)) { //对方说的话
            if (!AppUtils.isNullThis(side)) { //加入不为空的判断
                if (type.equals("TEXT")) { //文本
                    return 1;
                } else if (type.equals("IMG")) { //图片
                    return 4;
                } else if (type.equals("VOICE")) { //语音
                    return 5;
                } else if (type.equals("RED")) { //红包
                    return 6;
                } else if (type.equals("ANSWER")) {
                    return 3;
                }
            }
        } else if (!AppUtils.isNullThis(side)) { //自己说的话
            return 2;
        }
        // Reached in two cases: an empty side, which returns 2, or an OPPOSITE side whose type
        // matched none of the five checked, which returns 1.
        return AppUtils.isNullThis(side) ? 2 : 1; //未知类型按文本显示
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per id from 0 to this count minus one. Ids run up to 6,
        // so this must stay at 7. Adding a new id above 6 means raising it.
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The id picks both the layout and the one holder variable that gets set; the other
        // holders stay null, and only the matching fill call runs.
        int viewType = getItemViewType(position);
        //文字
        TextHolder textHolder = null;
        //招呼
        HelloHolder helloHolder = null;
        //问答
        ListHolder listHolder = null;
        //图片
        PicHolder picHolder = null;
        //语音
        VoiceHolder voiceHolder = null;
        //发红包
        RedPacketHolder redHolder = null;

        // ListView hands back a recycled view only from the pool of the same type id, so the casts
        // in the else branch match the holder that was stored as that view's tag.
        if (convertView == null) {
            switch (viewType) {
                case 1: //文本消息
                    textHolder = new TextHolder(); //文本
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_text_view, null); //布局
                    // The init methods run only when a row is first inflated. Click listeners set
                    // there capture that first position, so the red-packet ones read the position
                    // that fillRedHolder keeps in the holder. The fill methods below run on every bind.
                    initTextHolder(convertView, textHolder, position);
                    convertView.setTag(textHolder);
                    break;
                case 2: //打招呼
                    helloHolder = new HelloHolder(); //招呼
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_hello_view, null);
                    initHelloHolder(convertView, helloHolder, position);
                    convertView.setTag(helloHolder);
                    break;
                case 3: //问答
                    listHolder = new ListHolder(); //问答
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_list_view, null);
                    initListHolder(convertView, listHolder, position);
                    convertView.setTag(listHolder);
                    break;
                case 4: //图片
                    picHolder = new PicHolder(); // 图片
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_pic_view, null);
                    initPicHolder(convertView, picHolder, position);
                    convertView.setTag(picHolder);
                    break;
                case 5: //语音
                    voiceHolder = new VoiceHolder(); //语音
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_voice_view, null);
                    initVoiceHolder(convertView, voiceHolder, position);
                    convertView.setTag(voiceHolder);
                    break;
                case 6://红包
                    redHolder = new RedPacketHolder();//发红包
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_red_view, null);
                    initRedHolder(convertView, redHolder, position);
                    convertView.setTag(redHolder);
                    break;
            }
        } else {
            switch (viewType) {
                case 1: //文字
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case 2:
                    helloHolder = (HelloHolder) convertView.getTag();
                    break;
                case 3:
                    listHolder = (ListHolder) convertView.getTag();
                    break;
                case 4:
                    picHolder = (PicHolder) convertView.getTag();
                    break;
                case 5:
                    voiceHolder = (VoiceHolder) convertView.getTag();
                    break;
                case 6:
                    redHolder = (RedPacketHolder) convertView.getTag();
                    break;
            }
        }
        // Runs for both new and recycled rows, so every visible field is rewritten from the
        // message at this position; id 0 is never produced, so it has no case.
        switch (viewType) {
            case 1://文本
                fillTextHolder(textHolder, position);
                break;
            case 2://招呼
                fillHelloHolder(helloHolder, position);
                break;
            case 3:
                fillListHolder(listHolder, position);
                break;
            case 4:
                fillPicHolder(picHolder, position);
                break;
            case 5:
                fillVoiceHolder(voiceHolder, position);
                break;
            case 6:
                fillRedHolder(redHolder, position);
                break;
        }
        return convertView;
    }

    /**
     * 初始化文本控件
     *
     * @param convertView 初始化的view
     * @param textHolder  文本控件的内部类
     */
    private void initTextHolder(View convertView, TextHolder textHolder, int position) {
        // Views are looked up once per inflated row and kept in the holder, so later binds skip
        // findViewById.
        textHolder.fromIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_txt_from_icon);
        textHolder.myIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_txt_my_icon);
        textHolder.fromTimes = (TextView) convertView.findViewById(R.id.item_chat_txt_from_times);
        textHolder.myTimes = (TextView) convertView.findViewById(R.id.item_chat_txt_my_times);
        textHolder.fromTxt = (TextView) convertView.findViewById(R.id.item_chat_txt_from_txt);
        textHolder.myTxt = (TextView) convertView.findViewById(R.id.item_chat_txt_my_txt);
        textHolder.mySend = (TextView) convertView.findViewById(R.id.item_chat_txt_my_send);
        textHolder.fromRl = (RelativeLayout) convertView.findViewById(R.id.item_chat_txt_from_rl);
        textHolder.myRl = (RelativeLayout) convertView.findViewById(R.id.item_chat_txt_my_rl);
        textHolder.dis = (TextView) convertView.findViewById(R.id.item_chat_txt_dis);
        // The listener reads only chatMain, which is the same for every row, so the position
        // captured when the row was inflated does not matter here.
        textHolder.fromIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_UserFiles.class);
                // The profile screen gets the fixed extra from="email" and the other party's uid
                // under "other_name".
                intent.putExtra("from", "email");
                intent.putExtra("other_name", chatMain.getUid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 填充数据
     */
    private void fillTextHolder(TextHolder textHolder, int position) {
        // The distance label appears only on the last row and only when the header has a distance.
        // For example, distance "350" with stored sex "1" reads 他距离你350米, and with sex "0" reads
        // 她距离你350米.
        if (position == messages.size() - 1) {//距离
            if (!AppUtils.isNullThis(chatMain.getDistance())) {
                textHolder.dis.setVisibility(View.VISIBLE);
                // getSEX is called with equals, so the stored sex value must be non-null.
                String sexStr = storage.getSEX().equals("0") ? "她" : "他";
                textHolder.dis.setText(sexStr + "距离你" + chatMain.getDistance() + "米");
            }
        } else {
            textHolder.dis.setVisibility(View.GONE);
        }
        // getSide must be non-null here; getItemViewType gives id 1 only to messages whose side is
        // "OPPOSITE".
        if (messages.get(position).getSide().equals("OPPOSITE")) { //对方说的话
            textHolder.fromRl.setVisibility(View.VISIBLE);
            textHolder.myRl.setVisibility(View.GONE);
            // The other party's avatar comes from the conversation header, not from the message.
            PicUtil.displayImage(chatMain.getImg(), textHolder.fromIcon, options); //头像
            String data = messages.get(position).getContent();
            textHolder.fromTxt.setText(data);
            // AppUtils.toTime formats the message's time string for display.
            textHolder.fromTimes.setText(AppUtils.toTime(messages.get(position).getTime()));
        } else { //自己说的话
            textHolder.fromRl.setVisibility(View.GONE);
            textHolder.myRl.setVisibility(View.VISIBLE);
            PicUtil.displayImage(storage.getAVATAR(), textHolder.myIcon, options); //自己的头像
            String data = messages.get(position).getContent();
            textHolder.myTxt.setText(data);
            textHolder.fromTimes.setText(messages.get(position).getTime());
        }
        // Only the first and last rows keep their time. With five messages, positions 0 and 4 show
        // it and positions 1 to 3 hide it.
        if (position == 0 || position == messages.size() - 1) { //首尾显示时间
            textHolder.fromTimes.setVisibility(View.VISIBLE);
        } else {
            textHolder.fromTimes.setVisibility(View.GONE);

        }

    }

    /**
     * 初始化问答的控件
     *
     * @param convertView
     * @param listHolder
     * @param position
     */
    private void initListHolder(View convertView, ListHolder listHolder, int position) {
        // No listeners are set here; fillListHolder sets them on each bind because they depend on
        // the bound position.
        listHolder.fromRl = (RelativeLayout) convertView.findViewById(R.id.item_chat_list_from_rl);
        listHolder.myRl = (RelativeLayout) convertView.findViewById(R.id.item_chat_list_my_rl);
        listHolder.fromSlv = (ScrollerListView) convertView.findViewById(R.id.item_chat_list_from_slv);
        listHolder.myIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_list_my_icon);
        listHolder.myTxt = (TextView) convertView.findViewById(R.id.item_chat_list_my_txt);
        listHolder.mySend = (TextView) convertView.findViewById(R.id.item_chat_list_my_send);
        listHolder.myTimes = (TextView) convertView.findViewById(R.id.item_chat_list_my_times);
        listHolder.dis = (TextView) convertView.findViewById(R.id.item_chat_list_dis);
    }

    /**
     * 填充问答的数据
     */
    private void fillListHolder(ListHolder listHolder, final int position) {
        // Same distance rule as the other rows: the last position only, and only when a distance
        // is present.
        if (position == messages.size() - 1) {//距离
            if (!AppUtils.isNullThis(chatMain.getDistance())) {
                listHolder.dis.setVisibility(View.VISIBLE);
                String sexStr = storage.getSEX().equals("0") ? "她" : "他";
                listHolder.dis.setText(sexStr + "距离你" + chatMain.getDistance() + "米");
            }
        } else {
            listHolder.dis.setVisibility(View.GONE);
        }
        // A non-null answers list selects the question layout, and an absent one selects the
        // user's own reply layout inside the same row type.
        if (messages.get(position).getAnswers() != null) {//有问题
            listHolder.fromRl.setVisibility(View.VISIBLE);
            listHolder.myRl.setVisibility(View.GONE);
            ArrayList<ChatMainAnswerEntity> answers = messages.get(position).getAnswers();
            // A new ChatAnswerAdapter is built on every bind, so a recycled row shows this
            // message's answers and not those of the message it showed before.
            ChatAnswerAdapter adapter = new ChatAnswerAdapter(context, answers);
            listHolder.fromSlv.setAdapter(adapter); //问题列表
            // The item listener is replaced on every bind, so it captures the position now bound.
            setAnswerItemClick(listHolder, position); //点击事件
        } else { //无问题
            listHolder.fromRl.setVisibility(View.GONE); //隐藏对方的问题列表
            listHolder.myRl.setVisibility(View.VISIBLE); //显示自己的
            // The user's own layout is shown with its send button hidden.
            listHolder.mySend.setVisibility(View.GONE); //回答发送按钮
        }
    }

    /**
     * 选择回答问题的点击事件
     *
     * @param listHolder 控件内部类
     * @param position   位置
     */
    private void setAnswerItemClick(final ListHolder listHolder, final int position) {
        listHolder.fromSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int answerPosition, long id) {
                // Reads the message again at click time because the list may have changed since
                // the row was bound. answerPosition indexes the answer list, not the chat list.
                if (messages.get(position).getAnswers() != null) {
                    // get(answerPosition) throws if the answer list has grown shorter than the
                    // tapped index; a null entry at that index is skipped.
                    if (messages.get(position).getAnswers().get(answerPosition) != null) {
                        // Only the chosen answer's id is sent; the conversation id comes from
                        // chatMain inside answerQuestion.
                        String answer = messages.get(position).getAnswers().get(answerPosition).getId();
                        answerQuestion(answer);
                    }
                }
            }
        });
    }

    /**
     * 回答问题
     *
     * @param answerId 答案id
     */
    private void answerQuestion(String answerId) {
        // Posts the conversation id, the answer id and the user's token to "/msg/answerQA"; the
        // cast to Activity needs an Activity context.
        AppOkHttpInterface http = new AppOkHttpInterface();
        http.answerThisQuestion(chatMain.getId(), answerId, storage.getTOKEN(), "/msg/answerQA", new LoadingResponseHandler((Activity) context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The base handler's own success handling runs before the response is read.
                super.onSuccess(statusCode, headers, response);
                Message message = Message.obtain();
                // A code of 200 counts as success. The answer text comes from data.answer and is
                // turned into a local message with side "OWN", stamped with the current time.
                if (response.optInt("code") == 200) {
                    JSONObject data = response.optJSONObject("data"); //数据
                    NewChatMianEntity entity = new NewChatMianEntity();
                    entity.setSide("OWN"); //指定为自己说的话
                    entity.setTime(AppUtils.getNowTime()); //指定时间为当前时间
                    entity.setContent(data.optString("answer"));//答案
                    // The new message is appended straight to the shared list; the list is redrawn
                    // only when MessageHandler handles 101.
                    messages.add(entity);//加入
                    // 101 makes the handler remove question messages and refresh the list.
                    message.what = 101;
                } else { //失败没加入
                    // MessageHandler has no case for 7809, so a failed answer changes nothing on
                    // screen.
                    message.what = 7809;
                }
                // The no-argument Handler binds to the calling thread's Looper, so this callback
                // must run on a thread that has one, such as the main thread; the message is
                // handled after this callback returns.
                MessageHandler handler = new MessageHandler();
                handler.sendMessage(message);
            }
        });
    }


    /**
     * 初始化图片的数据控件
     *
     * @param convertView 初始化的控件
     * @param picHolder   图片数据控件的内部类
     */
    private void initPicHolder(View convertView, PicHolder picHolder, int position) {
        // Picture rows show only the other party's side, so only the "from" views are looked up.
        picHolder.fromSlv = (RoundImageView) convertView.findViewById(R.id.item_chat_pict_from_slv);
        picHolder.fromIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_pict_from_icon);
        picHolder.fromTimes = (TextView) convertView.findViewById(R.id.item_chat_pict_from_times);
        picHolder.fromTxt = (TextView) convertView.findViewById(R.id.item_chat_pic_from_txt);
        picHolder.dis = (TextView) convertView.findViewById(R.id.item_chat_pic_dis);
        // Opens the other party's profile; like the text row, it reads only chatMain.
        picHolder.fromIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_UserFiles.class);
                intent.putExtra("from", "email");
                intent.putExtra("other_name", chatMain.getUid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 填充图片的数据
     *
     * @param picHolder 图片控件的内部类
     */
    private void fillPicHolder(PicHolder picHolder, int position) {
        // Distance label: the last position with a non-empty distance only.
        if (position == messages.size() - 1) {//距离
            if (!AppUtils.isNullThis(chatMain.getDistance())) {
                picHolder.dis.setVisibility(View.VISIBLE);
                String sexStr = storage.getSEX().equals("0") ? "她" : "他";
                picHolder.dis.setText(sexStr + "距离你" + chatMain.getDistance() + "米");
            }
        } else {
            picHolder.dis.setVisibility(View.GONE);
        }
        // The avatar always comes from the conversation header, because this layout has no side of
        // its own.
        PicUtil.displayImage(chatMain.getImg(), picHolder.fromIcon, options);
        picHolder.fromTimes.setText(AppUtils.toTime(messages.get(position).getTime()));
        // The time text is set on every row, then hidden unless the row is the first or the last.
        // With three messages, only position 1 hides it.
        if (position != 0 && position != messages.size() - 1) {//非首尾隐藏时间
            picHolder.fromTimes.setVisibility(View.GONE);
        }
        // The message content is used as the picture URL and loaded with the shared options.
        PicUtil.displayImage(messages.get(position).getContent(), picHolder.fromSlv, options);
    }

    /**
     * 初始化语音控件
     *
     * @param convertView 初始化的控件
     * @param voiceHolder 语音控件的内部类
     */
    private void initVoiceHolder(View convertView, VoiceHolder voiceHolder, int position) {
        // The voice bubble, its animation image and the length label are looked up once per
        // inflated row.
        voiceHolder.fromIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_voice_from_icon);
        voiceHolder.fromVoice = (TextView) convertView.findViewById(R.id.item_chat_voice_from_voice);
        voiceHolder.fromAnimation = (ImageView) convertView.findViewById(R.id.item_chat_voice_from_animation);
        voiceHolder.fromLength = (TextView) convertView.findViewById(R.id.item_chat_voice_from_length);
        voiceHolder.fromTimes = (TextView) convertView.findViewById(R.id.item_chat_voice_from_times);
        voiceHolder.dis = (TextView) convertView.findViewById(R.id.item_chat_voice_dis);
        voiceHolder.fromIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_UserFiles.class);
                intent.putExtra("from", "email");
                intent.putExtra("other_name", chatMain.getUid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 填充语音控件内部类
     *
     * @param voiceHolder 语音控件的内部类
     */
    private void fillVoiceHolder(final VoiceHolder voiceHolder, final int position) {
        // Distance label: the last position with a non-empty distance only.
        if (position == messages.size() - 1) {//距离
            if (!AppUtils.isNullThis(chatMain.getDistance())) {
                voiceHolder.dis.setVisibility(View.VISIBLE);
                String sexStr = storage.getSEX().equals("0") ? "她" : "他";
                voiceHolder.dis.setText(sexStr + "距离你" + chatMain.getDistance() + "米");
            }
        } else {
            voiceHolder.dis.setVisibility(View.GONE);
        }
        // Voice rows show only the other party's avatar, from the header.
        PicUtil.displayImage(chatMain.getImg(), voiceHolder.fromIcon, options); //头像

        // Set again on each bind so a tap plays the voice at the current position. The player is
        // rebuilt here if onCompletion, releasePlayer or a failed tap has nulled it.
        voiceHolder.fromVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    player = new MediaPlayer();
                }
                // The message content is used as the media source URL for the shared player.
                playVoice(messages.get(position).getContent(), voiceHolder); //播放地址
            }
        });
        // The time is formatted and shown only on the first and last rows; other rows hide it
        // without setting its text.
        if (position == 0 || position == messages.size() - 1) {//首尾显示时间
            voiceHolder.fromTimes.setVisibility(View.VISIBLE);
            voiceHolder.fromTimes.setText(AppUtils.toTime(messages.get(position).getTime()));
        } else {
            voiceHolder.fromTimes.setVisibility(View.GONE);
        }
    }

    /**
     * 播放语音和动画
     *
     * @param voiceUrl 播放的url
     * @param holder   语音控件的内部类
     */
    private void playVoice(String voiceUrl, VoiceHolder holder) {
        try {
            // A tap while a clip is playing does nothing. isPlaying is also false while a source
            // is still loading, which is how a repeat tap reaches the catch.
            if (!player.isPlaying()) {
                // Set on every play because the player may have been built fresh since the last
                // clip.
                player.setOnCompletionListener(this);
                player.setDataSource(voiceUrl);
                // The source is loaded off the UI thread; playback starts once it is ready. A load
                // that fails calls onCompletion, since no OnErrorListener is set.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                player.prepareAsync();
                // The animation comes from the row's background drawable. It runs while the voice
                // loads and plays, and is stopped in onCompletion or releasePlayer.
                voiceAnimation = (AnimationDrawable) holder.fromAnimation.getBackground();
                voiceAnimation.start();
            }
        } catch (Exception e) {
            // Every exception from the setup above is handled the same way.
            e.printStackTrace();
            // 出错（如加载中再次点击）时释放播放器，下次点击重建，并停止动画
            player.release();
            player = null;
            if (voiceAnimation != null) {
                voiceAnimation.stop();
            }
        }
    }

    /**
     * 初始化内部类
     *
     * @param convertView 控件加载到的view
     * @param helloHolder 招呼内部类
     */
    private void initHelloHolder(View convertView, HelloHolder helloHolder, int position) {
        // Hello rows show only the user's own side; distance is the one view shared with the other
        // layouts.
        helloHolder.myIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_hello_my_icon);
        helloHolder.myHello = (TextView) convertView.findViewById(R.id.item_chat_hello_my_hello);
        helloHolder.myTimes = (TextView) convertView.findViewById(R.id.item_chat_hello_my_times);
        helloHolder.dis = (TextView) convertView.findViewById(R.id.item_chat_hello_dis);
    }

    /**
     * 填充招呼的视图内部类
     *
     * @param helloHolder 内部类
     */
    private void fillHelloHolder(HelloHolder helloHolder, int position) {
        // Distance label: the last position with a non-empty distance only.
        if (position == messages.size() - 1) {//距离
            if (!AppUtils.isNullThis(chatMain.getDistance())) {
                helloHolder.dis.setVisibility(View.VISIBLE);
                String sexStr = storage.getSEX().equals("0") ? "她" : "他";
                helloHolder.dis.setText(sexStr + "距离你" + chatMain.getDistance() + "米");
            }
        } else {
            helloHolder.dis.setVisibility(View.GONE);
        }
        // Unlike the other rows, the time here is shown on every position. Id 2 covers every
        // message whose side is not "OPPOSITE", so all the user's own messages render in this
        // bubble.
        helloHolder.myTimes.setText(AppUtils.toTime(messages.get(position).getTime()));
        // The user's own avatar comes from stored preferences, not from the header.
        PicUtil.displayImage(storage.getAVATAR(), helloHolder.myIcon, options);
        String hello = messages.get(position).getContent();
        helloHolder.myHello.setText(hello);

    }

    /**
     * 初始化红包控件的内部类
     *
     * @param convertView 初始化的view
     * @param redHolder   内部类对象
     */
    private void initRedHolder(View convertView, final RedPacketHolder redHolder, final int position) {
        // Runs once per inflated row, so anything done here with the position applies only to the
        // message that first filled this row.
        redHolder.fromIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_red_from_icon);
        redHolder.fromContentRl = (RelativeLayout) convertView.findViewById(R.id.item_chat_red_from_content_rl);
        redHolder.fromRl = (RelativeLayout) convertView.findViewById(R.id.item_chat_red_from_rl);
        redHolder.fromTxt = (TextView) convertView.findViewById(R.id.item_chat_red_from_txt_txt);
        redHolder.fromTimes = (TextView) convertView.findViewById(R.id.item_chat_red_from_times);
        redHolder.fromPac = (ImageView) convertView.findViewById(R.id.item_chat_red_from_pac);
        redHolder.dis = (TextView) convertView.findViewById(R.id.item_chat_red_dis);
        //头像点击
        redHolder.fromIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_UserFiles.class);
                intent.putExtra("from", "email");
                intent.putExtra("other_name", chatMain.getUid());
                context.startActivity(intent);
            }
        });
        redHolder.fromPac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red packet states: "INIT" opens the dialog, "USED" shows a toast, and any other
                // value does nothing on tap. getRedStat must not be null here. The position is the
                // one fillRedHolder last bound, since a recycled row stands for another message.
                if (messages.get(redHolder.position).getRedStat().equals("INIT")) {
                    showOpenRedDialog();
                } else if (messages.get(redHolder.position).getRedStat().equals("USED")) {
                    AppUtils.toastMsg(context, "该红包已使用!");
                }
            }
        });
        // Same state rule as the packet image, so a tap anywhere on the message body behaves like
        // a tap on the packet.
        redHolder.fromContentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messages.get(redHolder.position).getRedStat().equals("INIT")) {
                    showOpenRedDialog();
                } else if (messages.get(redHolder.position).getRedStat().equals("USED")) {
                    AppUtils.toastMsg(context, "该红包已使用!");
                }
            }
        });
        // Only checked when the row is inflated, so a recycled row later bound to an opened packet
        // sends no broadcast; getRedStat must be non-null. The "show_input" action is an
        // app-defined broadcast for whatever receiver listens for it.
        if (messages.get(position).getRedStat().equals("OPEN")) { //如果红包已打开了就显示键盘
            Intent intent = new Intent();
            intent.setAction("show_input");
            context.sendBroadcast(intent);
        }


        // The user's own side views are looked up after the broadcast; they are used by the
        // visibility switch below and by fillRedHolder.
        redHolder.myIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_red_my_icon);
        redHolder.myTimes = (TextView) convertView.findViewById(R.id.item_chat_red_my_times);
        redHolder.myRed = (TextView) convertView.findViewById(R.id.item_chat_red_my_red);
        redHolder.mySend = (TextView) convertView.findViewById(R.id.item_chat_red_my_send);
        redHolder.myRl = (RelativeLayout) convertView.findViewById(R.id.item_chat_red_my_rl);
        // fillRedHolder sets the same two visibilities again on every bind, testing for "OPPOSITE"
        // where this tests for "OWN".
        if (messages.get(position).getSide().equals("OWN")) {
            redHolder.fromRl.setVisibility(View.GONE);
            redHolder.myRl.setVisibility(View.VISIBLE);
        } else {
            redHolder.fromRl.setVisibility(View.VISIBLE);
            redHolder.myRl.setVisibility(View.GONE);
        }
        // Hides the time on middle rows at inflate time; fillRedHolder repeats this check on every
        // bind.
        if (position != 0 && position != messages.size() - 1) {//非首尾隐藏时间
            redHolder.fromTimes.setVisibility(View.GONE);
        }
    }

    /**
     * 红包的填充内容
     *
     * @param redHolder 红包的内部类
     */
    private void fillRedHolder(RedPacketHolder redHolder, int position) {
        redHolder.position = position; //点击时用当前绑定的位置
        // Distance label: the last position with a non-empty distance only.
        if (position == messages.size() - 1) {//距离
            if (!AppUtils.isNullThis(chatMain.getDistance())) {
                redHolder.dis.setVisibility(View.VISIBLE);
                String sexStr = storage.getSEX().equals("0") ? "她" : "他";
                redHolder.dis.setText(sexStr + "距离你" + chatMain.getDistance() + "米");
            }
        } else {
            redHolder.dis.setVisibility(View.GONE);
        }
        if (messages.get(position).getSide().equals("OPPOSITE")) { //对方说的话
            redHolder.fromRl.setVisibility(View.VISIBLE);
            redHolder.myRl.setVisibility(View.GONE);
            // Avatar, text and formatted time of the other party's packet message.
            PicUtil.displayImage(chatMain.getImg(), redHolder.fromIcon, options); //头像
            String content = messages.get(position).getContent();
            redHolder.fromTxt.setText(content);
            redHolder.fromTimes.setText(AppUtils.toTime(messages.get(position).getTime()));

        } else { //自己说的话
            redHolder.fromRl.setVisibility(View.GONE);
            redHolder.myRl.setVisibility(View.VISIBLE);
            // For the user's own packet, the time is always shown and the send button is hidden.
            PicUtil.displayImage(storage.getAVATAR(), redHolder.myIcon, options); //自己的头像
            redHolder.myTimes.setVisibility(View.VISIBLE);
            redHolder.myTimes.setText(AppUtils.toTime(messages.get(position).getTime()));
            redHolder.myRed.setText(messages.get(position).getContent());
            redHolder.mySend.setVisibility(View.GONE);
        }
        // With three messages, only position 1 hides the other party's time; positions 0 and 2
        // keep it.
        if (position != 0 && position != messages.size() - 1) {//非首尾隐藏时间
            redHolder.fromTimes.setVisibility(View.GONE);
        }
    }

    /**
     * 只显示拆开的红包
     */
    private void showOpenRedDialog() {
        // A new dialog is built on every call and kept in redDialog, so the open button in
        // initOpenRedView can dismiss it.
        redDialog = new Dialog(context);
        redDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
        View view = LayoutInflater.from(context).inflate(R.layout.open_red_view, null); //红包
        // The views must be wired before setContentView, because initOpenRedView captures
        // openButton for its click handler.
        initOpenRedView(view); //初始化控件
        redDialog.setContentView(view); //内容
        Window window = redDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes(); //布局
        window.setGravity(Gravity.CENTER); //加载中间
        // Width is the display width minus 200 pixels; for example, a 1080-pixel display gives
        // 880.
        layoutParams.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - 200; //宽度
        // The height is divided before it is multiplied, so a 1000-pixel display gives 333 times
        // 2, which is 666, and a 1920-pixel display gives 1280.
        layoutParams.height = (((Activity) context).getWindowManager().getDefaultDisplay().getHeight() / 3) * 2;//高度
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(R.color.tr);//设置透明底色
        window.setAttributes(layoutParams); //填充
        // A touch outside the dialog cancels it without any request.
        redDialog.setCanceledOnTouchOutside(true); //外面点击 取消
        redDialog.show();
    }

    /**
     * 初始化打开红包的控件
     */
    private void initOpenRedView(View view) {
        // Declared final so the click listener can start the animation on it and change its
        // background.
        final ImageView openButton = (ImageView) view.findViewById(R.id.opend_red_iv);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击动画
                // Slides the button from 150 pixels above its place down to rest with an
                // overshoot; it starts after a one-second delay and runs for one second.
                TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -150.0F, 0.0F); //x,y轴
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(1000L); //动画播放时间
                animation.setStartOffset(1000);
                openButton.startAnimation(animation); //开始动画
                //点击后打开的图片
                openButton.setBackgroundResource(R.drawable.redpocket_btn_apart); //赋予背景图像
                // The dialog is dismissed before the request is sent, whether or not the request
                // succeeds.
                if (redDialog.isShowing()) { //取消
                    redDialog.dismiss();
                }
                //执行打开红包的网络请求
                openRedPackage();
            }
        });
        //昵称
        TextView nickTv = (TextView) view.findViewById(R.id.opend_red_nick);
        // The dialog shows the other party's nickname and avatar, taken from the header.
        nickTv.setText(chatMain.getNickName());
        //头像
        RoundImageView iconRiv = (RoundImageView) view.findViewById(R.id.opend_red_icon);
        // The avatar gets a corner radius of 10.
        iconRiv.setRectAdius(10.0f); //圆角
        PicUtil.displayImage(chatMain.getImg(), iconRiv, options); //显示

    }

    /**
     * 打开红包
     */
    private void openRedPackage() {
        // Posts only the conversation id and the token to "/msg/openRed"; no message position is
        // sent.
        AppOkHttpInterface http = new AppOkHttpInterface();
        http.opendRedPackage(chatMain.getId(), storage.getTOKEN(), "/msg/openRed", new LoadingResponseHandler((Activity) context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message message = Message.obtain();
                // On code 200 the input box is asked for by broadcast, and the message keeps what
                // 0 from Message.obtain, which MessageHandler ignores.
                if (response.optInt("code") == 200) {
                    //通知显示输入框
                    Intent intent = new Intent();
                    intent.setAction("show_input");
                    context.sendBroadcast(intent);
                } else {
                    // 203 makes MessageHandler show the 操作失败 toast.
                    message.what = 203;
                }
                // Bound to the calling thread's Looper, as in answerQuestion.
                MessageHandler handler = new MessageHandler();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Public so code outside the adapter can free the player; after it runs, the next voice
        // tap builds a new player. The animation is stopped only when a player existed.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            if (voiceAnimation != null) {
                if (voiceAnimation.isRunning()) {
                    voiceAnimation.stop();
                }
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is released after each clip or failed load, so the next tap in fillVoiceHolder
        // creates a new one. voiceAnimation was set by playVoice.
        player.release();
        player = null;
        voiceAnimation.stop();
    }

    /**
     * 处理信息的handler
     */
    class MessageHandler extends Handler {
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handles 101 (answer accepted) and 203 (open-red failure); any other value is
            // ignored.
            switch (msg.what) {
                case 101: //问题回答成功
                    // A message is removed whenever its answers list is non-null, which is the
                    // same test fillListHolder uses to show a question.
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getAnswers() != null) {
                            messages.remove(i);
                        }
                    }
                    // The refresh draws the appended "OWN" answer, which getItemViewType gives id
                    // 2, and drops the removed question rows.
                    ChatMessageAdapter.this.notifyDataSetChanged(); //刷新界面
                    break;
                case 203:
                    AppUtils.toastMsg(context, "操作失败");
                    break;

            }
        }
    }

    /**
     * 文字内部类
     */
    class TextHolder {
        /**
         * Filled once by initTextHolder and reused for every later bind of the same row.
         */
        private RoundImageView fromIcon; //对方头像
        private RoundImageView myIcon; //自己的头像
        private TextView fromTimes; //对方发送时的时间
        private TextView myTimes; //自己发送的时间
        private TextView fromTxt; //对方的消息
        private TextView myTxt; //自己发送时的消息
        private TextView mySend; //自己的发送按钮
        private RelativeLayout fromRl; //对方消息的父布局
        private RelativeLayout myRl; //自己发送的消息布局
        private TextView dis;//距离
    }

    /**
     * 提示内部类，自己发送打招唿
     */
    class HelloHolder {
        /**
         * Filled once by initHelloHolder; fillHelloHolder writes every field on each bind.
         */
        private RoundImageView myIcon; //自己的头像
        private TextView myHello; //自己的招呼内容
        private TextView myTimes; //自己发送的时间
        private TextView dis;//距离
    }

    /**
     * 问答的内部类
     */
    public class ListHolder {
        private RelativeLayout fromRl; //父布局
        private RelativeLayout myRl; //我的布局
        private RoundImageView myIcon; //我的头像
        /**
         * Public, while the other fields are private to the enclosing adapter; fillListHolder sets
         * its adapter and item listener on each bind.
         */
        public ScrollerListView fromSlv; //提问列表
        private TextView myTimes; //我的发送时间
        private TextView mySend; //我的发送
        private TextView myTxt; //我的发送的数据
        private TextView dis;//距离
    }

    /**
     * 图片的内部类
     */
    class PicHolder {
        /**
         * Filled once by initPicHolder; only the other party's side exists in this layout.
         */
        private RoundImageView fromIcon; //对方头像
        private TextView fromTxt; //对方文字说明
        private TextView fromTimes; //对方发送时间
        private RoundImageView fromSlv; //要显示的图片
        private TextView dis;//距离
    }

    /**
     * 语音的内部类
     */
    class VoiceHolder {
        /**
         * Filled once by initVoiceHolder; playVoice reads fromAnimation to start the clip's
         * animation.
         */
        private RoundImageView fromIcon; //对方头像
        private TextView fromVoice; //点击播放语音
        private ImageView fromAnimation; //播动画
        private TextView fromLength; //播放的语音长度
        private TextView fromTimes; //对方发送时间
        private TextView dis;//距离
    }

    /**
     * 发红包的内部类
     */
    class RedPacketHolder {
        /**
         * Filled by initRedHolder on inflate; position is rewritten by fillRedHolder on every bind
         * so the click listeners read the current message.
         */
        private RoundImageView fromIcon; //对方头像
        private RelativeLayout fromContentRl;//对方发的信息
        private RelativeLayout fromRl; //对方布局
        private TextView fromTxt; //对方的话
        private TextView fromTimes; //对方发送时间
        private ImageView fromPac; //对方发的红包
        private RoundImageView myIcon; //我的头像
        private TextView myTimes; // 我的时间
        private TextView myRed;//我的红包字样
        private TextView mySend; //我的发送按钮
        private RelativeLayout myRl;//我的信息
        private TextView dis;//距离
        private int position; //当前绑定的位置
    }

}
