/*
 * Shows one user's profile, picked from a list the caller passes in (fate, search or nearby) or
 * named directly by an "other_name" extra when the source is email. Each network callback and each
 * touch state turns into a Message code for MainHandler, which updates the views. The next and
 * greet buttons move an index through the shared list and fetch more fate or search entries when
 * it runs out. Drags on the photo pager move a top photo area and a bottom detail panel between
 * three layouts. Contact details and the back button are gated by a stored VIP end time and a
 * three-day flag, and they open payment pages whose URLs carry the user's query parameters.
 */
package tcyl.com.citychatapp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.BannerPagerAdapter;
import tcyl.com.citychatapp.adapter.TextLabelAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.FateLoveEntity;
import tcyl.com.citychatapp.entity.NearbyDataEntity;
import tcyl.com.citychatapp.entity.PersonallInfoEntity;
import tcyl.com.citychatapp.entity.SearchDataEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.LoadingDialog;
import tcyl.com.citychatapp.view.RoundImageView;

/**
 * 查看用户详情页面
 */
public class Activity_PersonalInfo extends BaseActivity {

    /**
     * onTouchEvent changes this during a drag, and on ACTION_UP sendStateMessage maps 1, 2 and 3
     * to handler codes 501, 502 and 503, which apply the final layout for that state.
     */
    private int dragState = 2;//1仅上半；2或仅下半（默认状态）；3全屏

    /**
     * Stays empty when the intent has no "from" extra; then no list is read, no detail is loaded
     * and the greet button does nothing.
     */
    private String fromSource = "";

    private ImageButton topBackButton, topMoreButton, tipsCloseButton;
    private Button helloButton, nextButton, backButton;
    private TextView pageIndicator;
    private ImageView tipsImage;
    private RoundImageView  avatarView;
    private ViewPager photoPager;
    /**
     * Album count as the server sends it, kept as a string; case 201 reuses it to build the page
     * indicator text after each swipe.
     */
    private String albumNum;
    /**
     * Only the list that matches fromSource is filled from the intent; position indexes into it,
     * and greet flags written here go back to the caller as the "data" result.
     */
    private ArrayList<FateLoveEntity> fateList;
    private ArrayList<SearchDataEntity> searchList;
    private ArrayList<NearbyDataEntity> nearbyList;
    /**
     * Index of the profile being shown in the active list; defaults to 0 when the intent has no
     * "position" extra.
     */
    private int position;
    private TextView nickView, infoView, moreInfoView, conditionsView, vipTipView;
    private GridView hobbyGrid, labelGrid; //爱好，个人集签
    private RelativeLayout tipsLayout;
    private TextView tipsNumView;
    private View topPic, bottomDetail;
    /**
     * These hold the very layout params objects of topPic and bottomDetail, so initViews, the
     * handler and the drag code change them in place and then reapply them with setLayoutParams.
     */
    private RelativeLayout.LayoutParams topParams;
    private RelativeLayout.LayoutParams bottomParams;
    private int screenWidth;
    /**
     * Kept in a field so case 5401 can dismiss the popup after a successful follow.
     */
    private PopupWindow morePopup;

    /**
     * Set first from display metrics in onCreate and then overwritten in initViews from the
     * default display; the second value is the one used by all layout math.
     */
    private int screenHeight;

