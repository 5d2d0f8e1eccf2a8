package tcyl.com.citychatapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.PayHomeActivity;
import tcyl.com.citychatapp.adapter.TabLoveAdapter;
import tcyl.com.citychatapp.entity.AppInfo;
import tcyl.com.citychatapp.entity.GroupLoveEntity;
import tcyl.com.citychatapp.entity.TabLoveEntity;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

public class FateTabFragment extends Fragment implements TabLoveAdapter.ItemClickListener{

    private View rootView;
    private TextView titleView;
    private XRecyclerView recyclerView;

    private ArrayList<TabLoveEntity> tabList;

    private ArrayList<GroupLoveEntity> groupList = new ArrayList<>();

    private TabLoveAdapter adapter;

    private SPStorage storage;
    private ImageButton tipsButton;
    private ImageView tipsImage;
    private TextView tipsNumText;
    private RelativeLayout tipsLayout;

    private  TabReceiver receiver;
    private String payUrl = "http://billing.example:8888/wap/pay_new/mobileBuyEntry.html";

    private AppUtils appUtils;

    /**
     * Initial the storage
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.storage = new SPStorage(getActivity());
        this.appUtils = new AppUtils(getActivity());
        if(this.storage.getLocationSuccess() == 0 ){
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

        //clear datas
        if(groupList != null && groupList.size() > 0){
            groupList.clear();
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
            adapter = null;
        }

        this.loadData();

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

        //set list
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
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
        this.tabList = new ArrayList<>();
        this.groupList = new ArrayList<>();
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
                        if (groupList != null) {
                            groupList.clear();
                        }
                        if(tabList != null){
                            tabList.clear();
                        }

                        loadData();
                        recyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                        recyclerView.loadMoreComplete();
                    }
                }, 2000);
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



    //------------------------------------------------------------------------------------
    @Override
    public void onItemClick(View Viewitem, final int position) {
    }

    /**
     * Build the request parameters for the data
     */
    private void loadData(){

        try {

            String scope = "";
            if(!AppUtils.isNullThis(storage.getTaProvinceId())){
                scope = storage.getTaProvinceId();
            }

            JSONObject postOb = new JSONObject();
            postOb.put("pagesize", 30);
            postOb.put("province_id", scope);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hander for return message
     */
    class TabMessageHandler extends Handler {

        private static final int PROCESS_ZERO = 101;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PROCESS_ZERO:
                    //refreash the email num
                    tipsNumText.setText("你有" + APP.unreadMailCount + "条私信");
                    break;

                default:
                    break;
            }
        }
    }

    //private receiver
    class TabReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("msg_tips") || intent.getAction().equals("private_email_num")){
                if(APP.unreadMailCount == 0){
                    tipsLayout.setVisibility(View.GONE);
                }else{

                    tipsLayout.setVisibility(View.VISIBLE);

                    Message msg = Message.obtain();
                    msg.what = TabMessageHandler.PROCESS_ZERO;
                    new TabMessageHandler().sendMessage(msg);
                }
            }else if(intent.getAction().equals("place_change_tips")){
                loadData();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        this.registerReceivers();
    }

    /**
     * Register the reciver
     */
    public void registerReceivers(){

        //receiver
        this.receiver = new TabReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("msg_tips");
        intentFilter.addAction("place_change_tips");
        this.getActivity().registerReceiver(receiver,intentFilter);
    }

    @Override
    public void onPause(){
        super.onPause();
        this.getActivity().unregisterReceiver(receiver);
    }

    public String getPayUrl(){
        if(this.payUrl.contains("?")){
            return this.payUrl;
        }else{
            this.payUrl += this.buildQueryString();
            return this.payUrl;
        }
    }

    /**
     * make the query parameters
     *
     * @return the query string
     */
    public String buildQueryString(){
        String res = "";
        try{
            AppInfo appInfo = AppInfo.getInstace();
            res = "?phone_p="
                    + appInfo.getCLIENT_PLATFORM()
                    + "&ch=" + storage.getFromChanelId()
                    + "&app_id="
                    + appInfo.getCLINET_APPID()
                    + "&app_v="
                    + appInfo.getVersionCode()
                    + "&app_n="
                    + appInfo.getVersionName()
                    + "&sex="
                    + storage.getSEX()
                    + "&r_time="
                    + storage.getCreateTime()
                    + "&u_name="
                    + "&token="
                    + storage.getTOKEN();
        }catch(Exception ex){ex.printStackTrace();}
        return res;
    }

    /**
     * 红点消息提示
     */
    private  void animateTipsLayout(){
        //use translate
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -60, 0);

        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setStartOffset(1000);
        this.tipsLayout.startAnimation(translateAnimation);
    }

}
