/*
 * Shows the user's own profile as three pages in a ViewPager, basic info, hobbies and detailed
 * info, with a tab bar whose counters show how many profile fields are filled. The two count
 * methods read stored profile values from SPStorage and BaseStorage and add one per filled field.
 * initTabs uses those counts for the labels and to pick the first page. When a
 * "change_title_and_page" broadcast arrives while the activity is resumed, the receiver recounts
 * from zero and posts message 100 to RefreshHandler. The handler updates the counters, then moves
 * to the details page, back to page 0, or closes the screen with RESULT_OK once all 20 fields are
 * filled.
 */
package tcyl.com.citychatapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.FragmentTabAdapter;
import tcyl.com.citychatapp.fragment.BaseMyInfoFragment;
import tcyl.com.citychatapp.fragment.DetailsMyInfoFragment;
import tcyl.com.citychatapp.fragment.MyLoveThingFragment;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 新版我的信息的Activity
 */

public class Activity_NewMyInfo extends FragmentActivity {
    /**
     * The three fragments become pages 0, 1 and 2 in this order, and tabLayout1 to tabLayout3 are
     * kept selected to match the current page.
     */
    private BaseMyInfoFragment baseInfoFragment;
    private MyLoveThingFragment loveFragment;
    private DetailsMyInfoFragment detailsFragment;

    private FragmentTabAdapter pagerAdapter;
    private RelativeLayout tabLayout1;
    private TextView tabLabel1;
    private TextView tabNum1;
    private RelativeLayout tabLayout2;
    private TextView tabLabel2;
    private TextView tabNum2;
    private RelativeLayout tabLayout3;
    private TextView tabLabel3;
    private TextView tabNum3;

    private ViewPager viewPager;
    private TitleChangeReceiver titleReceiver;
    private SPStorage spStorage;
    private BaseStorage baseStorage;

