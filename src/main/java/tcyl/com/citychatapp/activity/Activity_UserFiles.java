/*
 * Shows one other user's profile and lets the viewer step through a list of users. The profile
 * comes either from a list passed in by the caller (fate, search or nearby results plus a
 * position) or from a single id for "email". Network callbacks and clicks become numbered Message
 * codes that MessageHandler turns into view updates; some events call handleMessage directly
 * instead of queuing the message. The chosen list and listPosition are shared state: showNextUser
 * advances the index, paging requests append to the list, and the handler steps the index back
 * when no next user exists. Contact, reback and menu actions depend on a VIP end time and a
 * three-day flag kept in SPStorage, and lead to payment dialogs that open PayHomeActivity with
 * query parameters built from the same stored values.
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
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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

public class Activity_UserFiles extends BaseActivity{

	/**
	 * Local preference store that supplies the token, VIP end time, three-day flag, search filters
	 * and the profile fields used in payment parameters.
	 */
	private SPStorage preferences;
	/**
	 * Source of the profile: "fate", "search", "near" or "email". It stays null when the "from"
	 * extra is missing, and then no detail is loaded.
	 */
	private String fromType;
	/**
	 * Index into whichever list fromType selects. showNextUser increments it first, and
	 * showNextUser or the handler steps it back when there is no next user.
	 */
	private int listPosition;
	/**
	 * Only the list matching fromType is filled from the intent. Its entries carry the greeted
	 * flag that is set after a successful hello and handed back to the caller.
	 */
	private ArrayList<FateLoveEntity>fateList;
	private ArrayList<SearchDataEntity>searchList;
	private ArrayList<NearbyDataEntity>nearbyList;

	private PopupWindow moreMenuWindow;
	private ImageButton backButton;
	private ImageButton moreButton;
	private TextView emailText,qqText;//email是手机号码，qq还是qq号码
	private ViewPager albumPager;
	private TextView albumNumText,albumCountTopText;//album放在ViewPager底下的数字个数
	private RelativeLayout albumLayout;
	/**
	 * Album size text from the last loaded profile, read by the page counter in handler case 201.
	 */
	private String albumCount;
	private RoundImageView iconImage;
	private TextView nickNameText,infoText;
	private TextView occupationText,residenceText;
	private GridView hobbyGrid;
	private Button helloButton,nextButton,rebackButton;
	private TextView moreInfoButton;//显示更多文字
	private RelativeLayout tipsLayout;
	private ImageButton tipsCloseButton;
	private DisplayImageOptions imageOptions;
	private TextView tipsNumText;
	private PersonallInfoEntity personalInfo;
	//监听提示和相册相关的广播
	private ActionReceiver actionReceiver;
	/**
	 * Each show method creates a fresh dialog and stores it here so the dialog's own buttons can
	 * dismiss it.
	 */
	private Dialog payDialog,threeDaysDialog,onePayDialog, succeedDialog;

	private LoadingDialog loadingDialog;

	/**
	 * Base pages for payment. The getters append user parameters; the first three keep the result
	 * once it contains a "?".
	 */
	private String vipUrl ="http://pay.example/v2/promovip.html";
	private String promo2yuanUrl ="http://pay.example/v2/promo2yuan.html";
	private String promoUrl ="http://pay.example/v2/promo.html";
	private String monthPromoUrl ="http://pay.example/v2/promo.off.html?type=month_time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user_files);

		// Loading, empty-uri and failure images all use the white colour, and images are cached in
		// memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white)
				.showImageForEmptyUri(R.color.white)
				.showImageOnFail(R.color.white)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();

		loadingDialog =new LoadingDialog(this);
		
		if(getIntent().getStringExtra("from")!=null){
			fromType = getIntent().getStringExtra("from");
		}
		// The "other" extra must be a serialized list whose element type matches fromType, and
		// "position" must be a valid index into it, because the detail load below calls
		// get(listPosition) without a bounds check.
		if("fate".equals(fromType)){
			fateList = (ArrayList<FateLoveEntity>) getIntent().getSerializableExtra("other");
			listPosition =getIntent().getIntExtra("position", 0);
		}else if("search".equals(fromType)){
			searchList = (ArrayList<SearchDataEntity>) getIntent().getSerializableExtra("other");
			listPosition =getIntent().getIntExtra("position", 0);
		}else if("near".equals(fromType)){
			nearbyList = (ArrayList<NearbyDataEntity>) getIntent().getSerializableExtra("other");
			listPosition =getIntent().getIntExtra("position", 0);
		}
		
		// Preferences and views must exist before the first request, because its callback reads
		// the token and fills these views.
		preferences = new SPStorage(this);
		initViews();
		bindListeners();
		if("fate".equals(fromType)){
			loadUserDetail(fateList.get(listPosition).getId());
		}else if("search".equals(fromType)){
			loadUserDetail(searchList.get(listPosition).getId());
		}else if("near".equals(fromType)){
			loadUserDetail(nearbyList.get(listPosition).getId());
		}else if("email".equals(fromType)){
			loadUserDetail(getIntent().getStringExtra("other_name"));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		//顶部提示条的类容图标
		ImageView tipIconImage = (ImageView)findViewById(R.id.home_top_tips_iv);
		tipIconImage.setVisibility(View.GONE);
		tipsLayout = (RelativeLayout)findViewById(R.id.home_top_tips_rl);
		tipsCloseButton = (ImageButton)findViewById(R.id.home_top_tips_ib);
		//顶部提示条的内容文字
		tipsNumText = (TextView)findViewById(R.id.home_top_tips_num);
		// The unread mail banner is shown only when APP.unreadMailCount is non-zero;
		// ActionReceiver refreshes it later.
		if(APP.unreadMailCount==0){//未回复信件
			tipsLayout.setVisibility(View.GONE);
		}else{
			tipsLayout.setVisibility(View.VISIBLE);
			tipsNumText.setText("你有"+APP.unreadMailCount+"条私信");
		}
		//用户个人相册
		albumPager = (ViewPager)findViewById(R.id.user_files_album);
		//个人信息里的相册模块整体布局
		albumLayout = (RelativeLayout)findViewById(R.id.user_files_album_rl);
		//相册的个数（虚化的View）
		albumNumText = (TextView)findViewById(R.id.user_files_album_num);
		//头像
		iconImage = (RoundImageView)findViewById(R.id.user_files_icon);
		iconImage.setRectAdius(1000);
		//打招呼
		helloButton = (Button)findViewById(R.id.user_files_hello);
		//下一个
		nextButton = (Button)findViewById(R.id.user_files_next);
		//已阅(退回)
		rebackButton = (Button)findViewById(R.id.user_files_reback);
		//更多
		moreButton = (ImageButton)findViewById(R.id.user_files_top_more);
		//返回
		backButton = (ImageButton)findViewById(R.id.user_files_top_back);
		//email号码
		emailText = (TextView)findViewById(R.id.user_bot_email_num);
		//qq号码
		qqText = (TextView)findViewById(R.id.user_bot_qq_num);
		
		nickNameText = (TextView)findViewById(R.id.user_info_nick);
		infoText = (TextView)findViewById(R.id.user_info_ziliao);
		moreInfoButton = (TextView)findViewById(R.id.user_info_ziliao_more);
		occupationText = (TextView)findViewById(R.id.user_info_zy);
		residenceText = (TextView)findViewById(R.id.user_info_zz);
		hobbyGrid = (GridView)findViewById(R.id.user_info_hobby);
		//计数：放在topBar里
		albumCountTopText = (TextView)findViewById(R.id.user_files_top_num);
	}

	private void bindListeners(){
		//打招呼
		helloButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bounds check covers an index that has run past the list end, for example
				// while a paging request started by showNextUser is still pending.
				if("fate".equals(fromType)){
					if(listPosition<fateList.size()){
						sayHello(fateList.get(listPosition).getId());
					}
				}else if("search".equals(fromType)){
					if(listPosition<searchList.size()){
						sayHello(searchList.get(listPosition).getId());
					}
				}else if("near".equals(fromType)){
					if(listPosition<nearbyList.size()){
						sayHello(nearbyList.get(listPosition).getId());
					}
				}
			}
		});
		//看下一个
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextUser();
			}
		});
		//已阅（退回）
		rebackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The statistics call goes out before the dialog choice, whichever dialog follows.
                reportPayIntercept();
				// A true three-day flag offers the three-day membership dialog; otherwise the
				// regular pay dialog opens.
				if(preferences.getThreeDays()){
					//用户三天登录并显示三天开通会员的dialog
					showThreeDaysDialog();
				}else{
					//显示单次开通会员
					showPayDialog();
				}
			}
		});
		//更多
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMoreMenu();
			}
		});
		//返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning the list lets the caller pick up greeted flags that were changed here.
				Intent intent =new Intent();
				if("fate".equals(fromType)){
					intent.putExtra("data",fateList);
				}else if("search".equals(fromType)){
					intent.putExtra("data",searchList);
				}else if("near".equals(fromType)){
					intent.putExtra("data",nearbyList);
				}
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		//email联系方式
		emailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                reportPayIntercept();
				// VIP means a stored end time in milliseconds that is not earlier than the current
				// time; for example, an end time one second ahead reveals the phone line. With no
				// end time stored, a true three-day flag also reveals it; otherwise the one-time
				// pay dialog opens.
				if(!AppUtils.isNullThis(preferences.getVipEndtime())){
					if(Long.valueOf(preferences.getVipEndtime())>=System.currentTimeMillis()){
						sendContactTip(true);
					}
				}else{
					if(preferences.getThreeDays()){
						sendContactTip(true);
					}else{
						showOnePayDialog();
					}
				}
			}
		});
		//确定联系方式
		qqText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                reportPayIntercept();
				// Same gate as the phone line above; passing false selects the QQ line.
				if(!AppUtils.isNullThis(preferences.getVipEndtime())){
					if(Long.valueOf(preferences.getVipEndtime())>=System.currentTimeMillis()){
						//Vip
						sendContactTip(false);
					}
				}else{
					if(preferences.getThreeDays()){
						sendContactTip(false);
					}else{
						showOnePayDialog();
					}
				}
			}
		});
		
		//viewPager监听动作
		albumPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Handled synchronously inside the page-change callback rather than queued, so the
				// counter updates at once.
				Message m =new Message();
				m.what = 201;
				m.arg1 =arg0;
				new MessageHandler().handleMessage(m);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		//点击关闭
		tipsCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipsLayout.setVisibility(View.GONE);
			}
		});
		//点击更多文字显示
		moreInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoTwo();
			}
		});
	}

	/**
	 * 请求信息详情
	 */
	private void loadUserDetail(String id){
        // Both success and server errors post a message. A non-200 code leaves what at 0, which no
        // case in MessageHandler handles, so only the toast is shown.
        new AppOkHttpInterface().getUserDetail(id, preferences.getTOKEN(), "/user/userDetail", new LoadingResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message msg = Message.obtain();
                if (response.optInt("code") == 200) {
                    JSONObject object = response.optJSONObject("data");
                    // The parsed profile replaces personalInfo before code 602 renders it;
                    // showInfoTwo later reads info2 from this same object.
                    personalInfo = new Gson().fromJson(object.toString(), PersonallInfoEntity.class);
                    msg.what = 602;
                } else {
                    AppUtils.toastMsg(Activity_UserFiles.this, response.optString("desc"));
                }
                new MessageHandler().sendMessage(msg);
            }
        });
	}
	
	/**
	 * 打招呼
	 */
	private void sayHello(String id){
        // On a 200 code, message 707 marks the entry greeted and moves on to the next user; any
        // other code sends 708, which shows a failure toast.
        new AppOkHttpInterface().sayHello(id, "XQ", preferences.getTOKEN(), "/user/greeting", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message msg = Message.obtain();
                if (response.optInt("code") == 200) {
                    msg.what = 707;
                } else {
                    msg.what = 708;
                }
                new MessageHandler().sendMessage(msg);
            }
        });
	}
	
	/**
	 * 看下一个
	 */
	private void showNextUser(){
		// Incremented before the checks so the index points at the candidate user; each fallback
		// path undoes the step when no user is found.
		listPosition++;
		if("fate".equals(fromType)){
			// Inside the loaded list, the next detail is requested and code 204 resets the buttons
			// synchronously. Past the end, another page is fetched, and case 1101 or 1102 then
			// settles the index.
			if((fateList!=null)&&(listPosition<fateList.size())){
				//显示同一个列表中的下一个
				loadUserDetail(fateList.get(listPosition).getId());
				//恢复“更多”按钮和打招呼按钮
				Message m =Message.obtain();
				m.what = 204;
				new MessageHandler().handleMessage(m);
			}else{
				//再次请求数据
				loadFateMore();
			}
		}else if("search".equals(fromType)){
			if((searchList!=null)&&(listPosition<searchList.size())){
				loadUserDetail(searchList.get(listPosition).getId());
				Message m =Message.obtain();
				m.what = 204;
				new MessageHandler().handleMessage(m);
			}else{
				//再次请求数据
				loadSearchMore();
			}
		}else if("near".equals(fromType)){
			if((nearbyList!=null)&&(listPosition<nearbyList.size())){
				loadUserDetail(nearbyList.get(listPosition).getId());
				Message m =Message.obtain();
				m.what = 204;
				new MessageHandler().handleMessage(m);
			}else{
				//附近没有分页，必须固定在此处不能往下看了
				listPosition--;
				AppUtils.toastMsg(this, "已经是最后一位了");
			}
		}
	}
	
	/**
	 * 缘分请求获取更多
	 */
	private void loadFateMore(){
		String tokenString =preferences.getTOKEN();
        new AppOkHttpInterface().useTokenInterface(tokenString, "/yuanfen/getYuanfen", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message msg = Message.obtain();
                if (response.optInt("code") == 200) {
                    JSONArray jb = response.optJSONArray("data");
                    // The new page is appended to fateList so the already incremented listPosition
                    // can index into it; case 1101 checks whether the list actually grew far
                    // enough.
                    ArrayList<FateLoveEntity> list = new Gson().fromJson(jb.toString(), new TypeToken<List<FateLoveEntity>>() {
                    }.getType());
                    if (fateList != null) {
                        fateList.addAll(list);
                    }
                    msg.what = 1101;
                } else {
                    msg.what = 1102;
                }
                new MessageHandler().sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network failure posts 1102, which steps the index back.
                new MessageHandler().sendEmptyMessage(1102);
            }
        });
	}
	
	/**
	 * 搜索请求获取更后面页面
	 */
	private void loadSearchMore(){
		// Each filter defaults to 0 when its stored string is empty; a stored value must be a
		// decimal integer, or Integer.valueOf throws. Example: a minimum age of "20" with no
		// maximum sends "20" and "0".
		int ageMin=0,ageMax=0,provinceId=0,heightMin=0,heightMax=0;
		if(!AppUtils.isNullThis(preferences.getTaAgeMin())){
			ageMin =Integer.valueOf(preferences.getTaAgeMin());
		}
		if(!AppUtils.isNullThis(preferences.getTaAgeMax())){
			ageMax =Integer.valueOf(preferences.getTaAgeMax());
		}
		if(!AppUtils.isNullThis(preferences.getTaProvinceId())){
			provinceId =Integer.valueOf(preferences.getTaProvinceId());
		}
		if(!AppUtils.isNullThis(preferences.getTaHeightMin())){
			heightMin =Integer.valueOf(preferences.getTaHeightMin());
		}
		if(!AppUtils.isNullThis(preferences.getTaHeightMax())){
			heightMax =Integer.valueOf(preferences.getTaHeightMax());
		}
        // Results are appended to searchList in the same way as the fate page, followed by 1101 or
        // 1102.
        new AppOkHttpInterface().searchData(provinceId + "", ageMin + "", ageMax + "", heightMin + "", heightMax + "", preferences.getTOKEN(), "/user/search", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message msg = Message.obtain();
                if (response.optInt("code") == 200) {
                    JSONArray jb = response.optJSONArray("data");
                    ArrayList<SearchDataEntity> searchdata = new Gson().fromJson(jb.toString(), new TypeToken<List<SearchDataEntity>>() {
                    }.getType());
                    if (searchList != null) {
                        searchList.addAll(searchdata);
                    }
                    msg.what = 1101;
                } else {
                    msg.what = 1102;
                }
                new MessageHandler().sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                new MessageHandler().sendEmptyMessage(1102);
            }
        });
	}

    /**
     * 点击已阅拦截
     */
    private void reportPayIntercept() {
        // The statistics request's response is not used.
        new AppOkHttpInterface().useTokenInterface(preferences.getTOKEN(), "/statistics/payIntercept", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
	/**
	 * 付费点dialog显示
	 */
	private void showOnePayDialog(){
		onePayDialog =new Dialog(this);
		// The no-title feature must be requested before setContentView.
		onePayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消顶部 隐藏 设置
		View mView =LayoutInflater.from(this).inflate(R.layout.one_pay_dialog_view, null);
		bindOnePayDialog(mView);
		onePayDialog.setContentView(mView);
		Window mWindow =onePayDialog.getWindow();
		WindowManager.LayoutParams mPrams= mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);
		// Width is the screen width minus 200 pixels, so a 1080-pixel-wide screen gives 880; the
		// height wraps the content.
		mPrams.width =getWindowManager().getDefaultDisplay().getWidth()-200;
		mPrams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setBackgroundDrawableResource(R.color.tr);
		mWindow.setAttributes(mPrams);
		onePayDialog.setCanceledOnTouchOutside(true);
		onePayDialog.show();
	}
	/**
	 * 付费点dialog操作
	 */
	private void bindOnePayDialog(View mView){
		final RadioButton twoYuanRadio = (RadioButton)mView.findViewById(R.id.two_yuan);
		final RadioButton ninthDayRadio = (RadioButton)mView.findViewById(R.id.ninth_day);
		final RadioButton monthDayRadio = (RadioButton)mView.findViewById(R.id.amouth_day);
		final Button dialogSubit = (Button)mView.findViewById(R.id.one_pay_dialog_subit);
		final Button dialogCancle = (Button)mView.findViewById(R.id.one_pay_dialog_cancle);
		// Submit opens the page from getOnePayUrl in PayHomeActivity; the dialog is not dismissed
		// here.
		dialogSubit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(Activity_UserFiles.this, PayHomeActivity.class);
                intent.putExtra("url",getOnePayUrl());
                startActivity(intent);
			}
		});
		dialogCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null and isShowing checks make repeated taps harmless.
				if((onePayDialog!=null)&&(onePayDialog.isShowing())){
					onePayDialog.dismiss();
				}
			}
		});
	}
	/**
	 * 3天登录直接开通三天会员弹窗
	 */
	private void showThreeDaysDialog(){
		threeDaysDialog =new Dialog(this);
		threeDaysDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消顶部 隐藏 设置
		View mView =LayoutInflater.from(this).inflate(R.layout.three_days_dialog_view, null);
		bindThreeDaysDialog(mView);
		threeDaysDialog.setContentView(mView);
		Window mWindow =threeDaysDialog.getWindow();
		WindowManager.LayoutParams mPrams= mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);
		mPrams.width =getWindowManager().getDefaultDisplay().getWidth()-200;
		mPrams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setBackgroundDrawableResource(R.color.tr);
		mWindow.setAttributes(mPrams);
		threeDaysDialog.setCanceledOnTouchOutside(true);
		threeDaysDialog.show();
	}
	/**
	 * threeDaysDialog操作
	 * @param mView
	 */
	private void bindThreeDaysDialog(View mView){
		final Button dialogSubit = (Button)mView.findViewById(R.id.three_day_dialog_subit);
		final Button dialogCancle = (Button)mView.findViewById(R.id.three_day_dialog_cancle);
		//开通套餐
		dialogSubit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed before the request so that only the loading dialog from payThreeDays is
				// showing.
				if((threeDaysDialog!=null)&&(threeDaysDialog.isShowing())){
					threeDaysDialog.dismiss();
				}
				//支付三天会员
                payThreeDays();
            }
        });
		//取消
		dialogCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((threeDaysDialog!=null)&&(threeDaysDialog.isShowing())){
					threeDaysDialog.dismiss();
				}
			}
		});
	}
	/**
	 * 支付三天vip
	 */
	private void payThreeDays(){
        // The loading dialog is shown only if it is not already showing; it is dismissed in
        // onSuccess or when building the request throws.
        if(loadingDialog!=null&&!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        AppOkHttpInterface httpClient =new AppOkHttpInterface();
        String sex1 = "";
        // A stored sex of "0" is sent as "1" and any other value as "2"; both URL parameter
        // builders use the same mapping.
        if (preferences.getSEX().equals("0")) {
            sex1 = "1";
        } else {
            sex1 = "2";
        }
        try {
            JSONObject params =new JSONObject();
            params.put("days_login",preferences.getLoginDays());
            params.put("channel_bm",preferences.getFromChanelId());
            params.put("sex", sex1);
            params.put("user_bm", preferences.getId());
            httpClient.payThreeDays(params.toString(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    loadingDialog.dismiss();
                    Message m = Message.obtain();
                    // A result code of 0 clears the three-day flag, so the next reback shows the
                    // regular pay dialog, and 802 opens the success dialog. Any other code passes
                    // the server's message with 801.
                    if (response.optJSONObject("result").optInt("code") == 0) {
                        preferences.setThreeDays(false);
                        m.what = 802;
                    } else {
                        m.what = 801;
                        m.obj = response.optJSONObject("result").optString("msg");
                    }
                    new MessageHandler().sendMessage(m);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
	}
	/**
	 * 调整跳转支付
	 */
	private void showPayDialog(){
		payDialog =new Dialog(this);
		payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消顶部 隐藏 设置
		View mView =LayoutInflater.from(this).inflate(R.layout.pay_dialog_view, null);
		bindPayDialog(mView);
		payDialog.setContentView(mView);
		Window mWindow =payDialog.getWindow();
		WindowManager.LayoutParams mPrams= mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);
		mPrams.width =getWindowManager().getDefaultDisplay().getWidth()-200;
		mPrams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setBackgroundDrawableResource(R.color.tr);
		mWindow.setAttributes(mPrams);
		payDialog.setCanceledOnTouchOutside(true);
		payDialog.show();
	}
	/**
	 * 付费弹窗操作
	 * @param mView
	 */
	private void bindPayDialog(View mView){
		final RadioButton twoYuanRadio = (RadioButton)mView.findViewById(R.id.two_yuan);
		final RadioButton ninthDayRadio = (RadioButton)mView.findViewById(R.id.ninth_day);
		final RadioButton monthDayRadio = (RadioButton)mView.findViewById(R.id.amouth_day);
		final Button dialogSubit = (Button)mView.findViewById(R.id.pay_dialog_subit);
		final Button dialogCancle = (Button)mView.findViewById(R.id.pay_dialog_cancle);
		dialogSubit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(Activity_UserFiles.this, PayHomeActivity.class);
                // The two-yuan option opens the one-time page; every other choice opens the promo
                // page.
                if(twoYuanRadio.isChecked()){
                    intent.putExtra("url",getOnePayUrl());
                }else{
                    intent.putExtra("url",getPromoUrl());
                }
                startActivity(intent);
			}
		});
		dialogCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((payDialog!=null)&&(payDialog.isShowing())){
					payDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 支付三天普通会员成功后给出提示弹框
	 */
	private void showSucceedDialog(){
		succeedDialog =new Dialog(this);
		succeedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消顶部 隐藏 设置
		View mView =LayoutInflater.from(this).inflate(R.layout.show_succse_dialog, null);
		bindSucceedDialog(mView);
		succeedDialog.setContentView(mView);
		Window mWindow =succeedDialog.getWindow();
		WindowManager.LayoutParams mPrams= mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);
		mPrams.width = getWindowManager().getDefaultDisplay().getWidth()-200;
		mPrams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setBackgroundDrawableResource(R.color.tr);
		mWindow.setAttributes(mPrams);
		succeedDialog.setCanceledOnTouchOutside(true);
		succeedDialog.show();
	}
	/**
	 * showSucceed操作
	 * @param mView
	 */
	private void bindSucceedDialog(View mView){
		Button dialogSubit =(Button)mView.findViewById(R.id.show_succse_sure);
		dialogSubit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((succeedDialog!=null)&&(succeedDialog.isShowing())){
					succeedDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 用户相册
	 * @param infoEntity
	 */
	private void showAlbum(PersonallInfoEntity infoEntity){
		// Any exception, such as a null album array, is caught, and the pager keeps its previous
		// adapter.
		try{
			String[] array =infoEntity.getAlbum();
			ArrayList<ImageView>imageViews =new ArrayList<ImageView>();
			for(int i=0;i<array.length;i++){
				ImageView iv =new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Copy of i for the listener; a click opens the full-size viewer at that index
				// with the whole URL array.
				final int index =i;
				//点击查看大图
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(Activity_UserFiles.this, Activity_ShowPic.class);
						intent.putExtra("position", index);
						intent.putExtra("list", array);
						startActivity(intent);
					}
				});
				imageViews.add(iv);
			}
			BannerPagerAdapter bannerPagerAdapter =new BannerPagerAdapter(imageViews, array);
			albumPager.setAdapter(bannerPagerAdapter);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 查询一个用户的所以标签
	 * @param personallInfo
	 */
	private void showTags(PersonallInfoEntity personallInfo){
		try{
			String[] tags =personallInfo.getTags();
			TextLabelAdapter textLabelAdapter =new TextLabelAdapter(this,tags);
			hobbyGrid.setAdapter(textLabelAdapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 如果你没有VIP,显示点击VIP的响应
	 */
	private SpannableStringBuilder buildVipSpannable(){
		// The span covers characters 0 to 4, exactly the four characters of the initial text, so
		// only that part is clickable; the text appended afterwards stays plain.
		SpannableStringBuilder spannableStringBuilder =new SpannableStringBuilder("开通会员");
		spannableStringBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent =new Intent(Activity_UserFiles.this,PayHomeActivity.class);
				intent.putExtra("extra_title", "购买vip会员");
				intent.putExtra("url",getVipUrl());
				// The pay page is started for a result under request code 1020, with its title
				// passed in "extra_title".
				startActivityForResult(intent, 1020);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				// Drawn in the accent colour, without the default link underline.
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.colorAccent));
				ds.setUnderlineText(false);
			}
		}, 0,4, 0);
		spannableStringBuilder.append(",可查看Ta在线状态");
		return spannableStringBuilder;
	}

	/**
	 * VIP用户看到的在线状态
	 * @return
     */
	private String buildOnlineStatus(){
		// Online or offline is chosen at random, independently of the profile: an odd value from
		// nextInt(100) gives online, so 37 yields the online text and 42 the offline text. The
		// pronoun follows the viewer's own stored sex, with "0" giving the female form.
		int randomInt= new Random().nextInt(100);
		String sex="";
		if(preferences.getSEX().equals("0")){
			sex="她";
		}else{
			sex="他";
		}
		if((randomInt%2)==1){
			return "目前"+sex+"在线，快去联系吧！";
		}else{
			return "目前"+sex+"离线，快去打个招呼吧！";
		}
	}

	private void showMoreMenu(){
		View mView =LayoutInflater.from(this).inflate(R.layout.pop_more_window, null);
		bindMoreMenu(mView);
		// The popup wraps its content and is rebuilt on every tap of the more button.
		moreMenuWindow =new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with focusable and outside-touchable, so that a
		// touch outside the popup or the back key dismisses it.
		moreMenuWindow.setBackgroundDrawable(new BitmapDrawable());
		moreMenuWindow.setFocusable(true);
		moreMenuWindow.setOutsideTouchable(true);
		moreMenuWindow.showAsDropDown(moreButton);
	}

	/**
	 * 绑定更多事件
	 * @param mView
	 */
	private void bindMoreMenu(View mView){
		TextView fouce =(TextView)mView.findViewById(R.id.pop_window_foucse);
		fouce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followUser();
			}
		});
		TextView black =(TextView)mView.findViewById(R.id.pop_window_lahei);
		black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blockUser("","");
			}
		});
		TextView report =(TextView)mView.findViewById(R.id.pop_window_jubao);
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportUser("");
			}
		});
	}

	private void followUser(){
		AppOkHttpInterface okHttpInterface =new AppOkHttpInterface();
		// The target id is chosen as in onCreate, from the current list entry or, for "email",
		// from the "other_name" extra; for any other fromType the id sent is empty.
		String userBm="";
		if("fate".equals(fromType)){
			userBm=fateList.get(listPosition).getId();
		}else if("search".equals(fromType)){
			userBm=searchList.get(listPosition).getId();
		}else if("near".equals(fromType)){
			userBm=nearbyList.get(listPosition).getId();
		}else if("email".equals(fromType)){
			userBm=getIntent().getStringExtra("other_name");
		}
        okHttpInterface.doCareUser(userBm, preferences.getTOKEN(), "/user/followOrCancleUser", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message m = Message.obtain();
                if (response.optInt("code") == 200) {
                    // 5401 closes the menu and shows a success toast; 5402 only shows a failure
                    // toast.
                    m.what = 5401;
                } else {
                    m.what = 5402;
                }
                new MessageHandler().sendMessage(m);
            }
        });
	}

	/**
	 * 设置黑名单
	 * @param userBm
	 * @param title
     */
	private void blockUser(String userBm,String title){
		Toast.makeText(this,"失败",Toast.LENGTH_SHORT).show();
	}
	/**
	 * 举报
	 * @param title
	 */
	private void reportUser(String title){
		Toast.makeText(this,"失败",Toast.LENGTH_SHORT).show();
	}
	/**
	 * tip
	 * @param isMoblie
	 */
	private void sendContactTip(boolean isMoblie){
		// The contact reveal goes through the handler: 3701 fills the phone line and 3702 the QQ
		// line.
		Message m =Message.obtain();
		if(isMoblie){
			//mobile
			m.what = 3701;
		}else{
			//qq
			m.what = 3702;
		}
		new MessageHandler().sendMessage(m);
	}
	
	
	/**
	 * 显示更多的个人信息
	 */
	private void showInfoTwo(){
		// Does nothing until a profile has loaded. An empty info2 is sent as "", so the handler
		// still appends the blank separator and hides the more button.
		if(personalInfo!=null){
			String infoTwo;
			infoTwo ="";
			if(!AppUtils.isNullThis(personalInfo.getInfo2())){
				infoTwo=personalInfo.getInfo2();
			}
			Message m =new Message();
			m.what = 202;
			m.obj = infoTwo;
			new MessageHandler().sendMessage(m);
		}
	}

	/**
	 * Each instance is created where it is needed. sendMessage queues the message on the looper of
	 * the thread that created the instance, while direct handleMessage calls run immediately.
	 */
	class MessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Resets the buttons before the new detail arrives; case 602 may disable hello again
			// if that user was already greeted.
			case 204:
				//切换到下一个用户时恢复“更多”和打招呼按钮
				moreInfoButton.setVisibility(View.VISIBLE);
				helloButton.setEnabled(true);
				helloButton.setBackgroundResource(R.drawable.user_info_hello_selector);
				break;
			case 201:
				int p=msg.arg1;
				// Example: page index 2 with an album count of "5" shows "3 / 5".
				albumNumText.setText((p+1)+" / "+albumCount);
				// While the top counter is visible (the album is hidden), it mirrors the pager
				// counter.
				if(albumCountTopText.getVisibility()==View.VISIBLE){
					//相册是隐藏的，那么顶部数字应该和viewPager上一样
					albumCountTopText.setText(albumNumText.getText());
				}
				break;
			case 602:
				nickNameText.setText(personalInfo.getNickName());
				PicUtil.displayImage(personalInfo.getAvatar(), iconImage, imageOptions);
				occupationText.setText(personalInfo.getConditions());
				infoText.setText(personalInfo.getInfo1());
				// Same VIP test as the contact lines. With no end time stored, the clickable
				// membership text is shown, and LinkMovementMethod is needed for the ClickableSpan
				// to receive clicks.
				if(!AppUtils.isNullThis(preferences.getVipEndtime())){
					if(Long.valueOf(preferences.getVipEndtime())>=System.currentTimeMillis()){
						//vip会员,显示在线信息
						residenceText.setText(buildOnlineStatus());
					}
				}else{
					//显示开通会员文字
					residenceText.setText(buildVipSpannable());
					//加了移动就成了可以点击
					residenceText.setMovementMethod(LinkMovementMethod.getInstance());
				}
				albumCount = personalInfo.getAlbumNum();
				// A null or "0" album count is shown as "1 / 1".
				if(albumCount!=null&&!"0".equals(albumCount)){
					albumNumText.setText("1 / "+albumCount);
				}else{
					albumNumText.setText("1 / 1");
				}
				showAlbum(personalInfo);//显示相册
				showTags(personalInfo);//显示用户的标签
				// An already greeted entry gets the pressed background and a disabled button.
				// Nearby entries use isGreet instead of isHello.
				if("fate".equals(fromType)){
					if(listPosition<fateList.size()){
						if(fateList.get(listPosition).isHello()){
							helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
							helloButton.setEnabled(false);
						}else{
							helloButton.setEnabled(true);
						}
					}
				}else if("search".equals(fromType)){
					if(listPosition<searchList.size()){
						if(searchList.get(listPosition).isHello()){
							helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
							helloButton.setEnabled(false);
						}else{
							helloButton.setEnabled(true);
						}
					}
				}else if("near".equals(fromType)){
					if(listPosition<nearbyList.size()){
						if(nearbyList.get(listPosition).isGreet()){
							helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
							helloButton.setEnabled(false);
						}else{
							helloButton.setEnabled(true);
						}
					}
				}
				break;
			case 707:
				//说明请求成功,有一个流程需要的是：说完hello,看下一个
				if("fate".equals(fromType)){
					if(listPosition <fateList.size()){
						fateList.get(listPosition).setHello(true);
					}
				}else if("search".equals(fromType)){
					if(listPosition <searchList.size()){
						searchList.get(listPosition).setHello(true);
					}
				}else if("near".equals(fromType)){
					if(listPosition <nearbyList.size()){
						nearbyList.get(listPosition).setGreet(true);
					}
				}
				helloButton.setBackgroundResource(R.drawable.member_space_hi_p);
				helloButton.setEnabled(false);
				showNextUser();
				break;
			case 708:
				AppUtils.toastMsg(Activity_UserFiles.this, "打招呼失败");
				break;
			case 202:
				//显示信息文字
				String info2 = (String)msg.obj;
				// Appended after a blank line. Hiding the more button prevents a second append
				// until case 204 or 1101 shows the button again.
				infoText.setText(infoText.getText().toString()+"\n\n"+info2);
				//第一次请求到所有文字就隐藏“更多”
				moreInfoButton.setVisibility(View.GONE);
				break;
			case 1101:
				//请求之后显示第一个；没有更多时停在当前这一位
				if(listPosition>=("fate".equals(fromType)?fateList:searchList).size()){
					listPosition--;
					AppUtils.toastMsg(Activity_UserFiles.this, "已经是最后一位了");
					break;
				}
				if("fate".equals(fromType)){
					loadUserDetail(fateList.get(listPosition).getId());
				}else if("search".equals(fromType)){
					loadUserDetail(searchList.get(listPosition).getId());
				}
				moreInfoButton.setVisibility(View.VISIBLE);
				helloButton.setEnabled(true);
				helloButton.setBackgroundResource(R.drawable.user_info_hello_selector);
				break;
			case 1102:
				//没取到下一位，停在当前这一位
				listPosition--;
				AppUtils.toastMsg(Activity_UserFiles.this, "连接失败");
				break;
			case 802:
				//支付三天vip成功
				showSucceedDialog();
				break;
			case 801:
				// msg.obj holds the server's message. After the toast, the monthly promo page
				// opens with its title.
				String msgString =msg.obj.toString();
				AppUtils.toastMsg(Activity_UserFiles.this, msgString);
				Intent intent =new Intent(Activity_UserFiles.this,PayHomeActivity.class);
				intent.putExtra("url", getMonthPromoUrl());
				intent.putExtra("extra_title", "写信包月");
				startActivity(intent);
				break;
			case 3701:
				//mobile
				if(AppUtils.isNullThis(preferences.getMOBILE())){
					emailText.setText("手机号码：当前用户设置保密");
				}else{
					emailText.setText("手机号码："+preferences.getMOBILE());
				}
				break;
			case 3702:
				//qq
				if(AppUtils.isNullThis(preferences.getQQ())){
					qqText.setText("QQ   号码：当前用户设置保密");
				}else{
					qqText.setText("QQ   号码："+preferences.getQQ());
				}
				break;
			case 5401:
				if(moreMenuWindow!=null&&moreMenuWindow.isShowing()){
					moreMenuWindow.dismiss();
				}
				AppUtils.toastMsg(Activity_UserFiles.this, "成功");
				break;
			case 5402:
				AppUtils.toastMsg(Activity_UserFiles.this, "失败");
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//注册广播接收器（onStop才注销，只暂停过时仍在）
		if(actionReceiver==null){
			registerActionReceiver();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//当前Activity不活动，清除广播接收器
		if(actionReceiver!=null){
			unregisterReceiver(actionReceiver);
			actionReceiver=null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the list the same way as the back button, calling finish before
		// passing the event on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent =new Intent();
			if("fate".equals(fromType)){
				intent.putExtra("data",fateList);
			}else if("search".equals(fromType)){
				intent.putExtra("data",searchList);
			}else if("near".equals(fromType)){
				intent.putExtra("data",nearbyList);
			}
			setResult(RESULT_OK,intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//监听最新信息的广播消息
	class ActionReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// On "msg_tips" the banner is refreshed from APP.unreadMailCount, shown when non-zero
			// and hidden at zero.
			if(intent.getAction().equals("msg_tips")){//有新信件的通知
				if(APP.unreadMailCount!=0){//未回复信件
					tipsLayout.setVisibility(View.VISIBLE);
					tipsNumText.setText("你有"+APP.unreadMailCount+"条私信");
				}else{
					tipsLayout.setVisibility(View.GONE);
				}
			}else if(intent.getAction().equals("hidden_album")){//隐藏信息中的相册，只看文字信息
				// Hides the album block and copies its counter into the top bar; case 201 keeps
				// that copy in step while it is visible.
				albumLayout.setVisibility(View.GONE);
				albumCountTopText.setVisibility(View.VISIBLE);
				albumCountTopText.setText(albumNumText.getText());
			}else if(intent.getAction().equals("show_album")){
				albumLayout.setVisibility(View.VISIBLE);
				albumCountTopText.setVisibility(View.GONE);
			}else if(intent.getAction().equals("set_viewpager_alpha")){
				// Dims the pager to 30% opacity; "cancel_viewpager_alpha" restores full opacity.
				albumPager.setAlpha(0.3f);
			}else if(intent.getAction().equals("cancel_viewpager_alpha")){
				albumPager.setAlpha(1f);
			}
		}
	}
	
	/**
	 * 用户在Activity里面注册广播事件
	 */
	public void registerActionReceiver(){
		actionReceiver =new ActionReceiver();
		IntentFilter filter =new IntentFilter();
		// The priority only affects ordering among receivers of ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("msg_tips");
		filter.addAction("hidden_album");
		filter.addAction("show_album");
		filter.addAction("set_viewpager_alpha");
		filter.addAction("cancel_viewpager_alpha");
		registerReceiver(actionReceiver, filter);
	}

	public String getOnePayUrl() {
		String realUrl = "";
		// Parameters are appended only once: the first call adds "?user_bm=..." and stores the
		// result, and later calls see the "?" and return it unchanged.
		if (promo2yuanUrl.contains("?")) {
			realUrl = promo2yuanUrl;
		} else {
			realUrl = promo2yuanUrl + buildUrlParams();
			promo2yuanUrl = realUrl;
		}
		return realUrl;
	}

	private String getVipUrl() {
		String realUrl = "";
		if (vipUrl.contains("?")) {
			realUrl = vipUrl;
		} else {
			realUrl = vipUrl + buildUrlParams();
			vipUrl = realUrl;
		}
		return realUrl;
	}

	private String getPromoUrl() {
		String realUrl = "";
		if (promoUrl.contains("?")) {
			realUrl = promoUrl;
		} else {
			realUrl = promoUrl + buildUrlParams();
			promoUrl = realUrl;
		}
		return realUrl;
	}

	private String getMonthPromoUrl() {
		// The base already carries a query string, so the appended parameters begin with "&".
		monthPromoUrl = monthPromoUrl + buildBodyParams("");
		return monthPromoUrl;
	}

	/**
	 * url里边附带的参数
     */
	public String buildUrlParams() {
		// Example: id "u1", 3 login days, channel "c" and stored sex "0" give
		// "?user_bm=u1&days_login=3&channel_bm=c&sex=1". On any exception, such as a null stored
		// sex, the result is empty and the base URL is used as it is.
		String upString = "";
		try {
			upString += "?user_bm=" + preferences.getId();
			upString += "&days_login=" + preferences.getLoginDays();
			upString += "&channel_bm=" + preferences.getFromChanelId();
			String sex1 = "";
			if (preferences.getSEX().equals("0")) {
				sex1 = "1";
			} else {
				sex1 = "2";
			}
			upString += "&sex=" + sex1;
		} catch (Exception e) {
			e.printStackTrace();
			upString = "";
		}
		return upString;
	}

	/**
	 * body 体里面带的参数
	 * @param userBm
     */
	public String buildBodyParams(String userBm) {
		// Builds the same four parameters as buildUrlParams, but each one, including the first,
		// begins with "&".
		String upString = "";
		try {
			upString += "&user_bm=" + preferences.getId();
			upString += "&days_login=" + preferences.getLoginDays();
			upString += "&channel_bm=" + preferences.getFromChanelId();
			String sex1 = "";
			if (preferences.getSEX().equals("0")) {
				sex1 = "1";
			} else {
				sex1 = "2";
			}
			upString += "&sex=" + sex1;
		} catch (Exception e) {
			e.printStackTrace();
			upString = "";
		}
		return upString;
	}
}
