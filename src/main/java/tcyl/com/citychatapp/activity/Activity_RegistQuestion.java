/*
 * Walks a signed-in user through a server-supplied list of questions one at a time and sends each
 * chosen answer to the server. onCreate posts message 303 to an inner Handler, and that message
 * fetches the list. Each network reply becomes another Handler message: 10 shows the question at
 * index 0, and 11 reports a failed answer. The current question is always the head of the shared
 * questions list. A successful answer removes it, and answering the last one opens the home screen
 * and closes this one.
 */
package tcyl.com.citychatapp.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.ChatAnswerAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.RegistQuestionAnswerEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

/**
 * 回答五个问题
 */
public class Activity_RegistQuestion extends BaseActivity {

    private RoundImageView iconView;
    private TextView contentView;
    private ListView answerList;
    private TextView titleView;

    /**
     * Supplies the token sent with both requests.
     */
    private SPStorage storage;

    /**
     * Parsed from the data array of the fetch reply, and null until that reply arrives with code
     * 200. Index 0 is the question on screen.
     */
    private ArrayList<RegistQuestionAnswerEntity> questions;

    private DisplayImageOptions displayOptions;

    /**
     * Rebuilt for every question from that question's answers, so a clicked list position is also
     * an index into those answers.
     */
    private ChatAnswerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_question);

        storage = new SPStorage(this);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        //取消推送提醒
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);

        initViews();

        setListeners();


        // Loading is queued rather than called directly, so it starts from the message loop after
        // onCreate returns.
        Message msg = Message.obtain();
        msg.what = 303;
        RegistQuestionHandler questionHandler = new RegistQuestionHandler();
        questionHandler.sendMessage(msg);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.public_title_content);
        titleView.setVisibility(View.VISIBLE);

        iconView = (RoundImageView) findViewById(R.id.regist_que_icon);
        contentView = (TextView) findViewById(R.id.regist_que_content);

        answerList = (ListView) findViewById(R.id.regist_que_answer);
    }

    private void setListeners() {
        answerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                answerQuestion(position);
            }
        });
    }

    /**
     * Fetches the question list with the stored token. On code 200 the data array is parsed with
     * Gson and message 10 renders the first question. On any other code the server's desc text is
     * toasted and the message keeps what 0, which the handler ignores.
     */
    private void loadQuestions() {
        String token = storage.getTOKEN();
        new AppOkHttpInterface().useTokenInterface(token, "/login/get5questions", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
                super.onSuccess(statusCode, headers, jo);

                Message msg = Message.obtain();
                int code = jo.optInt("code");
                if (code == 200) {
                    JSONArray questionData = jo.optJSONArray("data");

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<RegistQuestionAnswerEntity>>() {
                    }.getType();

                    questions = gson.fromJson(questionData.toString(), type);

                    msg.what = 10;
                } else {
                    AppUtils.toastMsg(Activity_RegistQuestion.this, jo.optString("desc"));
                }

                RegistQuestionHandler questionHandler = new RegistQuestionHandler();
                questionHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Answers the question at index 0 with the answer at the clicked position. A click can only
     * follow a render, because the list has no adapter before message 10, so questions is loaded
     * by then. A non-200 reply posts 11 and leaves the question in place for another try.
     */
    private void answerQuestion(int idx) {
        String questionId = questions.get(0).getTag();
        String answerId = questions.get(0).getAnswers().get(idx).getId();
        String whoId = questions.get(0).getUserId();
        String token = storage.getTOKEN();
        new AppOkHttpInterface().answerRegistQuestion(
                token, whoId, "/login/answer", questionId,
                answerId, new LoadingResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
                        super.onSuccess(statusCode, headers, jo);

                        Message msg = Message.obtain();
                        int code = jo.optInt("code");

                        if (code == 200) {
                            // A size of 1 means the question just answered was the last one. The
                            // list is left as it is, the home screen opens and this screen closes.
                            // msg keeps what 0, so the post below does nothing.
                            if (questions.size() == 1) {
                                Intent intent = new Intent(Activity_RegistQuestion.this, Activity_Home.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Activity_RegistQuestion.this.startActivity(intent);
                                finish();
                            } else {
                                questions.remove(0);
                                msg.what = 10;
                            }
                        } else {
                            msg.what = 11;
                        }

                        new RegistQuestionHandler().sendMessage(msg);
                    }
                });
    }


    /**
     * Dispatches on msg.what: 303 starts the fetch, 10 renders the head question and 11 toasts a
     * connection failure. Any other value, including 0, does nothing.
     */
    class RegistQuestionHandler extends Handler {
        public RegistQuestionHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // The number counts the current question as answered plus one, out of five.
                    // With five questions left it reads 1/5, and with one left it reads 5/5.
                    titleView.setText("回答问题(" + (6 - questions.size()) + "/5)");

                    contentView.setText(questions.get(0).getQuestion());

                    // 加载图片
                    PicUtil.displayImage(questions.get(0).getImage(), iconView, displayOptions);

                    // With no answers the earlier options are cleared, as they belong to
                    // another question.
                    if (questions.get(0).getAnswers() != null) {
                        adapter = new ChatAnswerAdapter(Activity_RegistQuestion.this, questions.get(0).getAnswers());
                        answerList.setAdapter(adapter);
                    } else {
                        answerList.setAdapter(null);
                    }

                    break;
                case 11:
                    AppUtils.toastMsg(Activity_RegistQuestion.this, "连接失败");
                    break;
                case 303:
                    loadQuestions();
                    break;
            }
        }
    }

}
