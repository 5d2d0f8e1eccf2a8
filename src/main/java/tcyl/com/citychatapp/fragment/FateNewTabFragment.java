package tcyl.com.citychatapp.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_UserFiles;
import tcyl.com.citychatapp.activity.PayHomeActivity;
import tcyl.com.citychatapp.adapter.FateLovePicAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.FateLoveEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

public class FateNewTabFragment extends Fragment implements FateLovePicAdapter.ItemClickListener{

    private View rootView;
    private TextView titleView;
    private XRecyclerView recyclerView;

    private ArrayList<FateLoveEntity> loveList;
    private FateLovePicAdapter adapter;

    private SPStorage storage;
    private ImageButton tipsButton;
    private ImageView tipsImage;
    private TextView tipsNumText;
    private RelativeLayout tipsLayout;

    private  NewTabReceiver receiver;

    private Dialog threeDaysDialog;
    private Dialog successDialog;
    private String payUrl = "http://payment.example/v2/promohf.html";
    private String promoUrl = "http://payment.example/v2/promo.off.html?type=month_time";

    /**
     * Initial the storage
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.storage = new SPStorage(getActivity());

        if(storage.getLocationSuccess() == 0 ){
            AppUtils.toastMsg(getActivity(), "定位失败，默认设定为广东省");
        }
    }

    /**
     * createView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        this.rootView = inflater.inflate(R.layout.activity_tablove, null);

        this.initViews();
        this.setListeners();

        //清除原数据和适配器
        if(loveList != null && loveList.size() > 0){
            loveList.clear();
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
            adapter = null;
        }

        this.loadLoveList();

        return this.rootView;
    }



    /**
     * Initial the views
     */
    private void initViews(){
        this.titleView = (TextView) rootView.findViewById(R.id.public_title_content);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText("缘份");
        this.tipsButton = (ImageButton) rootView.findViewById(R.id.home_top_tips_ib);
        this.tipsImage = (ImageView)rootView.findViewById(R.id.home_top_tips_iv);
        this.tipsNumText = (TextView) rootView.findViewById(R.id.home_top_tips_num);
        this.tipsLayout = (RelativeLayout)rootView.findViewById(R.id.home_top_tips_rl);
        this.recyclerView = (XRecyclerView) rootView.findViewById(R.id.tablove_xrv);

        //set grid
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setRefreshProgressStyle(22);
        this.recyclerView.setLoadingMoreProgressStyle(7);
        this.recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        //if has email and apprecicate, show tips, if not ,hide them
        if(APP.unreadMailCount != 0 ){
            this.tipsLayout.setVisibility(View.VISIBLE);
            this.animateTipsLayout();
            this.tipsNumText.setText("你有" + APP.unreadMailCount + "条私信");
        }else {
            this.tipsLayout.setVisibility(View.GONE);
        }

        //init the list
        this.loveList = new ArrayList<>();
    }


