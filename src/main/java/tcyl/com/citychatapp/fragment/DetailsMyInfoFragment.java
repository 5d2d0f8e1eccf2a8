/*
 * Shows the user's stored profile details as a list and sends edits to the server. onCreateView
 * builds the helpers, then initViews fills a twelve-entry list from SPStorage with option names or
 * a placeholder and gives it to MyInfoAdapter, and setListeners ties the bottom button to
 * submitInfo. submitInfo merges each adapter choice with the stored value and stops with a toast
 * at the first field that has neither; otherwise it posts the merged BaseInfo with the token. The
 * response becomes message 601 or 602 for ProfileUpdateHandler, which on 601 writes that same
 * BaseInfo back to storage, refreshes the list and broadcasts change_title_and_page.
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
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.LoadingDialog;

/**
 * 我的资料
 */
public class DetailsMyInfoFragment extends Fragment {


    private ListView listView;// 列表
    private Button bottomButton;// 完成按钮
    private ArrayList<String> infoItems;// 数组列表
    private MyInfoAdapter adapter;// 适配器
    private View rootView;// 视图
    private SPStorage storage;// 保存本地的信息
    private LoadingDialog loadingDialog;// 加载中的Dialog
    private AppUtils appUtils;
    /**
     * Replaced by every submitInfo call and read later by ProfileUpdateHandler on success, so it
     * is the state the request and its response share; it stays null until submitInfo first runs.
     */
    private BaseInfo baseInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params come from the container; rootView is kept
        // because initViews finds every widget through it.
        rootView = inflater.inflate(R.layout.base_myinfo_fragment, null);
        storage = new SPStorage(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        appUtils = new AppUtils(getActivity());
        // initViews must run after storage and appUtils exist, because loadInfoItems reads and
        // resolves every stored id through them. It must also run before setListeners, which uses
        // the button and list that initViews finds.
        initViews();
        setListeners();
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.myinfo_framgent_lv);// 列表
        bottomButton = (Button) rootView.findViewById(R.id.myinfo_framgent_bot);
        infoItems = new ArrayList<String>();
        // The list is filled before the adapter is built, so the adapter starts with all twelve
        // rows.
        loadInfoItems();
        // The adapter also holds the user's new choices, which submitInfo reads back through its
        // getters.
        adapter = new MyInfoAdapter(getActivity(), 2, infoItems);
        listView.setAdapter(adapter);
    }


    /**
     * 设置点击事件的监听器
     */
    private void setListeners() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交信息 保存
                submitInfo();
            }
        });
        // The body is empty, so taps on rows are ignored at the list level.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 从本地存储读取已设置的资料，未设置的项显示为无设置
     */
    private void loadInfoItems() {
        // 籍贯
        if (!AppUtils.isNullThis(storage.getNativePlaceProvince())
                && !AppUtils.isNullThis(storage.getNativePlaceCity())) {
            // Native place is shown only when both province and city are stored. The resolved text
            // is also saved back with setJiGuan, so this loading method writes to storage as a
            // side effect.
            String jiGuanString = appUtils.getLivePlce(storage.getNativePlaceProvince(), storage.getNativePlaceCity(), "000");
            storage.setJiGuan(jiGuanString);
            infoItems.add(jiGuanString);
        } else {
            // Each check adds exactly one entry in either branch, so the list always has twelve
            // items in this fixed order whatever is stored. A row's position therefore always
            // stands for the same field.
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        // 学历
        if (!AppUtils.isNullThis(storage.getEducationId())) {
            // A stored option id is turned into its display name by getOptionName under a category
            // key; each later row follows the same pattern with its own key.
            infoItems.add(appUtils.getOptionName(
                    storage.getEducationId(), "education"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        // 职业
        if (!AppUtils.isNullThis(storage.getProfessionId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getProfessionId(), "profession"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        // 收入
        if (!AppUtils.isNullThis(storage.getSalaryId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getSalaryId(), "shouru"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        // 魅力部位
        if (!AppUtils.isNullThis(storage.getCharmId())) {
            String charmString = appUtils.getOptionName(
                    storage.getCharmId(), "meilibuwei");
            infoItems.add(charmString);
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }

        //获取婚姻状况
        if (!AppUtils.isNullThis(storage.getMarryId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getMarryId(), "marriage"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        //是否有房子
        if (!AppUtils.isNullThis(storage.getHaveHouseId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getHaveHouseId(), "house"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }

        //是否是异地恋
        if (!AppUtils.isNullThis(storage.getWillDistanceLoveId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getWillDistanceLoveId(), "yidilian"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        //喜欢的异性
        if (!AppUtils.isNullThis(storage.getTypeOfLikeId())) {
            String typeString = appUtils.getOptionName(
                    storage.getTypeOfLikeId(), "like_sex");
            infoItems.add(typeString);
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        // 亲密行为
        if (!AppUtils.isNullThis(storage.getWillIntimateBehaviorId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getWillIntimateBehaviorId(), "premaritalSex"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        // 父母同住
        if (!AppUtils.isNullThis(storage.getWillLiveParentId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getWillLiveParentId(), "parentsLiveWith"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }
        // 是否要小孩
        if (!AppUtils.isNullThis(storage.getWillHaveBobyId())) {
            infoItems.add(appUtils.getOptionName(
                    storage.getWillHaveBobyId(), "childStatus"));
        } else {
            infoItems.add("\u65e0\u8bbe\u7f6e");
        }

    }


    /**
     * 提交信息按钮，结果交给handler处理
     */
    private void submitInfo() {
        // 设置值
        try {
            // Adapter values are copied first. In each check below the stored value fills only a
            // field that the adapter leaves empty.
            baseInfo = new BaseInfo();
            baseInfo.native_place_province = adapter.getHomeProvinceCode(); // 籍贯
            baseInfo.native_place_city = adapter.getHomeCityCode(); // 籍贯
            baseInfo.education_id = adapter.getDegree();// 学历
            baseInfo.profession_id = adapter.getOccupation();// 职业
            baseInfo.salary_id = adapter.getIncome();// 收入
            baseInfo.charm_id = adapter.getAttractiveArea();// 魅力部位
            baseInfo.marry_id = adapter.getMaritalStatus();// 婚姻状况
            baseInfo.have_house_id = adapter.getHousingStatus();// 住房情况
            baseInfo.will_distance_love_id = adapter
                    .getLongDistanceStatus();// 是否支持异地恋
            baseInfo.type_of_like_id = adapter.getPreferredGender();// 喜欢的异性
            baseInfo.will_intimate_behavior_id = adapter.getPremaritalSex();// 亲密行为
            baseInfo.will_live_parent_id = adapter.getLiveWithParents();// 与父母同住
            baseInfo.will_have_baby_id = adapter.getChildStatus();// 是否要小孩
            // Native place is judged on the province alone. If the adapter has a province, its
            // city is kept even when empty; only when the adapter province is empty are both
            // province and city taken from storage.
            if (AppUtils.isNullThis(adapter.getHomeProvinceCode())
                    && AppUtils.isNullThis(storage.getNativePlaceProvince())) {
                // Returning here skips every later check and sends no request, so the toast names
                // only the first field that is missing in both places.
                AppUtils.toastMsg(getActivity(), "\u7c4d\u8d2f\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getHomeProvinceCode())) {
                    baseInfo.native_place_province = storage.getNativePlaceProvince();
                    baseInfo.native_place_city = storage.getNativePlaceCity();
                }
            }

            // Example: adapter degree empty and a stored education id present, so education_id
            // takes the stored id. If the adapter degree is set, the value copied above stays,
            // whatever is stored. If both are empty, the method stops here.
            if (AppUtils.isNullThis(adapter.getDegree())
                    && AppUtils.isNullThis(storage.getEducationId())) {
                AppUtils.toastMsg(getActivity(), "\u5b66\u5386\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getDegree())) {
                    baseInfo.education_id = storage.getEducationId();
                }
            }
            if (AppUtils.isNullThis(adapter.getOccupation())
                    && AppUtils.isNullThis(storage.getProfessionId())) {
                AppUtils.toastMsg(getActivity(), "\u804c\u4e1a\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getOccupation())) {
                    baseInfo.profession_id = storage.getProfessionId();
                }
            }
            if (AppUtils.isNullThis(adapter.getIncome())
                    && AppUtils.isNullThis(storage.getSalaryId())) {
                AppUtils.toastMsg(getActivity(), "\u6536\u5165\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getIncome())) {
                    baseInfo.salary_id = storage.getSalaryId();
                }
            }
            if (AppUtils.isNullThis(adapter.getAttractiveArea())
                    && AppUtils.isNullThis(storage.getCharmId())) {
                AppUtils.toastMsg(getActivity(), "\u9b45\u529b\u90e8\u4f4d\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getAttractiveArea())) {
                    baseInfo.charm_id = storage.getCharmId();
                }
            }
            if (AppUtils.isNullThis(adapter.getMaritalStatus())
                    && AppUtils.isNullThis(storage.getMarryId())) {
                AppUtils.toastMsg(getActivity(), "\u5a5a\u59fb\u72b6\u51b5\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getMaritalStatus())) {
                    baseInfo.marry_id = storage.getMarryId();
                }
            }
            if (AppUtils.isNullThis(adapter.getHousingStatus())
                    && AppUtils.isNullThis(storage.getHaveHouseId())) {
                AppUtils.toastMsg(getActivity(), "\u4f4f\u623f\u60c5\u51b5\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getHousingStatus())) {
                    baseInfo.have_house_id = storage.getHaveHouseId();
                }
            }
            if (AppUtils.isNullThis(adapter.getLongDistanceStatus())
                    && AppUtils.isNullThis(storage.getWillDistanceLoveId())) {
                AppUtils.toastMsg(getActivity(), "\u5f02\u5730\u604b\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getLongDistanceStatus())) {
                    baseInfo.will_distance_love_id = storage.getWillDistanceLoveId();
                }
            }
            if (AppUtils.isNullThis(adapter.getPreferredGender())
                    && AppUtils.isNullThis(storage.getTypeOfLikeId())) {
                AppUtils.toastMsg(getActivity(), "\u559c\u6b22\u7684\u5f02\u6027\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getPreferredGender())) {
                    baseInfo.type_of_like_id = storage.getTypeOfLikeId();
                }
            }
            if (AppUtils.isNullThis(adapter.getPremaritalSex())
                    && AppUtils.isNullThis(storage.getWillIntimateBehaviorId())) {
                AppUtils.toastMsg(getActivity(), "\u4eb2\u5bc6\u884c\u4e3a\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getPremaritalSex())) {
                    baseInfo.will_intimate_behavior_id = storage.getWillIntimateBehaviorId();
                }
            }
            if (AppUtils.isNullThis(adapter.getLiveWithParents())
                    && AppUtils.isNullThis(storage.getWillLiveParentId())) {
                AppUtils.toastMsg(getActivity(), "\u7236\u6bcd\u540c\u4f4f\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getLiveWithParents())) {
                    baseInfo.will_live_parent_id = storage.getWillLiveParentId();
                }
            }
            if (AppUtils.isNullThis(adapter.getChildStatus())
                    && AppUtils.isNullThis(storage.getWillHaveBobyId())) {
                AppUtils.toastMsg(getActivity(), "\u662f\u5426\u8981\u5c0f\u5b69\u672a\u8bbe\u7f6e");
                return;
            } else {
                if (AppUtils.isNullThis(adapter.getChildStatus())) {
                    baseInfo.will_have_baby_id = storage.getWillHaveBobyId();
                }
            }

            // Reached only when all twelve checks passed, so every id is non-empty here; only the
            // native place city can still be empty.
            AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
            // The thirteen profile fields go with the stored token and the endpoint path. The
            // outcome arrives in the LoadingResponseHandler subclass below.
            appOkHttpInterface.editMyDetail(baseInfo.native_place_province, baseInfo.native_place_city,
                    baseInfo.education_id, baseInfo.profession_id, baseInfo.salary_id, baseInfo.charm_id,
                    baseInfo.marry_id, baseInfo.have_house_id, baseInfo.will_distance_love_id,
                    baseInfo.type_of_like_id, baseInfo.will_intimate_behavior_id, baseInfo.will_live_parent_id,
                    baseInfo.will_have_baby_id, storage.getTOKEN(), "/user/updateProfileStep3",
                    new LoadingResponseHandler(getActivity()){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The base handler's own success handling runs first, before the
                            // message is built.
                            super.onSuccess(statusCode, headers, response);
                            Message msg = Message.obtain();
                            // optInt returns 0 when code is absent or not a number, so such a
                            // response counts as failure 602; only exactly 200 gives 601.
                            if (response.optInt("code") == 200) {
                                msg.what = 601;
                            } else {
                                msg.what = 602;
                            }
                            // A new handler is made for each response and, built without a Looper
                            // argument, it binds to the looper of the thread running onSuccess,
                            // where the message is then handled.
                            new ProfileUpdateHandler().sendMessage(msg);
                        }
                    });

        } catch (Exception ex) {
            // Any exception only prints its stack trace. The user sees no message, and if it is
            // thrown before the request, nothing is sent.
            ex.printStackTrace();
        }

    }

    /**
     * 编辑个人信息的handler，用于刷新数据
     */
    class ProfileUpdateHandler extends Handler {

        /**
         * The no-argument Handler constructor binds this handler to the current thread's Looper
         * when it is created.
         */
        public ProfileUpdateHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than 601 and 602 match no case and are ignored.
            switch (msg.what) {
                case 601:// 更新成功
                    // The values saved are those in baseInfo, the object the most recent
                    // submitInfo built and sent, so a later loadInfoItems reads what was just
                    // accepted.
                    storage.setNativePlaceProvince(baseInfo.native_place_province);
                    storage.setNativePlaceCity(baseInfo.native_place_city);
                    storage.setEducationId(baseInfo.education_id);// 学历ID
                    storage.setProfessionId(baseInfo.profession_id);
                    storage.setSalaryId(baseInfo.salary_id);
                    storage.setCharmId(baseInfo.charm_id);
                    storage.setMarryId(baseInfo.marry_id);
                    storage.setHaveHouseId(baseInfo.have_house_id);
                    storage.setWillDistanceLoveId(baseInfo.will_distance_love_id);
                    storage.setTypeOfLikeId(baseInfo.type_of_like_id);
                    storage.setWillIntimateBehaviorId(baseInfo.will_intimate_behavior_id);
                    storage.setWillLiveParentId(baseInfo.will_live_parent_id);
                    storage.setWillHaveBobyId(baseInfo.will_have_baby_id);
                    if (adapter != null) {
                        // notifyDataSetChanged redraws from infoItems as they stand; this handler
                        // does not rebuild that list from storage.
                        adapter.notifyDataSetChanged();
                    }
                    // Completeness is computed after all stored ids are updated and is saved as
                    // text, e.g. a result of 75 is stored as "75".
                    storage.setCOMPLETENESS(appUtils.getCompleteness()+"");
                    Intent intent = new Intent();
                    intent.setAction("change_title_and_page");
                    // Sent through the application context rather than the activity; receivers
                    // registered for change_title_and_page react to it.
                    APP.appContext.sendBroadcast(intent);
                    break;
                case 602:// 更新失败
                    // On failure nothing is written to storage, so the previously stored values
                    // stay in effect and the form can be submitted again.
                    AppUtils.toastMsg(getActivity(), "\u7f16\u8f91\u4fe1\u606f\u5931\u8d25");
                    break;
            }
        }

    }


}
