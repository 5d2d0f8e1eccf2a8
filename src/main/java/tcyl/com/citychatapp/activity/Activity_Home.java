/*
 * Shows the five-tab home screen, with one Activity per tab, and a question bar under the tabs
 * that steps through the questions parsed from LocationFileJson.bot_ques. The tab Activities steer
 * this screen by broadcast. "into_email_view" selects the mail tab, and "show_bottom_question" and
 * "hidden_bottom_view" show or hide the bar. The receiver for these lives from onCreate to
 * onDestroy. On creation the screen also selects the mail tab for the "from" values that ask for
 * it, and starts AppService when APP reports it is not running.
 */
package tcyl.com.citychatapp.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.LocationFileJson;
import tcyl.com.citychatapp.service.AppService;

/**
 * function: 主界面，底部五个标签（缘分、附近、搜索、信箱、我的），每个标签是一个 Activity
 * (Activity_TabFate / Activity_TabNear / Activity_TabSearch / Activity_TabEmail / Activity_TabMe)，
 * 返回键由各标签自己处理。
 * Extra "from": "notification" (a tapped push) and "info" (the letters banner of a profile) open
 * the mail tab; any other value ("pk" ...) opens the first tab.
 */
public class Activity_Home extends TabActivity {

    /**
     * Each tag names a tab when it is added and is also the key that setCurrentTabByTag looks up,
     * so both uses must keep the same string.
     */
    private static final String TAB_FATE = "fate";
    private static final String TAB_NEAR = "near";
    private static final String TAB_SEARCH = "search";
    private static final String TAB_EMAIL = "email";
    private static final String TAB_ME = "me";

    private TabHost tabHost;

    // 底部问题栏：一次显示 LocationFileJson.bot_ques 中的一道题和三个答案按钮
    private LinearLayout questionLayout;
    private TextView questionText;
    private Button answerButton1, answerButton2, answerButton3;
    private JSONArray questions;
    /**
     * Index into questions of the question now on show; it stays 0 while the list is empty.
     */
    private int questionIndex = 0;

    private HomeReceiver homeReceiver;//广播接收者，标签页发来的切换和底部栏显示/隐藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initQuestionView();
        // Registered before the tabs are added, so the first tab's "show_bottom_question" from
        // its onResume is received.
        registerHomeReceiver();
        initTabs();

        // A missing extra needs no check, because equals is called on the literals and a null from
        // simply keeps the first tab.
        String from = getIntent().getStringExtra("from");
        // 从通知栏或私信提示进来的，直接进入信箱
        if ("notification".equals(from) || "info".equals(from)) {
            tabHost.setCurrentTabByTag(TAB_EMAIL);
        }

        //后台读取信箱的服务没有运行时启动它
        if (!APP.isServiceRunning(this)) {
            // The service is started only when the check reports it is not running, so a running
            // service is not sent another start.
            Intent serviceIntent = new Intent(this, AppService.class);
            startService(serviceIntent);
        }
    }

    /**
     * 添加五个标签
     */
    private void initTabs() {
        tabHost = getTabHost();
        addTab(TAB_FATE, "缘分", Activity_TabFate.class);
        addTab(TAB_NEAR, "附近", Activity_TabNear.class);
        addTab(TAB_SEARCH, "搜索", Activity_TabSearch.class);
        addTab(TAB_EMAIL, "信箱", Activity_TabEmail.class);
        addTab(TAB_ME, "我的", Activity_TabMe.class);
    }

    private void addTab(String tag, String label, Class<?> tabClass) {
        Intent intent = new Intent(this, tabClass);
        // The indicator is the text label alone, and the content Intent makes TabHost start the
        // tab's Activity inside this screen.
        TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(label).setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * 初始化底部问题栏，读出问题列表并显示第一题
     */
    private void initQuestionView() {
        questionLayout = (LinearLayout) findViewById(R.id.home_bottom_question);
        questionText = (TextView) findViewById(R.id.home_bottom_question_text);
        answerButton1 = (Button) findViewById(R.id.home_bottom_question_btn1);
        answerButton2 = (Button) findViewById(R.id.home_bottom_question_btn2);
        answerButton3 = (Button) findViewById(R.id.home_bottom_question_btn3);
        try {
            // Text that does not parse falls back to an empty array, so length() and optJSONObject
            // below still work and the bar stays hidden.
            questions = new JSONArray(LocationFileJson.bot_ques);
        } catch (JSONException e) {
            e.printStackTrace();
            questions = new JSONArray();
        }
        // Any of the three answers moves on to the next question; after the last one it starts
        // again from the first.
        View.OnClickListener answerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions.length() > 0) {
                    // The index wraps round: with 3 questions and index 2, (2 + 1) % 3 gives 0,
                    // the first question again. The length check avoids a modulo by zero on an
                    // empty list.
                    questionIndex = (questionIndex + 1) % questions.length();
                }
                showQuestion();
            }
        };
        answerButton1.setOnClickListener(answerListener);
        answerButton2.setOnClickListener(answerListener);
        answerButton3.setOnClickListener(answerListener);
        showQuestion();
    }

    /**
     * 显示当前的问题和三个答案
     */
    private void showQuestion() {
        // optJSONObject returns null for an index past the end or for an entry that is not an
        // object, and the bar is then hidden rather than showing blank texts. Nothing in this
        // method makes the bar visible again; only the "show_bottom_question" broadcast does.
        JSONObject question = questions.optJSONObject(questionIndex);
        if (question == null) {
            questionLayout.setVisibility(View.GONE);
            return;
        }
        questionText.setText(question.optString("question"));
        answerButton1.setText(question.optString("btn1"));
        answerButton2.setText(question.optString("btn2"));
        answerButton3.setText(question.optString("btn3"));
    }

    public void registerHomeReceiver() {
        homeReceiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders delivery of ordered broadcasts and has no effect on plain
        // sendBroadcast calls.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("into_email_view");
        filter.addAction("show_bottom_question");
        filter.addAction("hidden_bottom_view");
        registerReceiver(homeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the null check covers a destroy before
        // registration ran.
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
        super.onDestroy();
    }

    //广播接收器：进入信箱、显示底部问题栏、隐藏底部问题栏
    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("into_email_view")) {
                tabHost.setCurrentTabByTag(TAB_EMAIL);
            } else if (intent.getAction().equals("show_bottom_question")) {
                // The bar is shown only when there are questions, so an empty list never shows an
                // empty bar.
                if (questions.length() > 0) {
                    questionLayout.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("hidden_bottom_view")) {
                questionLayout.setVisibility(View.GONE);
            }
        }
    }
}