    /**
     * Set the listener
     */
    private void setListeners(){

        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loveList != null) {
                            loveList.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        loadLoveList();
                        recyclerView.refreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLoveList();
                        recyclerView.loadMoreComplete();
                    }
                }, 500);
            }
        });

        //tips button
        this.tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide
                tipsLayout.setVisibility(View.GONE);
            }
        });

        //open the pay page
        this.tipsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent payIntent = new Intent(getActivity(), PayHomeActivity.class);
                payIntent.putExtra("url",getPayUrl());
                startActivity(payIntent);
            }
        });

        //跳转到站内信
        this.tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newTabIntent = new Intent();
                newTabIntent.setAction("into_email_view");
                getActivity().sendBroadcast(newTabIntent);
            }
        });
    }

    @Override
    public void onItemClick(View Viewitem, int position) {

        if(Viewitem instanceof ImageView) {
            this.sayHello(position - 1);
        }else{
            //skip to other activity
            Intent i = new Intent(getActivity(),Activity_UserFiles.class);
            i.putExtra("other",this.loveList);
            i.putExtra("position",position-1);
            i.putExtra("from","fate");
            startActivityForResult(i, 110);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null && requestCode == 110 && loveList != null && adapter != null){
            loveList.clear();
            ArrayList<FateLoveEntity> changeList = (ArrayList<FateLoveEntity>) data.getSerializableExtra("data");
            loveList.addAll(changeList);
            adapter.notifyDataSetChanged();
        }
    }


    //------------------------------------------------------------------------------------
    /**
     * Load the fate list data
     */
    private void loadLoveList(){
        String myToken = this.storage.getTOKEN();

        new AppOkHttpInterface().useTokenInterface(myToken, "/yuanfen/getYuanfen",
                new LoadingResponseHandler(getActivity()){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        Message msg = Message.obtain();
                        if(response.optInt("code") == 200){
                            //success and get the data
                            JSONArray dataArray = response.optJSONArray("data");

                            if(response.optBoolean("isMianmi")){
                                //更改值 ，以启动3天3天付费页面
                                storage.setThreeDays(true);
                            }else {
                                storage.setThreeDays(false);
                            }

                            Gson gson = new Gson();
                            ArrayList<FateLoveEntity> someOnes = gson.fromJson(dataArray.toString(),
                                    new TypeToken<List<FateLoveEntity>>(){}.getType());

                            if(loveList != null)loveList.addAll(someOnes);

                            msg.what = NewTabMessageHandler.DATA_PARSE_OK;

                        }else{
                            //error
                            msg.what = NewTabMessageHandler.DATA_FAILED;

                        }
                        new NewTabMessageHandler().sendMessage(msg);
                    }
                }
        );
    }




    /**SAY HELLO API
     * One by one say hello to others
     */
    private void sayHello(final int position){

        new AppOkHttpInterface().sayHello(this.loveList.get(position).getId(), "YF", this.storage.getTOKEN(), "/user/greeting",
                new LoadingResponseHandler(getActivity()){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        Message msg = Message.obtain();

                        if(response.optInt("code") == 200){
                            msg.what = NewTabMessageHandler.SAY_HELLO_IS_OK;
                            msg.arg1 = position;
                        }else{
                            msg.what = NewTabMessageHandler.SAY_HELLO_ERROR;
                        }
                        new NewTabMessageHandler().sendMessage(msg);
                    }
                }
        );
    }


    /**
     * Hander for return message
     */
    public class NewTabMessageHandler extends Handler {

        private static final int DATA_PARSE_OK = 602;

        private static final int SAY_HELLO_IS_OK = 603;

        private static final int SAY_HELLO_ERROR = 604;

        private static final int DATA_FAILED = 703;

        private static final int PROCESS_ZERO = 101;

        private static final int NETWORK_ERR = 704;

        private static final  int THREE_DATE_ZERO=802;

        private static final int BUY_ERROR=801;


        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BUY_ERROR:
                    String error=msg.obj.toString();
                    AppUtils.toastMsg(getActivity(), error);
                    //跳出月卡购买页面
                    Intent payIntent = new Intent(getActivity(), PayHomeActivity.class);
                    payIntent.putExtra("url",getPromoUrl());
                    payIntent.putExtra("extra_title", "写信包月");
                    startActivity(payIntent);
                    break;
                case NETWORK_ERR:
                    AppUtils.toastMsg(getActivity(), "连接失败");
                    break;
                case PROCESS_ZERO:
                    //refreash the email num
                    tipsNumText.setText("你有" + APP.unreadMailCount + "条私信");
                    break;
                case DATA_PARSE_OK:
                    //notify dataset change
                    if(adapter == null) {
                        adapter = new FateLovePicAdapter(getActivity(), loveList, FateNewTabFragment.this);
                        adapter.setItems(loveList);
                        recyclerView.setAdapter(adapter);
                    }else{
                        adapter.setItems(loveList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case SAY_HELLO_IS_OK:
                    AppUtils.toastMsg(getActivity(), "打招呼成功");
                    int position= msg.arg1;
                    //mark as greeted
                    loveList.get(position).setHello(true);
                    adapter.notifyDataSetChanged();
                    break;
                case SAY_HELLO_ERROR:
                    AppUtils.toastMsg(getActivity(), "打招呼失败");
                    break;

                case THREE_DATE_ZERO:
                    showSuccessDialog();
                    break;

                default:
                    break;
            }
        }
    }


    // -------------------------------------------------------------------------
    //private receiver
    class NewTabReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("msg_tips") || intent.getAction().equals("private_email_num")){
                if(APP.unreadMailCount == 0){
                    tipsLayout.setVisibility(View.GONE);
                }else{

                    tipsLayout.setVisibility(View.VISIBLE);

                    Message msg = Message.obtain();
                    msg.what = NewTabMessageHandler.PROCESS_ZERO;
                    new NewTabMessageHandler().sendMessage(msg);
                }
            }else if(intent.getAction().equals("place_change_tips")){
                if (loveList != null) {
                    loveList.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadLoveList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //针对三天费用添加
        if(this.storage.getThreeDays()){showThreeDaysDialog();
        }

        registerReceivers();
    }

    /**
     * Register the receivers
     */
    public void registerReceivers(){

        //receiver
        this.receiver = new NewTabReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("msg_tips");
        intentFilter.addAction("place_change_tips");
        intentFilter.addAction("private_email_num");
        this.getActivity().registerReceiver(receiver,intentFilter);
    }


    private void showThreeDaysDialog(){
        //自定义dialog
        threeDaysDialog = new Dialog(getActivity());
        threeDaysDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View extraView = LayoutInflater.from(getActivity()).inflate(R.layout.three_days_dialog_view,null);

        //组装布局
        bindDialogButtons(extraView);

        threeDaysDialog.setContentView(extraView);
        Window window = threeDaysDialog.getWindow();
        WindowManager.LayoutParams lp =  window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 200;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(R.color.tr);
        window.setAttributes(lp);
        threeDaysDialog.setCanceledOnTouchOutside(true);
        threeDaysDialog.show();
    }

    private void bindDialogButtons(View extraView){
        Button subButton,cancleButton;
        subButton=(Button)extraView.findViewById(R.id.three_day_dialog_subit);
        cancleButton=(Button)extraView.findViewById(R.id.three_day_dialog_cancle);

        //点击确认按钮发起三天付费
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(threeDaysDialog != null && threeDaysDialog.isShowing()){
                    threeDaysDialog.dismiss();
                }
                payThreeDays();
            }
        });

        //cancle btn,点击关闭
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(threeDaysDialog != null && threeDaysDialog.isShowing()){
                    threeDaysDialog.dismiss();
                }
            }

        });

    }

        /***
     * 三天付费
     */
    private void payThreeDays(){
        AppOkHttpInterface aohi = new AppOkHttpInterface();
        String Sex =storage.getSEX();
        if (Sex.equals("0")){
            Sex="1";
        }else {
            Sex="2";
        }

        try {
            JSONObject param = new JSONObject();
            param.put("user_bm",this.storage.getId());
            param.put("days_login",this.storage.getLoginDays());
            param.put("channel_bm",this.storage.getFromChanelId());
            param.put("sex", Sex);
            aohi.payThreeDays(param.toString(),
                    new LoadingResponseHandler(getActivity()){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            Message msg = Message.obtain();

                            if(response.optJSONObject("result").optInt("code")== 0){
                                //给判断置成false关闭充值页面 ，后跳出成功页面
                                storage.setThreeDays(false);
                                msg.what = NewTabMessageHandler.THREE_DATE_ZERO;

                            }else{
                                msg.what = NewTabMessageHandler.BUY_ERROR;
                                msg.obj = response.optJSONObject("result").optString("msg");
                            }

                            new NewTabMessageHandler().sendMessage(msg);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //充值成功页dialog
    private void showSuccessDialog(){
        //自定义dialog
        successDialog = new Dialog(getActivity());
        successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View extraView = LayoutInflater.from(getActivity()).inflate(R.layout.show_succse_dialog,null);

        bindSuccessDialog(extraView);

        successDialog.setContentView(extraView);
        Window window = successDialog.getWindow();
        WindowManager.LayoutParams lp =  window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 200;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(R.color.tr);
        window.setAttributes(lp);
        successDialog.setCanceledOnTouchOutside(true);
        successDialog.show();

    }
    private void bindSuccessDialog(View extraView){
        Button button=(Button)extraView.findViewById(R.id.show_succse_sure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(successDialog != null && successDialog.isShowing()){
                    successDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        if(receiver != null)this.getActivity().unregisterReceiver(receiver);
    }

    public String getPayUrl(){
        if(this.payUrl.contains("?")){
            return this.payUrl;
        }else{
            this.payUrl += this.buildQueryString();
            return this.payUrl;
        }
    }

    private String getPromoUrl(){
        this.promoUrl +=this.buildPromoQuery("");
        return this.promoUrl;
    }

    /**
     * make the query parameters
     *
     * @return the query string
     */
    public String buildQueryString(){
        String res = "";
        try{
            res =  "?user_bm=" + this.storage.getId()
                    + "&days_login=" + this.storage.getLoginDays()
                    + "&channel_bm=" + this.storage.getFromChanelId()
                    + "&sex=" + (this.storage.getSEX().equals("0") ? "1" : "2");
        }catch(Exception ex){ex.printStackTrace();}
        return res;
    }
    public String buildPromoQuery(String res){
        try{
            res =  "&user_bm=" + this.storage.getId()
                    + "&days_login=" + this.storage.getLoginDays()
                    + "&channel_bm=" + this.storage.getFromChanelId()
                    + "&sex=" + (this.storage.getSEX().equals("0") ? "1" : "2");
        }catch(Exception ex){ex.printStackTrace(); res = "";}
        return res;
    }

    /**
     * 红点消息提示
     */
    private void animateTipsLayout(){
        //use translate
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -60, 0);

        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setStartOffset(1000);
        this.tipsLayout.startAnimation(translateAnimation);
    }
}