    private LoadingDialog loadingDialog;
    /**
     * Null until the first successful detail response fills it just before code 602 is posted;
     * showInfo2 checks for null because of this.
     */
    private PersonallInfoEntity personalInfo;
    private DisplayImageOptions imageOptions;
    private SPStorage storage;
    /**
     * The URL getters below append the user query string the first time they are called and store
     * the result back in these fields.
     */
    private String vipUrl = "http://promo.example/v2/promovip.html";
    private String twoYuanUrl = "http://promo.example/v2/promo2yuan.html";
    private String promoUrl = "http://promo.example/v2/promo.html";
    private String monthOffUrl = "http://promo.example/v2/promo.off.html?type=month_time";
    /**
     * A new Dialog is built on each show, and the field keeps the latest one so its own buttons
     * can dismiss it.
     */
    private Dialog threeDaysDialog;
    private Dialog payDialog;
    private Dialog onePayDialog, successDialog;
    private TextView emailView, qqView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras must be read before initViews, since initViews picks which bottom buttons
        // to show from fromSource, and storage must exist before loadUserDetail reads the token.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        // White is shown while loading, for an empty URI and on failure, and images are cached in
        // memory and on disk; code 602 uses these options for the avatar.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.white)
                .showImageForEmptyUri(R.color.white)
                .showImageOnFail(R.color.white)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loadingDialog = new LoadingDialog(this);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Without a "from" extra the source stays empty and none of the branches below run.
        if (getIntent().getStringExtra("from") != null) {
            fromSource = getIntent().getStringExtra("from");
        }
        if ("fate".equals(fromSource)) {
            // The extra is cast to the list type that matches the source; a different serialized
            // type under "other" would fail here with a ClassCastException.
            fateList = (ArrayList<FateLoveEntity>) getIntent().getSerializableExtra("other");
            position = getIntent().getIntExtra("position", 0);
        } else if ("search".equals(fromSource)) {
            searchList = (ArrayList<SearchDataEntity>) getIntent().getSerializableExtra("other");
            position = getIntent().getIntExtra("position", 0);
        } else if ("near".equals(fromSource)) {
            nearbyList = (ArrayList<NearbyDataEntity>) getIntent().getSerializableExtra("other");
            position = getIntent().getIntExtra("position", 0);
        }
        storage = new SPStorage(this);
        // initViews assigns every view field, so it has to run before setListeners attaches
        // listeners to them.
        initViews();
        setListeners();
        if ("fate".equals(fromSource)) {
            // Loads the entry at the starting position; for email the id comes straight from the
            // "other_name" extra instead of a list.
            loadUserDetail(fateList.get(position).getId());
        } else if ("search".equals(fromSource)) {
            loadUserDetail(searchList.get(position).getId());
        } else if ("near".equals(fromSource)) {
            loadUserDetail(nearbyList.get(position).getId());
        } else if ("email".equals(fromSource)) {
            loadUserDetail(getIntent().getStringExtra("other_name"));
        }


    }

    /**
     * Splits the screen into a top photo area of per_info_top height and a bottom detail panel
     * below it. For example, with a screen 1920 px high, per_info_top 600 px and a 60 px status
     * bar, the panel gets topMargin 600 and height 1920 − 600 − 60 = 1260.
     */
    private void initViews() {
        tipsImage = (ImageView) findViewById(R.id.home_top_tips_iv);
        tipsImage.setVisibility(View.GONE);
        tipsNumView = (TextView) findViewById(R.id.home_top_tips_num);
        tipsLayout = (RelativeLayout) findViewById(R.id.home_top_tips_rl);
        tipsCloseButton = (ImageButton) findViewById(R.id.home_top_tips_ib);
        // The unread-mail banner shows only for a nonzero count; MsgTipsReceiver applies the same
        // rule later on broadcasts.
        if (APP.unreadMailCount == 0) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsNumView.setText("你有" + APP.unreadMailCount + "条私信");
        }

        topPic = findViewById(R.id.user_top_pic);
        bottomDetail = findViewById(R.id.user_bot_detailed);
        topParams = (RelativeLayout.LayoutParams) topPic.getLayoutParams();
        topParams.height = getDimenPixel(R.dimen.per_info_top);
        topPic.setLayoutParams(topParams);
        bottomParams = (RelativeLayout.LayoutParams) bottomDetail.getLayoutParams();
        bottomParams.height = screenHeight - getDimenPixel(R.dimen.per_info_top) - getStatusBarHeight();
        bottomParams.topMargin = getDimenPixel(R.dimen.per_info_top);
        bottomParams.bottomMargin = 0;
        bottomDetail.setLayoutParams(bottomParams);

        helloButton = (Button) findViewById(R.id.user_btn_hello);
        nextButton = (Button) findViewById(R.id.user_btn_next);
        backButton = (Button) findViewById(R.id.user_btn_reback);
        nickView = (TextView) findViewById(R.id.user_info_nick);
        infoView = (TextView) findViewById(R.id.user_info_ziliao);
        moreInfoView = (TextView) findViewById(R.id.user_info_ziliao_more);
        labelGrid = (GridView) findViewById(R.id.user_info_more_lable);
        hobbyGrid = (GridView) findViewById(R.id.user_info_hobby);
        conditionsView = (TextView) findViewById(R.id.user_info_zy);
        vipTipView = (TextView) findViewById(R.id.user_info_zz);
        emailView = (TextView) findViewById(R.id.user_bot_email_num);
        qqView = (TextView) findViewById(R.id.user_bot_qq_num);
        // Replaces the display-metrics height taken in onCreate; every later height calculation
        // uses this value.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();


        avatarView = (RoundImageView) findViewById(R.id.per_info_top_riv);
        avatarView.setRectAdius(1000);
        photoPager = (ViewPager) findViewById(R.id.per_info_top_vp);
        pageIndicator = (TextView) findViewById(R.id.per_info_top_tv);

        // The email source has no list to walk, so next and greet are hidden and the back button,
        // which opens the payment flow, is shown instead.
        if ("email".equals(fromSource)) {
            nextButton.setVisibility(View.GONE);
            helloButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            helloButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }


        topBackButton = (ImageButton) findViewById(R.id.user_top_back);
        topMoreButton = (ImageButton) findViewById(R.id.user_top_more);

    }

    private void setListeners() {
        // Forwards pager touches to the activity's onTouchEvent for the drag logic, and returning
        // false leaves the event to the pager so swiping between photos still works.
        photoPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
        });
        bottomDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // handleMessage is called directly rather than sent, so the indicator updates at
                // once on the calling thread instead of waiting in the queue.
                Message message = new Message();
                message.what = 201;
                message.arg1 = position;
                new MainHandler().handleMessage(message);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        moreInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo2();
            }
        });
        // The size check keeps a greeting to an entry of the list.
        helloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("fate".equals(fromSource)) {
                    if (position < fateList.size())
                        sayHello(fateList.get(position).getId());
                } else if ("search".equals(fromSource)) {
                    if (position < searchList.size())
                        sayHello(searchList.get(position).getId());
                } else if ("near".equals(fromSource)) {
                    if (position < nearbyList.size())
                        sayHello(nearbyList.get(position).getId());
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextProfile();
            }
        });
        // Returns the active list, including any greet flags set here, as "data" with RESULT_OK;
        // onKeyDown does the same for the hardware back key.
        topBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if ("fate".equals(fromSource)) {
                    intent.putExtra("data", fateList);
                } else if ("search".equals(fromSource)) {
                    intent.putExtra("data", searchList);
                } else if ("near".equals(fromSource)) {
                    intent.putExtra("data", nearbyList);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        topMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 右上方更多按钮
                showMorePopup();
            }
        });

        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home screen with from=info so it can tell where the user came from.
                Intent intent = new Intent(Activity_PersonalInfo.this, Activity_Home.class);
                intent.putExtra("from", "info");
                startActivity(intent);
            }
        });

        tipsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistics call is made before the dialog opens, whichever dialog the flag
                // selects.
                reportPayIntercept();
                // The three-day flag is cleared only by a successful submitThreeDays, after which
                // this button opens the pay dialog instead.
                if (storage.getThreeDays()) {
                    showThreeDaysDialog();
                } else {
                    showPayDialog();
                }

            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPayIntercept();

                // Three cases: a stored end time not yet past reveals the phone line; a stored but
                // past end time only sends the report; no stored end time falls back to the
                // three-day flag or the one-pay dialog. The stored value has to be numeric
                // milliseconds, since Long.valueOf throws otherwise.
                if (!AppUtils.isNullThis(storage.getVipEndtime())) {
                    Long value = Long.valueOf(storage.getVipEndtime());
                    if (value >= System.currentTimeMillis()) {
                        sendContactTip(true);
                    }
                } else {
                    if (storage.getThreeDays()) {
                        sendContactTip(true);
                    } else {
                        showOnePayDialog();
                    }
                }

            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPayIntercept();
                // Same gating as the phone line, but with false so case 3702 fills in the QQ line.
                if (!AppUtils.isNullThis(storage.getVipEndtime())) {
                    Long value = Long.valueOf(storage.getVipEndtime());
                    if (value >= System.currentTimeMillis()) {
                        sendContactTip(false);
                    }
                } else {
                    if (storage.getThreeDays()) {
                        sendContactTip(false);
                    } else {
                        showOnePayDialog();
                    }
                }
            }
        });
    }


    /**
     * The dialog is centred, 200 px narrower than the screen, sized to its content on a
     * transparent background, and closes on a touch outside it.
     */
    private void showThreeDaysDialog() {
        threeDaysDialog = new Dialog(this);
        threeDaysDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View areaView = inflater.inflate(R.layout.three_days_dialog_view, null);
        bindThreeDaysButtons(areaView);
        threeDaysDialog.setContentView(areaView);
        Window dialogWindow = threeDaysDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 200; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setBackgroundDrawableResource(R.color.tr);
        dialogWindow.setAttributes(lp);
        threeDaysDialog.setCanceledOnTouchOutside(true);
        threeDaysDialog.show();
    }

    private void bindThreeDaysButtons(View areaView) {
        Button submitButton = (Button) areaView.findViewById(R.id.three_day_dialog_subit);
        Button cancleButton = (Button) areaView.findViewById(R.id.three_day_dialog_cancle);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button checks for null and isShowing before dismissing, since the field
                // holds only the latest dialog.
                if (threeDaysDialog != null && threeDaysDialog.isShowing()) {
                    threeDaysDialog.dismiss();
                }
                // The dialog is dismissed first, so only the loading dialog shows while the
                // request runs.
                submitThreeDays();
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (threeDaysDialog != null && threeDaysDialog.isShowing()) {
                    threeDaysDialog.dismiss();
                }

            }
        });
    }

    /**
     * Posts the login days, channel, mapped sex and user id as JSON. A result code of 0 clears the
     * three-day flag and posts 802, which opens the success dialog; any other code posts 801 with
     * the server message, which is shown as a toast before the monthly page opens.
     */
    private void submitThreeDays() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        String sex = "";
        // A stored sex of "0" is sent as "1" and any other value as "2"; buildQueryParams uses the
        // same mapping for the URLs.
        if (storage.getSEX().equals("0")) {
            sex = "1";
        } else {
            sex = "2";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("days_login", storage.getLoginDays());
            jsonObject.put("channel_bm", storage.getFromChanelId());
            jsonObject.put("sex", sex);
            jsonObject.put("user_bm", storage.getId());
            appOkHttpInterface.payThreeDays(jsonObject.toString(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, JSONObject response) {
                    super.onSuccess(code, headers, response);
                    Message message = Message.obtain();
                    JSONObject jsonObject1 = response.optJSONObject("result");
                    // The code is read from the nested "result" object, not from the top level as
                    // the other requests in this class do.
                    if (jsonObject1.optInt("code") == 0) {
                        // Clearing the flag makes later back-button clicks open the pay dialog,
                        // and makes the contact lines open the one-pay dialog once no end time is
                        // stored.
                        storage.setThreeDays(false);
                        message.what = 802;
                    } else {
                        message.what = 801;
                        message.obj = jsonObject1.optString("msg");
                    }
                    new MainHandler().sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built and shown the same way as the three-day dialog, but with the pay layout and its own
     * buttons.
     */
    private void showPayDialog() {
        payDialog = new Dialog(this);
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View areaView = inflater.inflate(R.layout.pay_dialog_view, null);
        bindPayDialog(areaView);
        payDialog.setContentView(areaView);
        Window dialogWindow = payDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 200; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setBackgroundDrawableResource(R.color.tr);
        dialogWindow.setAttributes(lp);
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.show();
    }

    private void bindPayDialog(View areaView) {
        final RadioButton twoYuanButton = (RadioButton) areaView.findViewById(R.id.two_yuan);
        final RadioButton ninthDayButton = (RadioButton) areaView.findViewById(R.id.ninth_day);
        final RadioButton monthDayButton = (RadioButton) areaView.findViewById(R.id.amouth_day);
        Button submitButton = (Button) areaView.findViewById(R.id.pay_dialog_subit);
        Button cancleButton = (Button) areaView.findViewById(R.id.pay_dialog_cancle);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_PersonalInfo.this, PayHomeActivity.class);
                // Only the two-yuan choice is tested: when it is checked the two-yuan page opens,
                // and any other selection opens the promo page. The dialog stays open after
                // submit.
                if (twoYuanButton.isChecked()) {
                    intent.putExtra("url", getTwoYuanUrl());
                } else {
                    intent.putExtra("url", getPromoUrl());
                }
                startActivity(intent);
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
            }
        });
    }

    /**
     * true posts 3701, which fills in the phone line, and false posts 3702, which fills in the QQ
     * line.
     */
    private void sendContactTip(boolean is) {
        Message message = Message.obtain();
        if (is) {
            message.what = 3701;
        } else {
            message.what = 3702;
        }
        new MainHandler().sendMessage(message);
    }

    /**
     * Shown when a contact line is tapped with no stored VIP end time and the three-day flag off.
     */
    private void showOnePayDialog() {
        onePayDialog = new Dialog(this);
        onePayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View areaView = inflater.inflate(R.layout.one_pay_dialog_view, null);
        bindOnePayDialog(areaView);
        onePayDialog.setContentView(areaView);
        Window dialogWindow = onePayDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 200; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setBackgroundDrawableResource(R.color.tr);
        dialogWindow.setAttributes(lp);
        onePayDialog.setCanceledOnTouchOutside(true);
        onePayDialog.show();
    }

    private void bindOnePayDialog(View areaView) {
        final RadioButton twoYuanButton = (RadioButton) areaView.findViewById(R.id.two_yuan);
        final RadioButton ninthDayButton = (RadioButton) areaView.findViewById(R.id.ninth_day);
        final RadioButton monthDayButton = (RadioButton) areaView.findViewById(R.id.amouth_day);
        Button submitButton = (Button) areaView.findViewById(R.id.one_pay_dialog_subit);
        Button cancleButton = (Button) areaView.findViewById(R.id.one_pay_dialog_cancle);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_PersonalInfo.this, PayHomeActivity.class);
                // This dialog opens the two-yuan page whatever radio button is checked.
                intent.putExtra("url", getTwoYuanUrl());
                startActivity(intent);
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onePayDialog != null && onePayDialog.isShowing()) {
                    onePayDialog.dismiss();
                }
            }
        });
    }

    private void showMorePopup() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.pop_more_window, null);
        bindMorePopup(popupWindow);
        // The background drawable together with focusable and outside-touchable lets a touch
        // outside close the popup, which drops down under the top-right button.
        morePopup = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.showAsDropDown(topMoreButton);
    }

    private void bindMorePopup(View popupWindow) {
        TextView followView = (TextView) popupWindow.findViewById(R.id.pop_window_foucse);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only following sends a request; on success case 5401 closes this popup.
                followUser();
            }
        });
        TextView blacklistView = (TextView) popupWindow.findViewById(R.id.pop_window_lahei);
        blacklistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blacklisting and reporting send no request and only show a short toast.
                blacklistUser("", "");
            }
        });
        TextView reportView = (TextView) popupWindow.findViewById(R.id.pop_window_jubao);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportUser("");
            }
        });
    }

    /**
     * Reads the id from the active list at the current position, so the email source sends an
     * empty id. Code 200 posts 5401, which closes the popup and shows a success toast; any other
     * code posts 5402.
     */
    private void followUser() {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        String userId = "";
        if ("fate".equals(fromSource)) {
            userId = fateList.get(position).getId();
        } else if ("search".equals(fromSource)) {
            userId = searchList.get(position).getId();
        } else if ("near".equals(fromSource)) {
            userId = nearbyList.get(position).getId();
        }

        String token = storage.getTOKEN();
        appOkHttpInterface.doCareUser(userId, token, "/user/followOrCancleUser", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
                Message message = Message.obtain();
                if ((response.optInt("code")) == 200) {
                    message.what = 5401;
                } else {
                    message.what = 5402;
                }
                new MainHandler().sendMessage(message);

            }
        });
    }

    private void blacklistUser(String userId, String extra) {
        // Shows a short fixed toast and nothing more.
        Toast.makeText(this, "\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    private void reportUser(String extra) {
        Toast.makeText(this, "\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches one user's detail with the stored token. On code 200 the "data" object is parsed
     * with Gson into personalInfo before 602 is posted, so the handler always reads a filled
     * entity; otherwise a toast is shown and the message goes out with what 0, which falls to
     * default and changes nothing.
     */
    private void loadUserDetail(String id) {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        String token = storage.getTOKEN();
        appOkHttpInterface.getUserDetail(id, token, "/user/userDetail", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
                Message message = Message.obtain();
                if ((response.optInt("code")) == 200) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    Gson gson = new Gson();
                    personalInfo = gson.fromJson(jsonObject.toString(), PersonallInfoEntity.class);
                    message.what = 602;
                } else {
                    AppUtils.toastMsg(Activity_PersonalInfo.this, "");
                }
                new MainHandler().sendMessage(message);
            }
        });
    }

    /**
     * Each case is one UI step keyed by a code: 2xx for the pager and profile text, 5xx for drag
     * layouts, 602 to fill the profile, 7xx for greetings, 8xx for the three-day result, 11xx for
     * list paging, 37xx for contacts and 54xx for following.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201: {
                    int page = msg.arg1;
                    // Pager positions start at 0, so page 0 with an album count of "5" shows "1 /
                    // 5".
                    pageIndicator.setText(page + 1 + " / " + albumNum);
                    break;
                }
                case 202:
                    String info2 = (String) msg.obj;
                    // Appends the second info block after a blank line and hides the "more" link;
                    // 204 and 1101 show the link again for the next profile.
                    infoView.setText(infoView.getText().toString() + "\n\n" + info2);
                    moreInfoView.setVisibility(View.GONE);
                    break;

                case 204:
                    moreInfoView.setVisibility(View.VISIBLE);
                    // Undoes the disabled, greeted look that a previous profile may have left on
                    // the hello button.
                    helloButton.setEnabled(true);
                    helloButton.setBackgroundResource(R.drawable.user_info_hello_selector);
                    break;

                case 501://仅显示上半部分
                    bottomDetail.setVisibility(View.GONE);
                    // Centres the photo area in the space left after the status bar: with height
                    // 1920, status bar 60 and per_info_top 600 the top margin is (1920 − 60 − 600)
                    // / 2 = 630.
                    topParams.topMargin = (screenHeight - getStatusBarHeight() - getDimenPixel(R.dimen.per_info_top)) / 2;
                    topPic.setLayoutParams(topParams);
                    break;
                case 502://重置
                    // Restores the layout initViews sets up, hides the avatar and brings the pager
                    // back to full opacity.
                    topParams.topMargin = 0;
                    topPic.setLayoutParams(topParams);
                    avatarView.setVisibility(View.GONE);
                    photoPager.setAlpha(1.0f);

                    bottomParams.topMargin = getDimenPixel(R.dimen.per_info_top);
                    bottomParams.height = screenHeight - getDimenPixel(R.dimen.per_info_top) - getStatusBarHeight();
                    bottomDetail.setLayoutParams(bottomParams);
                    break;
                case 503://全展开
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.setAlpha(1.0f);
                    photoPager.setAlpha(0.2f);

                    // The panel starts per_info_top_margin below the status bar and fills the rest
                    // of the height, with the avatar fully shown over a pager dimmed to 0.2.
                    bottomParams.topMargin = getDimenPixel(R.dimen.per_info_top_margin) + getStatusBarHeight();
                    bottomParams.height = screenHeight - getDimenPixel(R.dimen.per_info_top_margin) - getStatusBarHeight();
                    bottomDetail.setLayoutParams(bottomParams);
                    break;

                case 602:
                    nickView.setText(personalInfo.getNickName());
                    PicUtil.displayImage(personalInfo.getAvatar(), avatarView, imageOptions);
                    conditionsView.setText(personalInfo.getConditions());
                    infoView.setText(personalInfo.getInfo1());
                    //信息vip提示
                    if (!AppUtils.isNullThis(storage.getVipEndtime())) {
                        Long value = Long.valueOf(storage.getVipEndtime());
                        if (value >= System.currentTimeMillis()) {
                            vipTipView.setText(randomOnlineStatus());
                        }
                    } else {
                        vipTipView.setText(buildVipSpan());
                        // LinkMovementMethod is what lets the ClickableSpan from buildVipSpan
                        // react to taps.
                        vipTipView.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    //photo
                    albumNum = personalInfo.getAlbumNum();
                    // A missing or "0" album count still shows "1 / 1", while any other value is
                    // shown as given.
                    if (albumNum == null || "0".equals(albumNum)) {
                        pageIndicator.setText("1 / 1");
                    } else {
                        pageIndicator.setText("1 / " + albumNum);
                    }
                    setupPhotos(personalInfo);

                    //tags
                    setupTags(personalInfo);

                    // Restores the greet state of the current entry: greeted entries get the
                    // pressed background and a disabled button. Nearby entries keep that flag
                    // under isGreet instead of isHello.
                    if ("fate".equals(fromSource)) {
                        if (position < fateList.size()) {
                            boolean isHello = fateList.get(position).isHello();
                            if (isHello) {
                                helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
                                helloButton.setEnabled(false);
                            } else {

                                helloButton.setEnabled(true);
                            }
                        }
                    } else if ("search".equals(fromSource)) {
                        if (position < searchList.size()) {
                            boolean isHello = searchList.get(position).isHello();
                            if (isHello) {
                                helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
                                helloButton.setEnabled(false);
                            } else {
                                helloButton.setEnabled(true);
                            }
                        }
                    } else if ("near".equals(fromSource)) {
                        if (position < nearbyList.size()) {
                            boolean isHello = nearbyList.get(position).isGreet();
                            if (isHello) {
                                helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
                                helloButton.setEnabled(false);
                            } else {
                                helloButton.setEnabled(true);
                            }
                        }
                    }

                    break;

                case 707:
                    // Marks the entry as greeted in the list, so the result returned to the caller
                    // carries it, then moves on to the next profile.
                    if ("fate".equals(fromSource)) {
                        fateList.get(position).setHello(true);
                    } else if ("search".equals(fromSource)) {
                        searchList.get(position).setHello(true);
                    } else if ("near".equals(fromSource)) {
                        nearbyList.get(position).setGreet(true);
                    }
                    helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
                    helloButton.setEnabled(false);
                    showNextProfile();
                    break;

                case 708:
                    AppUtils.toastMsg(Activity_PersonalInfo.this, "打招呼失败");
                    break;

                case 801:
                    // The server message goes into a toast, and then the monthly page opens with
                    // its title extra.
                    String msgResult = msg.obj.toString();
                    AppUtils.toastMsg(Activity_PersonalInfo.this, msgResult);
                    Intent intent1 = new Intent(Activity_PersonalInfo.this, PayHomeActivity.class);
                    intent1.putExtra("url", getMonthOffUrl());
                    intent1.putExtra("extra_title", "写信包月");
                    startActivity(intent1);
                    break;
                case 802:
                    //submit success
                    showSuccessDialog();
                    break;
                // Sent after fate or search entries were appended. It steps to the first new
                // entry and loads it; with none the profile shown stays.
                case 1101://加载数据成功
                    // Example: with position 9 and a fate list grown from 10 to 20 entries, 10 <
                    // 20, so the index moves to 10; if nothing was added, 10 >= 10 and only the
                    // toast appears.
                    if (position + 1 >= ("fate".equals(fromSource) ? fateList : searchList).size()) {
                        AppUtils.toastMsg(Activity_PersonalInfo.this, "已经是最后一位了");
                        break;
                    }
                    position = position + 1;
                    if ("fate".equals(fromSource)) {
                        loadUserDetail(fateList.get(position).getId());
                    } else if ("search".equals(fromSource)) {
                        loadUserDetail(searchList.get(position).getId());
                    }

                    // Same reset as code 204, so the next profile starts with the "more" link
                    // visible and greeting enabled.
                    moreInfoView.setVisibility(View.VISIBLE);
                    helloButton.setEnabled(true);
                    helloButton.setBackgroundResource(R.drawable.user_info_hello_selector);
                    break;
                case 1102: //加载数据失败
                    AppUtils.toastMsg(Activity_PersonalInfo.this, "连接失败");
                    break;

                case 3701:
                    // The number comes from storage's MOBILE value; an empty value shows the "kept
                    // private" notice.
                    if (AppUtils.isNullThis(storage.getMOBILE())) {
                        emailView.setText("手机号码：当前用户设置保密");
                    } else {
                        emailView.setText("手机号码：" + storage.getMOBILE());
                    }
                    break;
                case 3702:
                    // Same as 3701 but for storage's QQ value.
                    if (AppUtils.isNullThis(storage.getQQ())) {
                        qqView.setText("QQ" + "   号码：" + "当前用户设置保密");
                    } else {
                        qqView.setText("QQ" + "   号码：" + storage.getQQ());
                    }
                    break;
                case 5401:
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                    AppUtils.toastMsg(Activity_PersonalInfo.this, "成功");
                    break;
                case 5402:
                    AppUtils.toastMsg(Activity_PersonalInfo.this, "失败");
                    break;
                default:
                    break;
            }

        }
    }


    ///////////////////自定义方法/////////////////

    private void showNextProfile() {
        // The position moves first. For fate and search, running past the end undoes the step
        // and fetches more entries; case 1101 steps on once they arrive. For near, the step is
        // undone and a toast says this is the last one.
        position = position + 1;

        if ("fate".equals(fromSource)) {
            if (fateList != null && position < fateList.size()) {
                loadUserDetail(fateList.get(position).getId());
                Message message = Message.obtain();
                message.what = 204;
                // Code 204 runs directly through handleMessage, so the button and "more" link
                // reset at once, before the new detail arrives as 602.
                new MainHandler().handleMessage(message);
            } else {
                position = position - 1;
                loadFateList();
            }
        } else if ("search".equals(fromSource)) {
            if (searchList != null && position < searchList.size()) {
                loadUserDetail(searchList.get(position).getId());
                Message message = Message.obtain();
                message.what = 204;
                new MainHandler().handleMessage(message);
            } else {
                position = position - 1;
                loadSearchList();
            }
        } else if ("near".equals(fromSource)) {
            if (nearbyList != null && position < nearbyList.size()) {
                loadUserDetail(nearbyList.get(position).getId());
                Message message = Message.obtain();
                message.what = 204;
                new MainHandler().handleMessage(message);

            } else {
                position = position - 1;
                // Nearby lists are not fetched again here, so the end of the list just stops.
                AppUtils.toastMsg(this, "已经是最后一位了");
            }
        }
    }

    /**
     * Requests the next batch of fate entries with the stored token, appends them to fateList and
     * posts 1101, which steps on and loads the first new entry; any code other than 200 posts 1102
     * for a connection toast.
     */
    private void loadFateList() {
        String token = storage.getTOKEN();

        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.useTokenInterface(token, "/yuanfen/getYuanfen", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
                Message message = Message.obtain();
                if ((response.optInt("code")) == 200) {
                    JSONArray jsonArray = response.optJSONArray("data");

                    Gson gson = new Gson();
                    ArrayList<FateLoveEntity> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<FateLoveEntity>>() {
                    }.getType());
                    if (fateList != null) {
                        fateList.addAll(list);
                    }
                    message.what = 1101;
                } else {
                    message.what = 1102;
                }
                new MainHandler().sendMessage(message);

            }
        });
    }

    /**
     * Rebuilds the search from the stored filters. Each value falls back to 0 when empty, so a
     * stored minimum age of "20" is sent as "20" and an empty one as "0"; a non-numeric stored
     * value makes Integer.valueOf throw.
     */
    private void loadSearchList() {
        int taAgeMin = 0;
        if (!AppUtils.isNullThis(storage.getTaAgeMin())) {
            taAgeMin = Integer.valueOf(storage.getTaAgeMin());
        }
        int taAgeMax = 0;
        if (!AppUtils.isNullThis(storage.getTaAgeMax())) {
            taAgeMax = Integer.valueOf(storage.getTaAgeMax());
        }
        int provinceId = 0;
        if (!AppUtils.isNullThis(storage.getTaProvinceId())) {
            provinceId = Integer.valueOf(storage.getTaProvinceId());
        }
        int taHeightMin = 0;
        if (!AppUtils.isNullThis(storage.getTaHeightMin())) {
            taHeightMin = Integer.valueOf(storage.getTaHeightMin());
        }
        int taHeightMax = 0;
        if (!AppUtils.isNullThis(storage.getTaHeightMax())) {
            taHeightMax = Integer.valueOf(storage.getTaHeightMax());
        }
        String token = storage.getTOKEN();


        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.searchData(provinceId + "", taAgeMin + "", taAgeMax + "",
                taHeightMin + "", taHeightMax + "", token, "/user/search", new LoadingResponseHandler(this) {
                    @Override
                    public void onSuccess(int code, Header[] headers, JSONObject response) {
                        // Unlike the other callbacks in this class, this one does not call
                        // super.onSuccess before reading the response.
                        Message message = Message.obtain();
                        if ((response.optInt("code")) == 200) {
                            JSONArray jsonArray = response.optJSONArray("data");
                            Gson gson = new Gson();
                            ArrayList<SearchDataEntity> list = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<List<SearchDataEntity>>() {
                                    }.getType());
                            // New entries are appended to the end, so the indexes already in use
                            // keep pointing at the same entries.
                            if (searchList != null) {
                                searchList.addAll(list);
                            }
                            message.what = 1101;
                        } else {
                            message.what = 1102;
                        }
                        new MainHandler().sendMessage(message);
                    }
                });
    }

    /**
     * Does nothing until personalInfo is loaded. A null or empty second info block becomes "", so
     * case 202 then appends just a blank line and hides the link.
     */
    private void showInfo2() {
        String info = "";
        if (personalInfo != null) {
            info = personalInfo.getInfo2();
            if (AppUtils.isNullThis(info)) {
                info = "";
            }
            Message message = new Message();
            message.what = 202;
            message.obj = info;
            new MainHandler().sendMessage(message);
        }

    }

    private void sayHello(String userId) {
        // Sends a greeting from the stored token to the given id; code 200 posts 707, which marks
        // the entry and moves on, and any other code posts 708 for a failure toast.
        new AppOkHttpInterface().sayHello(userId, "XQ",storage.getTOKEN(),"/user/greeting", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
                Message message = Message.obtain();
                if ((response.optInt("code")) == 200) {
                    message.what = 707;
                } else {
                    message.what = 708;
                }

                new MainHandler().sendMessage(message);
            }
        });
    }

    /**
     * Builds one centre-cropped ImageView per album URL and gives the views and URLs to the pager
     * adapter. A missing album throws inside the try and is only printed, so the pager keeps its
     * previous adapter.
     */
    private void setupPhotos(PersonallInfoEntity mPersonallInfo) {
        try {
            String[] photoPhotos = mPersonallInfo.getAlbum();
            ArrayList<ImageView> albumPhotos = new ArrayList<>();
            for (int i = 0; i < photoPhotos.length; i++) {
                ImageView albumPhoto = new ImageView(this);
                albumPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                albumPhotos.add(albumPhoto);
            }
            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(albumPhotos, photoPhotos);
            photoPager.setAdapter(bannerPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTags(PersonallInfoEntity mPersonallInfo) {
        try {
            //tags
            String[] tags = mPersonallInfo.getTags();
            TextLabelAdapter tGridAdapter = new TextLabelAdapter(this, tags);
            hobbyGrid.setAdapter(tGridAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////touch方法////////////

    private float downY;
    /**
     * downY and moveY come from getY and only decide the direction, with downY − moveY above 0
     * meaning upward; positions come from getRawY.
     */
    private float moveY;
    private int touchOffset; //关键偏移量变量，主界面top的margin和点击坐标的差
    /**
     * Set when a downward drag snaps back from full screen to the default state; it blocks the
     * follow-the-finger pull in state 2 until the next ACTION_DOWN clears it.
     */
    private boolean followedFlag;


    /**
     * Receives the activity's own unconsumed touches and those the pager listener forwards. It
     * moves the panel with the finger and may switch dragState during the move; the final layout
     * for that state is applied on release.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //定状态
                // Stores the gap between the finger and the panel's top, so later the panel top is
                // rawY − touchOffset: finger at 700 with topMargin 600 gives an offset of 100, and
                // moving to 650 puts the top at 550.
                touchOffset = rawY - ((RelativeLayout.LayoutParams) bottomDetail.getLayoutParams()).topMargin;
                downY = event.getY();
                followedFlag = false;
                break;
            case MotionEvent.ACTION_UP: //改状态
                // The state message is queued, so the snapped layout is applied after this touch
                // has been handled.
                sendStateMessage(dragState);
                break;
            case MotionEvent.ACTION_MOVE: //过程
                moveY = event.getY();
                RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomDetail.getLayoutParams();
                RelativeLayout.LayoutParams tmpPicParams = (RelativeLayout.LayoutParams) topPic.getLayoutParams();
                if (dragState == 2) {
                    // Upward drags in the default state only act while the panel top is at or
                    // above per_info_top.
                    if ((bottomParams.topMargin <= getDimenPixel(R.dimen.per_info_top) && downY - moveY > 0)) {//上滑底部处于上位置
                        // Integer math: per_info_top 600 gives 600 / 3 * 2 = 400, so once the
                        // panel top rises below 400 it snaps to full screen and the state becomes
                        // 3.
                        if (bottomParams.topMargin < getDimenPixel(R.dimen.per_info_top) / 3 * 2) {
                            dragState = 3;
                            bottomParams.topMargin = getDimenPixel(R.dimen.per_info_top_margin) + getStatusBarHeight();
                            bottomParams.height = screenHeight - getDimenPixel(R.dimen.per_info_top_margin) - getStatusBarHeight();
                            avatarView.setAlpha(1.0f);
                            photoPager.setAlpha(0.2f);
                        } else if (bottomParams.topMargin >= getDimenPixel(R.dimen.per_info_top) ||
                                bottomParams.topMargin >= getDimenPixel(R.dimen.per_info_top) / 3) {
                            //调整下面View的位置, 改变高度
                            bottomParams.topMargin = rawY - touchOffset;
                            bottomParams.height = screenHeight - (rawY - touchOffset);

                            // Each move event fades the avatar in by 0.01 from nearly invisible
                            // and fades the pager out by 0.01, down to a floor of 0.2.
                            if (avatarView.getVisibility() == View.GONE) {
                                avatarView.setVisibility(View.VISIBLE);
                                avatarView.setAlpha(0.01f);
                            } else {
                                float alpha = avatarView.getAlpha();
                                alpha += 0.01f;
                                avatarView.setAlpha(alpha);
                            }
                            float photoAlpha = photoPager.getAlpha();
                            photoAlpha -= 0.01f;
                            photoAlpha = photoAlpha <= 0.2f ? 0.2f : photoAlpha;
                            photoPager.setAlpha(photoAlpha);
                        }
                    } else if (bottomParams.topMargin >= getDimenPixel(R.dimen.per_info_top) && downY - moveY < 0) {
                        //下拉
                        if (bottomParams.topMargin > getDimenPixel(R.dimen.per_info_top) + (screenHeight - getDimenPixel(R.dimen.per_info_top)) / 2) {
                            dragState = 1;
                            bottomDetail.setVisibility(View.GONE);
                            tmpPicParams.topMargin = (screenHeight - getStatusBarHeight() - getDimenPixel(R.dimen.per_info_top)) / 2;
                            topPic.setLayoutParams(tmpPicParams);
                        } else if (bottomParams.topMargin <= getDimenPixel(R.dimen.per_info_top) +
                                (screenHeight - getDimenPixel(R.dimen.per_info_top) / 2) &&
                                bottomParams.topMargin >= getDimenPixel(R.dimen.per_info_top) //处于初始状态
                                && !followedFlag) {
                            // The photo area moves down by the panel's offset past per_info_top: a
                            // panel top of 800 with per_info_top 600 shifts the photo 200 px down.
                            bottomParams.topMargin = rawY - touchOffset;
                            bottomParams.height = screenHeight - (rawY - touchOffset) - getStatusBarHeight();
                            bottomParams.bottomMargin = 0;
                            tmpPicParams.topMargin = rawY - touchOffset - getDimenPixel(R.dimen.per_info_top);
                            topPic.setLayoutParams(tmpPicParams);
                        }
                    }

                } else if (dragState == 3 && downY - moveY < 0) { //全展开状态下向下滑
                    //调整上下部布局
                    if (bottomParams.topMargin > getDimenPixel(R.dimen.per_info_top) / 3 * 2 + getStatusBarHeight()) {//归初始
                        dragState = 2;
                        // At per_info_top + 1 the upward branch, which needs a top at or below
                        // per_info_top, does not match, so in the same gesture only a downward
                        // drag acts on the panel.
                        bottomParams.topMargin = getDimenPixel(R.dimen.per_info_top) + 1;
                        bottomParams.bottomMargin = 0;
                        bottomParams.height = screenHeight - getStatusBarHeight() - getDimenPixel(R.dimen.per_info_top);
                        tmpPicParams.height = getDimenPixel(R.dimen.per_info_top);
                        tmpPicParams.topMargin = 0;
                        topPic.setLayoutParams(tmpPicParams);
                        followedFlag = true;
                        if (avatarView.getVisibility() == View.VISIBLE) {
                            avatarView.setVisibility(View.GONE);
                        }
                        photoPager.setAlpha(1.0f);
                    } else if (bottomParams.topMargin >= getDimenPixel(R.dimen.per_info_top_margin) + getStatusBarHeight()
                            && bottomParams.topMargin <= getDimenPixel(R.dimen.per_info_top)) {
                        //调整下面View的位置, 改变高度
                        bottomParams.topMargin = rawY - touchOffset;
                        bottomParams.height = screenHeight - (rawY - touchOffset);
                        float alpha = avatarView.getAlpha();
                        alpha -= 0.01f;
                        avatarView.setAlpha(alpha);
                        alpha = photoPager.getAlpha();
                        alpha += 0.01f;
                        photoPager.setAlpha(alpha);
                    }

                } else if (dragState == 1 && downY - moveY > 0) {
                    // Leaving the top-only state makes the panel visible again before it is moved.
                    if (bottomDetail.getVisibility() == View.GONE) {
                        bottomDetail.setVisibility(View.VISIBLE);
                    }
                    //回到初始
                    if (rawY - touchOffset < getDimenPixel(R.dimen.per_info_top)) {
                        dragState = 2;
                        bottomParams.topMargin = getDimenPixel(R.dimen.per_info_top);
                        bottomParams.height = screenHeight - getStatusBarHeight() - getDimenPixel(R.dimen.per_info_top);
                        tmpPicParams.topMargin = 0;
                        topPic.setLayoutParams(tmpPicParams);
                    } else {
                        bottomParams.topMargin = rawY - touchOffset;
                        bottomParams.height = screenHeight - (rawY - touchOffset);
                        tmpPicParams.topMargin = rawY - touchOffset - getDimenPixel(R.dimen.per_info_top);
                        topPic.setLayoutParams(tmpPicParams);
                    }
                }

                // Applied once here for every branch; for ACTION_MOVE events where no branch
                // matches, the unchanged params are applied again.
                bottomDetail.setLayoutParams(bottomParams);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Colours the four characters of "开通会员" with the accent colour and no underline, and makes
     * them open the VIP page with request code 1020; the rest of the sentence is appended after
     * the span, so it stays plain.
     */
    private SpannableStringBuilder buildVipSpan() {
        SpannableStringBuilder vipSpan = new SpannableStringBuilder("开通会员");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //开通会员
                Intent intent = new Intent(Activity_PersonalInfo.this, PayHomeActivity.class);
                intent.putExtra("extra_title", "购买vip会员");
                intent.putExtra("url", getVipUrl());
                startActivityForResult(intent, 1020);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorAccent));
                //去除下划线代码
                ds.setUnderlineText(false);
            }
        };
        vipSpan.setSpan(clickableSpan, 0, 4, 0);
        vipSpan.append(",可查看Ta在线状态");
        return vipSpan;
    }

    /**
     * Any state other than 1, 2 or 3 leaves what at 0, which the handler ignores.
     */
    private void sendStateMessage(final int state) {
        Message message = Message.obtain();
        switch (state) {
            case 1:
                message.what = 501;
                break;
            case 2:
                message.what = 502;
                break;
            case 3:
                message.what = 503;
                break;
            default:
                break;
        }
        new MainHandler().sendMessage(message);

    }

    /**
     * Opened by code 802 after the three-day request succeeds, with the same sizing as the other
     * dialogs.
     */
    private void showSuccessDialog() {
        successDialog = new Dialog(this);
        successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View areaView = inflater.inflate(R.layout.show_succse_dialog, null);
        bindSuccessDialog(areaView);
        successDialog.setContentView(areaView);
        Window dialogWindow = successDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 200; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setBackgroundDrawableResource(R.color.tr);
        dialogWindow.setAttributes(lp);
        successDialog.setCanceledOnTouchOutside(true);
        successDialog.show();
    }

    private void bindSuccessDialog(View areaView) {

        Button knowButton = (Button) areaView.findViewById(R.id.show_succse_sure);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on each resume, and onStop unregisters and clears the field, so the banner
        // only updates while the screen is shown.
        registerMsgReceiver();
    }

    public void registerMsgReceiver() {
        msgReceiver = new MsgTipsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //注册广播接收的优先级
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("msg_tips");
        registerReceiver(msgReceiver, intentFilter);

    }

    private MsgTipsReceiver msgReceiver;

    class MsgTipsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("msg_tips")) {
                // A unreadMailCount of 0 hides the banner; any other value is shown as the message
                // count, the same as in initViews.
                if (APP.unreadMailCount != 0) {
                    tipsLayout.setVisibility(View.VISIBLE);
                    tipsNumView.setText("你有" + APP.unreadMailCount + "条私信");
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check prevents a second unregister of the same receiver, which would throw.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }


    /**
     * The query string is appended only while the URL has no "?", so after the first call the
     * stored, already-extended URL is returned unchanged.
     */
    public String getTwoYuanUrl() {
        if (twoYuanUrl.contains("?")) {
        } else {
            twoYuanUrl = twoYuanUrl + buildQueryParams();
        }
        return twoYuanUrl;
    }

    private String getVipUrl() {
        if (vipUrl.contains("?")) {
        } else {
            vipUrl = vipUrl + buildQueryParams();
        }

        return vipUrl;
    }

    private String getPromoUrl() {
        if (promoUrl.contains("?")) {
        } else {
            promoUrl = promoUrl + buildQueryParams();
        }

        return promoUrl;
    }

    /**
     * The base URL already has a query string, so the parameters are joined with "&" through
     * buildQueryParamsAmp.
     */
    private String getMonthOffUrl() {
        monthOffUrl = monthOffUrl + buildQueryParamsAmp("");
        return monthOffUrl;
    }

    /**
     * Example: id 123, login days 5, channel 7 and stored sex "0" give
     * "?user_bm=123&days_login=5&channel_bm=7&sex=1". If any step throws, "" is returned and the
     * URL stays without parameters.
     */
    public String buildQueryParams() {
        String params = "";
        try {
            String sex = "";
            if (storage.getSEX().equals("0")) {
                sex = "1";
            } else {
                sex = "2";
            }

            params = "?user_bm=" + storage.getId() +
                    "&days_login=" + storage.getLoginDays() + "&channel_bm=" + storage.getFromChanelId()
                    + "&sex=" + sex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public String buildQueryParamsAmp(String extra) {
        String params = "";
        try {
            String sex = "";
            if (storage.getSEX().equals("0")) {
                sex = "1";
            } else {
                sex = "2";
            }

            // Same fields and sex mapping as buildQueryParams, but starting with "&" so it can
            // extend a URL that already has a query.
            params = "&user_bm=" + storage.getId() +
                    "&days_login=" + storage.getLoginDays() + "&channel_bm=" + storage.getFromChanelId()
                    + "&sex=" + sex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private String randomOnlineStatus() {
        Random random = new Random();
        // nextInt(100) returns 0 to 99, and odd values give the online line while even values give
        // the offline one, so the text depends only on this random draw.
        int value = random.nextInt(100);
        String gander = "";
        // A stored sex of "1" uses the female pronoun, and any other value the male one.
        if (storage.getSEX().equals("1")) {
            gander = "她";
        } else {
            gander = "他";
        }
        if (value % 2 == 1)
        {
            return "目前" + gander + "在线，快去联系吧！";
        } else {
            return "目前" + gander + "离线，快去打个招呼吧！";
        }

    }

    private int getDimenPixel(int resid) {
        // getDimensionPixelOffset truncates the dimension to whole pixels, which keeps all layout
        // sums above in int.
        return getResources().getDimensionPixelOffset(resid);
    }

    public int getStatusBarHeight() {
        /**
         * 获取状态栏高度
         * */
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Stays 0 when the system has no status_bar_height resource, so the layout math then
        // ignores the status bar.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the active list as the top back button does, so greet flags set here reach
        // the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if ("fate".equals(fromSource)) {
                intent.putExtra("data", fateList);
            } else if ("search".equals(fromSource)) {
                intent.putExtra("data", searchList);
            } else if ("near".equals(fromSource)) {
                intent.putExtra("data", nearbyList);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports each paid-feature click to the statistics endpoint; the response is not used, and
     * the gated action goes ahead regardless of the result.
     */
    private void reportPayIntercept() {
        String token = storage.getTOKEN();
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.useTokenInterface(token, "/statistics/payIntercept", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
            }
        });
    }

}
