/*
 * Lets the user set partner criteria: province, age range, height range, lowest education and
 * lowest income. initView restores earlier choices from SPStorage. Each picker dialog updates the
 * matching field, its label and the stored value at once. The save button checks the fields and
 * posts them to "/user/saveCondition". The reply becomes message 603 or 604 for SaveResultHandler,
 * which on success writes every field to storage again and closes the screen, and on failure only
 * shows a toast.
 */
package tcyl.com.citychatapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.SixStringCallback;
import tcyl.com.citychatapp.callback.TwoStringCallback;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.DialogUtils;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.DoubleStringDialog;

public class Activity_AboutAddFriend  extends BaseActivity{

	private TextView backImg;
	private TextView middleText;
	private RelativeLayout placeLayout;
	private RelativeLayout ageLayout;
	private RelativeLayout heightLayout;
	private RelativeLayout xueLiLayout;
	private RelativeLayout incomeLayout;
	private TextView placeText;
	private TextView ageText;
	private TextView heightText;
	private TextView xueliText;
	private TextView incomeText;
	private Button saveCondition;
	private SPStorage storage;
	private String provinceName;
	private String provinceId;
	/**
	 * These hold the range ends as the pickers return them, which can be the "不限" text itself;
	 * storage gets "0" in its place.
	 */
	private String maxAge, minAge;
	private String maxHeight, minHeight;
	//最低学历、最低收入的ID
	private String minEducationId, minSalaryId;
	private AppUtils appUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_add_friend);
		storage = new SPStorage(this);
		appUtils = new AppUtils(this);
		initView();
		initEvent();
	}

	private void initView() {
		backImg = (TextView) findViewById(R.id.tv_left);
		backImg.setBackgroundResource(R.drawable.back_pre);
		middleText = (TextView) findViewById(R.id.tv_middle);
		middleText.setText("征友条件");
		
		placeLayout = (RelativeLayout) findViewById(R.id.add_friend_place);
		ageLayout = (RelativeLayout) findViewById(R.id.add_friend_age);
		heightLayout = (RelativeLayout) findViewById(R.id.add_friend_height);
		xueLiLayout = (RelativeLayout) findViewById(R.id.add_friend_collage);
		incomeLayout = (RelativeLayout) findViewById(R.id.add_friend_moneny);
		
		placeText = (TextView) findViewById(R.id.add_friend_place_tv);
		ageText = (TextView) findViewById(R.id.add_friend_age_tv);
		heightText = (TextView) findViewById(R.id.add_friend_height_tv);
		xueliText = (TextView) findViewById(R.id.add_friend_collage_tv);
		incomeText = (TextView) findViewById(R.id.add_friend_moneny_tv);
		
		saveCondition = (Button) findViewById(R.id.add_friend_save);
		
		// A stored province is used only when its id is non-empty, and its name is read alongside
		// it.
		if(!AppUtils.isNullThis(storage.getTaProvinceId())){
			provinceName = storage.getTaProName();
			provinceId = storage.getTaProvinceId();
			placeText.setText(provinceName);
		}
		if(!AppUtils.isNullThis(storage.getTaAgeMin()))
			minAge = storage.getTaAgeMin();
		if(!AppUtils.isNullThis(storage.getTaAgeMax()))
			maxAge = storage.getTaAgeMax();
		if(!AppUtils.isNullThis(storage.getTaHeightMin()))
			minHeight = storage.getTaHeightMin();
		if(!AppUtils.isNullThis(storage.getTaHeightMax()))
			maxHeight = storage.getTaHeightMax();
		if (!AppUtils.isNullThis(storage.getTaLowerEducationId())) {
			minEducationId = storage.getTaLowerEducationId();
			// Stored option ids are turned back into display names through getOptionName, using
			// the "education" and "shouru" option groups.
			String edu = appUtils.getOptionName(minEducationId, "education");
			xueliText.setText(edu);
		}
		if (!AppUtils.isNullThis(storage.getTaLowerSalaryId())) {
			minSalaryId = storage.getTaLowerSalaryId();
			String salary = appUtils.getOptionName(minSalaryId, "shouru");
			incomeText.setText(salary);
		}
		
		// With both ends known the label is a range such as "20-30岁". With only one end, that bare
		// value is shown with no unit. With neither, the label stays as the layout set it.
		if(!AppUtils.isNullThis(minAge) && !AppUtils.isNullThis(maxAge))
			ageText.setText(minAge + "-" + maxAge + "岁");
		else if(!AppUtils.isNullThis(minAge) || !AppUtils.isNullThis(maxAge))
			ageText.setText(AppUtils.isNullThis(minAge) ? maxAge : minAge);
		
		if(!AppUtils.isNullThis(minHeight) && !AppUtils.isNullThis(maxHeight))
			heightText.setText(minHeight + "-" + maxHeight + "cm");
		else if(!AppUtils.isNullThis(minHeight) || !AppUtils.isNullThis(maxHeight))
			heightText.setText(AppUtils.isNullThis(minHeight) ? maxHeight :minHeight);
	}

	private void initEvent() {
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		placeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The area dialog reports six strings; only the first two, the province id and
				// name, are used, and they are stored straight away.
				DialogUtils.areaDialog(Activity_AboutAddFriend.this, new SixStringCallback() {

					@Override
					public void onSuccess(String result1, String result2,
							String result3, String result4, String result5,
							String result6) {
						provinceId = result1;
						provinceName = result2;
						placeText.setText(provinceName);
						storage.setTaProName(provinceName);
						storage.setTaProvinceId(provinceId);
					}
				});
			}
		});
		
		ageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.taAgeDialog(Activity_AboutAddFriend.this, new DoubleStringDialog.DoubleStringListener() {
					@Override
					public void ok(String s1, String s2) {
						String age = s1+"-"+s2;
						minAge = s1;
						maxAge = s2;
						// When both picks are numbers they are put in order: picking 30 then 25
						// gives min 25, max 30 and the label "25-30", and picking 28 twice gives
						// the label "28". Any pick other than "不限" must parse as an integer here,
						// or parseInt throws.
						if(!s1.equals("不限") && !s2.equals("不限")){
							int min = Integer.parseInt(s1);
							int max = Integer.parseInt(s2);
							if(max < min){
								minAge = s2;
								maxAge = s1;
								age = s2+"-"+s1;
								// s1 and s2 are swapped as well, so the values stored below are in
								// ascending order.
								s1 = minAge;
								s2 = maxAge;
							}else if(max == min){
								minAge = s1;
								maxAge = s1;
								age = s1;
							}
						}
						// Two "不限" picks give the plain label "不限"; a single "不限" keeps a label
						// such as "不限-30".
						if(s1.equals("不限") && s2.equals("不限"))
							age = "不限";
						// "不限" is stored as "0"
						if(s1.equals("不限")){
							s1 = "0";
						}
						if(s2.equals("不限")){
							s2 = "0";
						}
						ageText.setText(age);
						// Storage is updated as soon as the dialog confirms, before any save,
						// while minAge and maxAge keep the "不限" text.
						storage.setTaAgeMin(s1);
						storage.setTaAgeMax(s2);
					}
				});
			}
		});
		
		heightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same ordering and "不限" handling as the age picker, so picking 180 then
				// 160 shows "160-180" and stores 160 and 180.
				DialogUtils.taHeightDialog(Activity_AboutAddFriend.this, new DoubleStringDialog.DoubleStringListener() {
					@Override
					public void ok(String s1, String s2) {
						String height = s1+"-"+s2;
						minHeight = s1;
						maxHeight = s2;
						if(!s1.equals("不限") && !s2.equals("不限")){
							int min = Integer.parseInt(s1);
							int max = Integer.parseInt(s2);
							if(max < min){
								minHeight = s2;
								maxHeight = s1;
								height = s2+"-"+s1;
								s1 = minHeight;
								s2 = maxHeight;
							}else if(max == min){
								minHeight = s1;
								maxHeight = s1;
								height = s1;
							}
						}
						if(s1.equals("不限") && s2.equals("不限"))
							height = "不限";
						// "不限" is stored as "0"
						if(s1.equals("不限")){
							s1 = "0";
						}
						if(s2.equals("不限")){
							s2 = "0";
						}
						heightText.setText(height);
						storage.setTaHeightMin(s1);
						storage.setTaHeightMax(s2);
					}
				});
			}
		});
		
		xueLiLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.taXueLiDialog(Activity_AboutAddFriend.this, new TwoStringCallback() {

					@Override
					public void onResult(String result1, String result2) {
						// result1 is the option id kept for submission and storage, and result2 is
						// the name shown.
						minEducationId = result1;
						xueliText.setText(result2);
						storage.setTaLowerEducationId(minEducationId);
					}
				});
			}
		});
		
		incomeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.taIncomeDialog(Activity_AboutAddFriend.this, new TwoStringCallback() {

					@Override
					public void onResult(String result1, String result2) {
						minSalaryId = result1;
						incomeText.setText(result2);
						storage.setTaLowerSalaryId(minSalaryId);
						
					}
				});
			}
		});
		
		saveCondition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCondition();
			}
		});
	}

	/**
	 * 提交征友条件
	 */
	private void submitCondition() {
		// The checks run in this order and stop at the first failure; education and income may
		// stay unset only while their label reads "不限".
		if(AppUtils.isNullThis(provinceId)){
			AppUtils.toastMsg(Activity_AboutAddFriend.this, "所在地未选择");
			return;
		}else if(AppUtils.isNullThis(minAge) || AppUtils.isNullThis(maxAge)){
			AppUtils.toastMsg(Activity_AboutAddFriend.this, "年龄未选择");
			return;
		}else if(AppUtils.isNullThis(minHeight) || AppUtils.isNullThis(maxHeight)){
			AppUtils.toastMsg(Activity_AboutAddFriend.this, "身高未选择");
			return;
		}else if(AppUtils.isNullThis(minEducationId) && !xueliText.getText().toString().equals("不限")){
			AppUtils.toastMsg(Activity_AboutAddFriend.this, "最低学历未选择");
			return;
		}else if(AppUtils.isNullThis(minSalaryId) && !incomeText.getText().toString().equals("不限")){
			AppUtils.toastMsg(Activity_AboutAddFriend.this, "最低收入未选择");
			return;
		}
		// Age and height are sent as the fields hold them, so a "不限" end goes out as that text
		// rather than "0".
		new AppOkHttpInterface().saveMyCondition(provinceId, minAge, maxAge, minHeight, maxHeight,
				minEducationId, minSalaryId, storage.getTOKEN(), "/user/saveCondition", new LoadingResponseHandler(this){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// 603 stands for a reply with code 200 and 604 for any other code;
						// Message.obtain reuses a pooled message.
						Message msg = Message.obtain();
						if (response.optInt("code") == 200) {
							msg.what = 603;
						} else {
							msg.what = 604;
						}
						// A new SaveResultHandler is made for each reply and is bound to the
						// Looper of the thread that runs this callback.
						new SaveResultHandler().sendMessage(msg);
					}
		});
	}

	/**
	 * 处理保存征友条件的结果
	 */
	class SaveResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 603:
				// On success every field is stored again, with "不限" mapped to "0" as the pickers
				// do, so storage holds the saved criteria even for fields restored at startup.
				storage.setTaProvinceId(provinceId);
				storage.setTaProName(provinceName);
				storage.setTaAgeMin("不限".equals(minAge) ? "0" : minAge);
				storage.setTaAgeMax("不限".equals(maxAge) ? "0" : maxAge);
				storage.setTaHeightMin("不限".equals(minHeight) ? "0" : minHeight);
				storage.setTaHeightMax("不限".equals(maxHeight) ? "0" : maxHeight);
				storage.setTaLowerEducationId(minEducationId);
				storage.setTaLowerSalaryId(minSalaryId);
				AppUtils.toastMsg(Activity_AboutAddFriend.this, "保存征友条件成功");
				finish();
				break;
			// On failure the screen stays open, and the values the pickers already wrote to
			// storage are kept.
			case 604:
				AppUtils.toastMsg(Activity_AboutAddFriend.this, "保存征友条件失败");
				break;
			default:
				break;
			}
		}
	}
	
	
}
