/*
 * Shows the user's basic profile as a list, lets them submit edits, and writes accepted edits back
 * to local storage. When the view is built, loadItems reads values from two local stores,
 * SPStorage and BaseStorage, into one display row per field, and the adapter is created over those
 * rows. On submit, saveInfo merges the adapter's values with the stored ones into a BaseInfo and
 * sends it to the server. The reply is turned into a message for MyInfoHandler, which stores the
 * submitted values and broadcasts a change. The baseInfo field carries the submitted data from
 * saveInfo to that handler.
 */
package tcyl.com.citychatapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.MyInfoAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.BaseInfo;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;

public class BaseMyInfoFragment extends Fragment {

    private View           rootView;
    private ListView       listView;
    private Button         submitButton;
    private MyInfoAdapter adapter;
    /**
     * Display strings, one per profile row, in the order loadItems adds them; the adapter is built
     * over this same list.
     */
    private ArrayList<String> items;

    /**
     * Incremented once for each field loadItems finds set; the region fallback to province plus
     * city names does not add to it.
     */
    private int              filledCount;
    private SPStorage        spStorage;
    private BaseStorage      baseStorage;
    private AppUtils          appUtils;
    /**
     * Set by saveInfo and read later by MyInfoHandler when the reply arrives, so it holds the most
     * recent submit.
     */
    private BaseInfo baseInfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_myinfo_fragment, null);
        // The storage helpers must exist before loadItems reads them, and items must be filled
        // before initViews hands the list to the adapter.
        spStorage = new SPStorage(getActivity());
        baseStorage = new BaseStorage(getActivity());
        appUtils = new AppUtils(getActivity());
        items = new ArrayList<String>();
        loadItems();
        initViews();
        setListeners();
        return rootView;
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.myinfo_framgent_lv);
        submitButton = (Button) rootView.findViewById(R.id.myinfo_framgent_bot);
        adapter = new MyInfoAdapter(getActivity(), 1, items);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Appends exactly eight rows: nickname, birthday, age, constellation, region, height, weight
     * and blood type. Each row is the stored value or the placeholder 未设置, meaning not set.
     */
    private void loadItems() {
        //Read items from SharedPreference
        String nikename =  spStorage.getNickName();
        String birthday =  spStorage.getBIRTHDAY();
        String age      =  spStorage.getAGE();
        String xingzuoId = spStorage.getConstellationId();

        String height   = baseStorage.getUserHeight();
        String weight   = baseStorage.getUserWeight();
        String blood    = baseStorage.getBooldModle();

        //Fill items
        //Nikename
        if(!AppUtils.isNullThis(nikename)) {
            filledCount++;
            items.add(nikename);
        }else {
            items.add("未设置");
        }
        //Birthday
        if(!AppUtils.isNullThis(birthday)) {
            filledCount++;
            items.add(birthday );
        }else {
            items.add("未设置");
        }
        //Age
        if(!AppUtils.isNullThis(age)) {
            filledCount++;
            items.add(age );
        }else {
            items.add("未设置");
        }
        //星座
        if(!AppUtils.isNullThis(birthday)) {
            filledCount++;
            String xingzuo = appUtils.getConstellation(spStorage.getBIRTHDAY());
            spStorage.setConstellationId(appUtils.getConstellation(spStorage.getBIRTHDAY()));
            items.add(xingzuo );
        }else {
            items.add("未设置");
        }
        //地区
        if(!AppUtils.isNullThis(baseStorage.getLivePlace())) {
            filledCount++;
            String addr = baseStorage.getLivePlace();
            items.add(addr);
        }else {
            if(AppUtils.isNullThis(spStorage.getProvinceName())
                ||AppUtils.isNullThis(spStorage.getCityName())) {
                items.add("未设置");
            }else {
                String addr = spStorage.getProvinceName() + spStorage.getCityName();
                items.add(addr);
            }
        }
        //身高
        if(!AppUtils.isNullThis(height)) {
            filledCount++;
            // Units are appended for display, so a stored height of "170" shows as "170cm"; weight
            // works the same way.
            items.add(height + "cm");
        }else {
            items.add("未设置");
        }
        //体重
        if(!AppUtils.isNullThis(weight)) {
            filledCount++;
            items.add(weight + "斤");
        }else {
            items.add("未设置");
        }
        //血型
        if(!AppUtils.isNullThis(blood)) {
            filledCount++;
            // The stored value is a key; getOptionName maps it under the "xuexing" category before
            // the suffix is added.
            String xuexing = appUtils.getOptionName(blood,"xuexing");
            items.add(xuexing + "型");
        }else {
            items.add("未设置");
        }
    }

    /**
     * Nickname, birthday and age come from the adapter with no fallback. Residence, height, weight
     * and blood type each use the adapter value, then the stored value. The first of these with
     * neither shows a toast and returns before any request is built.
     */
    private void saveInfo() {

        baseInfo = new BaseInfo();
        baseInfo.nick_name  = adapter.getNickname();
        // Keeps only the text before the first space and swaps dashes for slashes, so "1990-05-12
        // 08:00" becomes "1990/05/12". The handler reverses the swap when storing.
        baseInfo.birthday   = adapter.getBirthday().split(" ")[0].replaceAll("-","/");
        baseInfo.age = adapter.getAge();
        // A province picked in the adapter wins, and its city and area go with it. The three names
        // are joined with no separator as the live place, so "A", "B", "C" store "ABC".
        if(!AppUtils.isNullThis(adapter.getProvinceName())) {
            baseInfo.province_name = adapter.getProvinceName();
            baseInfo.city_name = adapter.getCityName();
            baseInfo.area_name = adapter.getAreaName();
            baseStorage.setLivePlace(adapter.getProvinceName()+adapter.getCityName()+adapter.getAreaName());
        }else if(!AppUtils.isNullThis(spStorage.getProvinceName())){
            //如果没有选择省市区this will save the past data
            baseInfo.province_name = spStorage.getProvinceName();
            baseInfo.city_name = spStorage.getCityName();
            baseInfo.area_name = spStorage.getAreaName();
            baseStorage.setLivePlace(spStorage.getProvinceName()+
                                     spStorage.getCityName()+spStorage.getAreaName());
        }else {
            AppUtils.toastMsg(getActivity(),"居住地未设置");
            return;
        }
        if(!AppUtils.isNullThis(adapter.getHeight())) {
            baseInfo.user_height = adapter.getHeight();
        }else if(!AppUtils.isNullThis(baseStorage.getUserHeight())){
            baseInfo.user_height = baseStorage.getUserHeight();
        }else {
            AppUtils.toastMsg(getActivity(),"身高未设置");
            return;
        }
        if(!AppUtils.isNullThis(adapter.getWeight())) {
            baseInfo.user_weight = adapter.getWeight();
        }else if(!AppUtils.isNullThis(baseStorage.getUserWeight())){
            baseInfo.user_weight = baseStorage.getUserWeight();
        }else {
            AppUtils.toastMsg(getActivity(),"体重未设置");
            return;
        }
        if(!AppUtils.isNullThis(adapter.getBloodType())) {
            baseInfo.blood_id = adapter.getBloodType();
        }else if(!AppUtils.isNullThis(baseStorage.getBooldModle())){
            baseInfo.blood_id = baseStorage.getBooldModle();
        }else {
            AppUtils.toastMsg(getActivity(),"血型未设置");
            return;
        }

        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        // Sends every collected field plus the stored token to the updateProfileStep1 path.
        appOkHttpInterface.editMyBaseInfo(baseInfo.nick_name,
                baseInfo.birthday,baseInfo.province_name,baseInfo.city_name,baseInfo.area_name,
                baseInfo.user_weight,baseInfo.user_height,baseInfo.blood_id,
                spStorage.getTOKEN(),"/user/updateProfileStep1",new LoadingResponseHandler(getActivity()){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                        super.onSuccess(statusCode, headers, result);
                        Message message = Message.obtain();
                        // optInt gives 0 when the reply has no code field, so such a reply is
                        // treated as failure (602).
                        if(result.optInt("code") == 200) {//200: success
                            message.what = 601;
                        }else {
                            message.what = 602;
                        }
                        // The no-argument Handler constructor binds the new handler to the looper
                        // of the thread running onSuccess, and handleMessage then runs on that
                        // thread.
                        new MyInfoHandler().sendMessage(message);
                    }
                });
    }

    /**
     * Message 601 copies the submitted baseInfo into both stores, refreshes the list and
     * broadcasts. Message 602 shows a failure toast. Any other value is ignored.
     */
    class MyInfoHandler extends Handler {

        public MyInfoHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 601:
                    spStorage.setNickName(baseInfo.nick_name);
                    // The birthday goes back to dashes, so "1990/05/12" is stored as "1990-05-12",
                    // the format saveInfo splits on.
                    spStorage.setBIRTHDAY(baseInfo.birthday.replace("/", "-"));
                    spStorage.setAGE(baseInfo.age);
                    spStorage.setProvinceName(baseInfo.province_name);
                    spStorage.setCityName(baseInfo.city_name);
                    spStorage.setAreaName(baseInfo.area_name);
                    spStorage.setAreaId(baseInfo.area_id);

                    baseStorage.setUserHeight(baseInfo.user_height);
                    baseStorage.setUserWeight(baseInfo.user_weight);
                    baseStorage.setBooldModle(baseInfo.blood_id);
                    // The live place is rebuilt from the submitted names so it matches the
                    // province, city and area just stored.
                    baseStorage.setLivePlace(baseInfo.province_name+baseInfo.city_name+ baseInfo.area_name);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    //更新标题栏数据及完整度数据
                    spStorage.setCOMPLETENESS(appUtils.getCompleteness()+"");

                    Intent intent = new Intent();
                    // Only the action is set and no extras are attached, so receivers have to read
                    // the updated stores themselves.
                    intent.setAction("change_title_and_page");
                    APP.appContext.sendBroadcast(intent);
                    break;
                case 602:
                    AppUtils.toastMsg(getActivity(),"编辑资料失败");
                    break;
            }
        }
    }
}