    /**
     * Filled-field counts out of 8 and 12. The count methods only ever increment them, so they
     * must be zero before each recount.
     */
    private int basicInfoCount = 0;
    private int detailInfoCount = 0;
    private TextView titleView;
    private TextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_my_info_viewpager);

        spStorage = new SPStorage(this);
        baseStorage = new BaseStorage(this);

        // Counting must happen before initTabs, which reads both counts for the tab numbers and
        // for the starting page.
        countBasicInfo();
        countDetailInfo();

        backButton = (TextView) findViewById(R.id.tv_left);
        backButton.setBackgroundResource(R.drawable.back_pre);
        titleView = (TextView) findViewById(R.id.tv_middle);
        titleView.setText("详细资料");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns RESULT_OK with an empty Intent, so the caller gets OK
                // whether or not the profile is complete.
                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();
            }
        });

        initTabs();
        setTabListeners();
    }

    /**
     * 初始化标签栏
     */
    private void initTabs() {
        tabLayout1 = (RelativeLayout) findViewById(R.id.rl_tab_big_lable_1);
        tabLayout2 = (RelativeLayout) findViewById(R.id.rl_tab_big_lable_2);
        tabLayout3 = (RelativeLayout) findViewById(R.id.rl_tab_big_lable_3);
        tabLabel1 = (TextView) findViewById(R.id.tab_big_lable_1);
        tabLabel1.setText("基本资料");
        tabLabel2 = (TextView) findViewById(R.id.tab_big_lable_2);
        tabLabel2.setText("个性爱好");
        tabLabel3 = (TextView) findViewById(R.id.tab_big_lable_3);
        tabLabel3.setText("详细信息");
        tabNum1 = (TextView) findViewById(R.id.tab_num_1);
        // The counter shows filled fields over the fixed total, e.g. 6 filled basic fields gives
        // "6/8".
        tabNum1.setText(basicInfoCount + "/8");
        tabNum2 = (TextView) findViewById(R.id.tab_num_2);
        // The hobbies tab is not counted and always reads "2/2".
        tabNum2.setText("2/2");
        tabNum3 = (TextView) findViewById(R.id.tab_num_3);
        tabNum3.setText(detailInfoCount + "/12");
        viewPager = (ViewPager) findViewById(R.id.tab_big_lable_content);

        baseInfoFragment = new BaseMyInfoFragment();
        loveFragment = new MyLoveThingFragment();
        detailsFragment = new DetailsMyInfoFragment();
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(baseInfoFragment);
        fragmentList.add(loveFragment);
        fragmentList.add(detailsFragment);
        // The cast holds because fragmentList was created as an ArrayList. The list order fixes
        // the page index of each fragment.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // With all 8 basic fields filled the screen opens on the details page (2). Otherwise it
        // opens on basic info (0), so branch 1 below is never taken here.
        if (basicInfoCount == 8) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
        if (viewPager.getCurrentItem() == 0) {
            tabLayout1.setSelected(true);
            tabLayout2.setSelected(false);
            tabLayout3.setSelected(false);
        } else if (viewPager.getCurrentItem() == 1) {
            tabLayout1.setSelected(false);
            tabLayout2.setSelected(true);
            tabLayout3.setSelected(false);
        } else if (viewPager.getCurrentItem() == 2) {
            tabLayout1.setSelected(false);
            tabLayout2.setSelected(false);
            tabLayout3.setSelected(true);
        }
        // Returning true consumes every touch, so the ViewPager cannot be swiped. Pages change
        // only through setCurrentItem from the tabs and RefreshHandler.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 给标签栏设置监听
     */
    private void setTabListeners() {
        tabLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The basic-info tab is always reachable, whatever the counts.
                viewPager.setCurrentItem(0);
                tabLayout1.setSelected(true);
                tabLayout2.setSelected(false);
                tabLayout3.setSelected(false);
            }
        });
        tabLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hobbies page opens only when all 8 basic fields are filled. Otherwise a
                // toast shows and page 0 is forced, and the tab selection states are left as they
                // were.
                if (basicInfoCount < 8) {
                    Toast.makeText(Activity_NewMyInfo.this, "先完成基本资料吧", Toast.LENGTH_SHORT).show();
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                    tabLayout1.setSelected(false);
                    tabLayout2.setSelected(true);
                    tabLayout3.setSelected(false);
                }
            }
        });
        tabLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the hobbies tab, applied to the details page.
                if (basicInfoCount < 8) {
                    Toast.makeText(Activity_NewMyInfo.this, "先完成基本资料吧", Toast.LENGTH_SHORT).show();
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(2);
                    tabLayout1.setSelected(false);
                    tabLayout2.setSelected(false);
                    tabLayout3.setSelected(true);
                }
            }
        });
    }

    /**
    * 统计基本信息的填写个数存到basicInfoCount中
    */
    private void countBasicInfo() {
        // The eight basic values come from two stores, four from SPStorage and four from
        // BaseStorage. Only the total matters, so the order of the checks below has no effect.
        String couldModifyNickName = spStorage.getNickName();
        String couldModifyBirthday = spStorage.getBIRTHDAY();
        String couldModifyAge = spStorage.getAGE();
        String couldModifyConstellation = spStorage.getConstellationId();
        String couldModifyBloodType = baseStorage.getBooldModle();
        String couldModifyWeight = baseStorage.getUserWeight();
        String couldModifyHeight = baseStorage.getUserHeight();
        String couldModifyLiveArea = baseStorage.getLivePlace();
        // A field counts as filled when AppUtils.isNullThis does not flag its value. With every
        // field filled the count reaches exactly 8, the value all the == 8 and < 8 checks rely on.
        if(!AppUtils.isNullThis(couldModifyNickName)) {
            basicInfoCount++;
        }
        if(!AppUtils.isNullThis(couldModifyBirthday)){
            basicInfoCount++;
        }
        if(!AppUtils.isNullThis(couldModifyAge)){
            basicInfoCount++;
        }
        if(!AppUtils.isNullThis(couldModifyConstellation)) {
            basicInfoCount++;
        }
        if(!AppUtils.isNullThis(couldModifyLiveArea)) {
            basicInfoCount++;
        }
        if(!AppUtils.isNullThis(couldModifyHeight)) {
            basicInfoCount++;
        }
        if(!AppUtils.isNullThis(couldModifyWeight)) {
            basicInfoCount++;
        }
        if(!AppUtils.isNullThis(couldModifyBloodType)) {
            basicInfoCount++;
        }
    }

    /**
     * 统计详细信息的填写个数
     */
    private void countDetailInfo() {
        // All twelve detail values are read from SPStorage, each adding one when
        // AppUtils.isNullThis does not flag it, so the maximum is 12.
        String couldnotNativePlace = spStorage.getNativePlaceProvince();
        if(!AppUtils.isNullThis(couldnotNativePlace)) {
            detailInfoCount++;
        }
        String couldnotEducation = spStorage.getEducationId();
        if(!AppUtils.isNullThis(couldnotEducation)) {
            detailInfoCount++;
        }
        String couldnotProfession = spStorage.getProfessionId();
        if(!AppUtils.isNullThis(couldnotProfession)) {
            detailInfoCount++;
        }
        String couldnotSalary = spStorage.getSalaryId();
        if(!AppUtils.isNullThis(couldnotSalary)) {
            detailInfoCount++;
        }
        String whatCharm = spStorage.getCharmId();
        if(!AppUtils.isNullThis(whatCharm)) {
            detailInfoCount++;
        }
        String couldnotMarry = spStorage.getMarryId();
        if(!AppUtils.isNullThis(couldnotMarry)) {
            detailInfoCount++;
        }
        String haveHouse = spStorage.getHaveHouseId();
        if(!AppUtils.isNullThis(haveHouse)) {
            detailInfoCount++;
        }
        String howDistanceRomance = spStorage.getWillDistanceLoveId();
        if(!AppUtils.isNullThis(howDistanceRomance)) {
            detailInfoCount++;
        }
        String typeLoveIntimacy = spStorage.getTypeOfLikeId();
        if(!AppUtils.isNullThis(typeLoveIntimacy)) {
            detailInfoCount++;
        }
        String intimacyBehaviorOnDate = spStorage.getWillIntimateBehaviorId();
        if(!AppUtils.isNullThis(intimacyBehaviorOnDate)) {
            detailInfoCount++;
        }
        String couldnotLivePavent = spStorage.getWillLiveParentId();
        if(!AppUtils.isNullThis(couldnotLivePavent)) {
            detailInfoCount++;
        }
        String couldnotLooksAfterasBorn = spStorage.getWillHaveBobyId();
        if(!AppUtils.isNullThis(couldnotLooksAfterasBorn)) {
            detailInfoCount++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so broadcasts are handled
        // only while this screen is in the foreground.
        registerTitleReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(titleReceiver);
    }

    /**
     * 注册广播接收，接收修改标签栏里面的数字
     */
    public void registerTitleReceiver() {
        // Each resume creates a fresh receiver and overwrites the field. onPause unregisters
        // whichever instance the field holds at that point.
        titleReceiver = new TitleChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Senders must broadcast this exact action string for the counters to refresh.
        intentFilter.addAction("change_title_and_page");
        registerReceiver(titleReceiver, intentFilter);
    }

    /**
     * 广播的接收器：用于修改之后重新统计标签栏数字和跳转viewpager索引页
     */
    class TitleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("change_title_and_page".equals(action)) {
                // Zeroing first is required because the count methods only add. Without it, a
                // second recount would turn 8 into 16, and the == 8 checks in RefreshHandler would
                // fail.
                basicInfoCount = 0;
                detailInfoCount = 0;
                countBasicInfo();
                countDetailInfo();
                /**
                 * 重新统计后通过message刷新标签栏并定位viewpager
                 */
                Message msg = Message.obtain();
                msg.what = 100;
                // A receiver registered without a Handler runs onReceive on the main thread, so
                // this Handler binds to the main looper. The UI update runs after onReceive
                // returns.
                new RefreshHandler().sendMessage(msg);
            }
        }
    }

    /**
     * 刷新标签栏数字并定位viewPager
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 100, sent by TitleChangeReceiver, is handled. Any other value does
            // nothing.
            switch (msg.what) {
                case 100:
                    tabNum1.setText(basicInfoCount + "/8");
                    tabNum3.setText(detailInfoCount + "/12");
                    // Example: counts 8 and 5 open the details page. Counts 8 and 12 finish with
                    // RESULT_OK. Counts 6 and 12 fall to the last branch, which moves to page 0
                    // without changing tab selection.
                    if (basicInfoCount == 8 && detailInfoCount != 12) { //基本信息填写完了，跳到详细信息页
                        viewPager.setCurrentItem(2);
                        tabLayout1.setSelected(false);
                        tabLayout2.setSelected(false);
                        tabLayout3.setSelected(true);
                    } else if (basicInfoCount == 8 && detailInfoCount == 12) {
                        Intent result = new Intent();
                        setResult(RESULT_OK,result);
                        finish();
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                    break;
            }
        }
    }
}
