/*
 * Shows a daily pick of users two at a time. /login/getPK returns a list that is read as
 * consecutive pairs, and the first pair is shown. Tapping either side sends that user's id to
 * /login/commitPK. Each accepted choice drops the first pair and redraws the screen through
 * UserPkHandler; when no further full pair remains, the screen moves on to Activity_Home with
 * "from" = "pk". The title counter and the VS image both follow from how many users are left, and
 * the back key is consumed.
 */
package tcyl.com.citychatapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.FiveUserEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseAreaManager;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Activity_FiveUser extends BaseActivity {

    /**
     * Loading, empty-URI and failed images all show the tab_color color; images are cached in
     * memory and on disk.
     */
    private DisplayImageOptions imageOptions;
    private TextView titleView;
    private SharedPreferences preferences;

    private RelativeLayout layout1, layout2;
    private ImageView image1,image2,vsImage;
    private TextView name1,info1,sayHello1,name2,info2,sayHello2;
    private SPStorage storage;
    /**
     * Candidates in pairs: indices 0 and 1 are the pair on screen, and chooseUser removes both
     * after a 200 reply.
     */
    private ArrayList<FiveUserEntity> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_five_user);
        storage = new SPStorage(this);
        // Starts empty, so chooseUser returns early if tapped before loadPkUsers answers.
        users=new ArrayList<FiveUserEntity>();
        if (preferences == null) {
            preferences = this.getSharedPreferences("qy", Context.MODE_PRIVATE);
        }
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.tab_color).showImageForEmptyUri(R.color.tab_color).showImageOnFail(R.color.tab_color)
                .cacheInMemory(true).cacheOnDisk(true).build();
        initViews();
        setListeners();
        //加载PK对象
        loadPkUsers();
        // Loads the province data into APP.provinces; the request started above runs on its own.
        APP.provinces = BaseAreaManager.getBaseArea(APP.appContext).provinces;

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.public_title_content);
        titleView.setVisibility(View.VISIBLE);
        // Placeholder title shown before data arrives; UserPkHandler replaces it with the real
        // count.
        titleView.setText("每日精选"+"1/5");

        layout1=(RelativeLayout)findViewById(R.id.pk_user_layout_1);
        image1=(ImageView)findViewById(R.id.pk_user_img_1);
        name1=(TextView)findViewById(R.id.pk_user_name_1);
        info1=(TextView)findViewById(R.id.pk_user_info_1);
        sayHello1=(TextView)findViewById(R.id.pk_sayhello_1);
        layout2=(RelativeLayout)findViewById(R.id.pk_user_layout_2);
        image2=(ImageView)findViewById(R.id.pk_user_img_2);
        name2=(TextView)findViewById(R.id.pk_user_name_2);
        info2=(TextView)findViewById(R.id.pk_user_info_2);
        sayHello2=(TextView)findViewById(R.id.pk_sayhello_2);
        vsImage=(ImageView)findViewById(R.id.pk_vs_iv);
        vsImage.setBackgroundResource(R.drawable.pk_vs_one);
    }

    /**
     * Each card and its say-hello label pick the same user: the first layout is index 0, the
     * second index 1.
     */
    private void setListeners() {
        //打招呼
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               chooseUser(0);
            }
        });
        sayHello1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseUser(0);
            }
        });
        sayHello2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseUser(1);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseUser(1);
            }
        });
    }


    /**
     * Redraws both cards from users on message 101; it reads indices 0 and 1, so the list must
     * hold at least two entries when 101 arrives.
     */
    class UserPkHandler extends Handler{

        public UserPkHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 101:
                    // Example: 10 users give count 6 - 5 = 1 ("1/5"); after two choices 6 remain,
                    // giving 6 - 3 = 3. For a count outside 1–5 the VS image keeps its previous
                    // background.
                    int count=6-users.size()/2;
                    titleView.setText("每日精选"+count+"/5");
                    name1.setText(users.get(0).getName());
                    info1.setText(users.get(0).getAge()+"岁");
                    PicUtil.displayImage(users.get(0).getImage(), image1, imageOptions);
                    name2.setText(users.get(1).getName());
                    info2.setText(users.get(1).getAge()+"岁");
                    PicUtil.displayImage(users.get(1).getImage(), image2, imageOptions);
                    if(count==1){
                        vsImage.setBackgroundResource(R.drawable.pk_vs_one);
                    }else if(count==2){
                        vsImage.setBackgroundResource(R.drawable.pk_vs_two);
                    }else if(count==3){
                        vsImage.setBackgroundResource(R.drawable.pk_vs_three);
                    }else if(count==4){
                        vsImage.setBackgroundResource(R.drawable.pk_vs_four);
                    }else if(count==5){
                        vsImage.setBackgroundResource(R.drawable.pk_vs_five);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载PK对象
     */
    private void loadPkUsers(){
        // Sends the login token to /login/getPK; Gson parses the reply's data array into a
        // FiveUserEntity list that replaces users.
        new AppOkHttpInterface().useTokenInterface(storage.getTOKEN(), "/login/getPK",new LoadingResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response.optInt("code")==200){
                    JSONArray array=response.optJSONArray("data");
                    Gson gson=new Gson();
                    users=gson.fromJson(array.toString(),new TypeToken<List<FiveUserEntity>>(){}.getType());
                    Message msg=Message.obtain();
                    msg.what=101;
                    new UserPkHandler().sendMessage(msg);
                }else{
                    // For a non-200 reply, a desc containing "已经" starts Activity_Home in a new
                    // task; any other desc is shown as a toast.
                    if(response.optString("desc").contains("已经")){
                        Intent startIntent=new Intent(Activity_FiveUser.this,Activity_Home.class);
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startIntent);
                    }else{
                        AppUtils.toastMsg(Activity_FiveUser.this,response.optString("desc"));
                    }
                }
            }
        });
    }

    /**
     * 选择一个
     */
    private void chooseUser(int index){
        // Ignores taps before the list loads or after it has been emptied.
        if(users==null||users.size()==0){
            return;
        }
        String id=users.get(index).getId();
        String token=storage.getTOKEN();
        new AppOkHttpInterface().commitChooseUser(id, token,"/login/commitPK", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response.optInt("code")==200){
                    // Integer division: a size of 4 or more goes on to the next pair. A size of 2
                    // or 3 gives 1, meaning the last pair was just picked, so Activity_Home starts
                    // with "from" = "pk". Removing index 0 twice drops the pair on screen.
                    if(users.size()/2>1){
                        users.remove(0);
                        users.remove(0);
                        Message msg=Message.obtain();
                        msg.what=101;
                        new UserPkHandler().sendMessage(msg);
                    }else{
                        Intent startIntent=new Intent(Activity_FiveUser.this,Activity_Home.class);
                        startIntent.putExtra("from", "pk");
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startIntent);
                    }
                }else{
                    // A non-200 reply leaves users unchanged, so the same pair stays on screen.
                    AppUtils.toastMsg(Activity_FiveUser.this,response.optString("desc"));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this screen cannot be left that way.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
