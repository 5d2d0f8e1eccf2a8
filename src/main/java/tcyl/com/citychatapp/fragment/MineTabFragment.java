/*
 * Shows the signed-in user's own profile tab and uploads a new avatar or album picture. The
 * avatar, nickname, auth badge, medal icons, album strip, completeness percentage and a star grade
 * all come from stored preferences. An upload runs as a chain: a tap sets uploadType and opens the
 * picker dialog; onActivityResult turns the result into a File; requestUploadToken gets a token
 * from the app server; MessageHandler message 6001 starts uploadToQiniu; saveUploadedKey reports
 * the key; and message 501 shows the returned URL. uploadType is read at several steps of that
 * chain and reset to 0 at the end. A receiver registered in onResume and removed in onPause keeps
 * the unread-mail banner in step with APP.unreadMailCount.
 */
package tcyl.com.citychatapp.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.AboutMySettingActivity;
import tcyl.com.citychatapp.activity.Activity_AboutAddFriend;
import tcyl.com.citychatapp.activity.Activity_AboutMyLook;
import tcyl.com.citychatapp.activity.Activity_AboutVipCenter;
import tcyl.com.citychatapp.activity.Activity_IntegrityAuth;
import tcyl.com.citychatapp.activity.Activity_NewMyInfo;
import tcyl.com.citychatapp.activity.Activivty_RecordingVoice;
import tcyl.com.citychatapp.adapter.AboutMeAdapter;
import tcyl.com.citychatapp.adapter.ShowPicAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.common.HttpUrlCommon;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

public class MineTabFragment extends Fragment {
	private View rootView;
	private ShowPicAdapter albumAdapter;
	private AboutMeAdapter medalAdapter;
	private TextView voiceView, cameraView, dataView, vipCenterView,
			nickView,noPicText;
	private RoundImageView avatarImage;
	private ImageView authIcon, authStar1, authStar2, authStar3, authStar4,
			authStar5, takePicIcon, topTipsIcon;
	private RelativeLayout authenLayout, labelLayout, addFriendLayout,
			tipsLayout;
	private TextView questionView, somethingView, thingView, focusView,
			lookView, settingView;
	private GridView albumGrid;
	private SPStorage prefs;
	private Dialog cameraDialog;
	/**
	 * requestUploadToken sends album for every value other than 1. Message 501 sets it back to 0,
	 * so each upload must begin with a tap that sets it again.
	 */
	private int uploadType; // 1代表：上传头像，2代表：上传相册
	private AppUtils utils;
	/**
	 * Star count for the grade row. computeGrade adds to it, and updateGradeStars
	 * reads it and always resets it to 0. Example: 3 or more album pictures (+1), completeness of
	 * at least 90 (+1) and a stored mobile number (+2) give 4 stars.
	 */
	private int gradeCount;

	private DisplayImageOptions avatarOptions;

	private MessageReceiver messageReceiver;
	private TextView tipsNumText;
	private ImageButton tipsCloseButton;
	private View topTipsView;

	private Dialog uploadDialog;
	private ProgressBar uploadProgressBar;

	/**
	 * uploadToken and qiniuKey are filled from the token reply, and uploadToken is what
	 * uploadToQiniu sends. uploadedKey is written by the upload completion handler and read by
	 * saveUploadedKey.
	 */
	private String uploadToken, qiniuKey, uploadedKey;

	/**
	 * Chosen in onCreate from the stored sex before avatarOptions is built, because the options
	 * capture it.
	 */
	private int defaultAvatarRes = 0;

	private GridView topGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new SPStorage(getActivity());
		utils = new AppUtils(getActivity());
		// A stored sex of "0" selects the man icon; any other value selects the woman icon. The
		// one resource serves as the loading, empty-URI and failure image.
		if (prefs.getSEX().equals("0")) {
			defaultAvatarRes = R.drawable.man_user_icon_default;
		} else {
			defaultAvatarRes = R.drawable.woman_user_icon_default;
		}
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultAvatarRes)
				.showImageForEmptyUri(defaultAvatarRes)
				.showImageOnFail(defaultAvatarRes).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_tabme, null);
		// initViews must run before bindClickListeners, because the listeners are attached to the
		// view fields it fills.
		initViews();
		bindClickListeners();
		return rootView;
	}

	private void initViews() {
		// topTipsView is looked up first because startTipsAnimation, called a few lines below,
		// animates it.
		topTipsView = rootView.findViewById(R.id.tab_me_top_tips);
		topTipsIcon = (ImageView) topTipsView
				.findViewById(R.id.home_top_tips_iv);
		topTipsIcon.setVisibility(View.GONE);
		tipsLayout = (RelativeLayout) rootView
				.findViewById(R.id.home_top_tips_rl);
		tipsNumText = (TextView) rootView.findViewById(R.id.home_top_tips_num);
		tipsCloseButton = (ImageButton) rootView
				.findViewById(R.id.home_top_tips_ib);
		// unreadMailCount is shown as the private-message count. A value of 0 hides the banner; any
		// other value slides it in.
		if (APP.unreadMailCount == 0) {
			tipsLayout.setVisibility(View.GONE);
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
			startTipsAnimation();
			tipsNumText.setText("你有" + APP.unreadMailCount + "条私信");
		}
		voiceView = (TextView) rootView.findViewById(R.id.tabme_mid_voice);
		cameraView = (TextView) rootView.findViewById(R.id.tabme_mid_cramera);
		authIcon = (ImageView) rootView.findViewById(R.id.tabme_icon_authun);
		vipCenterView = (TextView) rootView
				.findViewById(R.id.tabme_vip_center);
		dataView = (TextView) rootView.findViewById(R.id.tabme_data);

		avatarImage = (RoundImageView) rootView.findViewById(R.id.tabme_icon);
		avatarImage.setRectAdius(1000f);
		PicUtil.displayImage(prefs.getAVATAR(), avatarImage, avatarOptions);
		// Only an auth status of "2" shows the auth icon.
		if (prefs.getAuthStatus().equals("2")) {
			authIcon.setVisibility(View.VISIBLE);
		} else {
			authIcon.setVisibility(View.GONE);
		}
		nickView = (TextView) rootView.findViewById(R.id.tabme_nick);
		nickView.setText(prefs.getNickName());

		questionView = (TextView) rootView
				.findViewById(R.id.tabme_mid_question);
		somethingView = (TextView) rootView
				.findViewById(R.id.tabme_mid_something);
		albumGrid = (GridView) rootView.findViewById(R.id.tabme_mid_gv);
		labelLayout = (RelativeLayout) rootView
				.findViewById(R.id.new_me_my_lable);
		addFriendLayout = (RelativeLayout) rootView
				.findViewById(R.id.new_me_add_friend);
		authenLayout = (RelativeLayout) rootView
				.findViewById(R.id.new_me_bot_authen_le);
		// questionView is reassigned here to new_me_answer, so the listeners set in
		// bindClickListeners go to this view.
		questionView = (TextView) rootView.findViewById(R.id.new_me_answer);
		thingView = (TextView) rootView.findViewById(R.id.new_me_my_thing);
		focusView = (TextView) rootView.findViewById(R.id.new_me_my_fouce);
		lookView = (TextView) rootView.findViewById(R.id.new_me_my_look);
		settingView = (TextView) rootView.findViewById(R.id.new_me_setting);
		takePicIcon = (ImageView) rootView.findViewById(R.id.tabme_icon_take_pic);
		noPicText = (TextView)rootView.findViewById(R.id.tabme_mid_nopic);
		albumGrid = (GridView) rootView.findViewById(R.id.tabme_mid_gv);

		/**
		 * 图标
		 */
		topGrid = (GridView) rootView.findViewById(R.id.new_me_top_gv);
		medalAdapter = new AboutMeAdapter(getActivity());
		topGrid.setAdapter(medalAdapter);

		// Each medal sits in a fixed adapter slot: 0 beans, 1 VIP, 2 mail member, 3 star (set in
		// updateGradeStars), 4 real name. A medal is set only when its stored value is non-empty.
		if (!AppUtils.isNullThis(prefs.getBEANS())) {
			medalAdapter.setIcon(R.drawable.medal_icons_doubi, 0);
		}
		if (!AppUtils.isNullThis(prefs.getRealName())) {
			medalAdapter.setIcon(R.drawable.real_name_ico, 4);
		}
		if (!AppUtils.isNullThis(prefs.getVipEndtime())) {
			// The stored end time must parse as a long and is compared with the current time in
			// milliseconds. An end time equal to now still shows the VIP medal.
			if (Long.valueOf(prefs.getVipEndtime()) >= System
					.currentTimeMillis()) {
				medalAdapter.setIcon(R.drawable.medal_icons_vip, 1);
			}
		}
		if (!AppUtils.isNullThis(prefs.getEmailEndTime())) {
			if (Long.valueOf(prefs.getEmailEndTime()) >= System
					.currentTimeMillis()) {
				medalAdapter.setIcon(R.drawable.medal_icons_mail_member, 2);
			}
		}
		// The same text is rebuilt by message 330 after profile screens return.
		int grade = utils.getCompleteness();
		dataView.setText("资料\n" + grade + "%");

		authStar1 = (ImageView) rootView
				.findViewById(R.id.new_me_bot_authen_le_1);
		authStar2 = (ImageView) rootView
				.findViewById(R.id.new_me_bot_authen_le_2);
		authStar3 = (ImageView) rootView
				.findViewById(R.id.new_me_bot_authen_le_3);
		authStar4 = (ImageView) rootView
				.findViewById(R.id.new_me_bot_authen_le_4);
		authStar5 = (ImageView) rootView
				.findViewById(R.id.new_me_bot_authen_le_5);

		
		// Parse errors are caught and printed.
		if (!AppUtils.isNullThis(prefs.getAlbum())) {
			try {
			// The album is stored as a JSON array string of picture addresses. A non-empty array
			// shows the grid and hides the no-picture text; an empty array leaves both as laid
			// out.
			JSONArray jsonArray = new JSONArray(prefs.getAlbum());
			int size = jsonArray.length();
			if (size > 0) {
				showAlbum(prefs.getAlbum());
				noPicText.setVisibility(View.GONE);
				albumGrid.setVisibility(View.VISIBLE);
			}} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Must come after the five star views are found, because updateGradeStars writes their
		// backgrounds.
		computeGrade();

	}

	/**
	 * Adds 1 point for 3 or more album pictures, 1 for completeness of 90 or more and 2 for a
	 * stored mobile number, then draws the stars.
	 */
	private void computeGrade() {
		if (!AppUtils.isNullThis(prefs.getAlbum())) {
			try {
				// The stored album is parsed again here, so a string that is not a valid array
				// adds no point and the rest of the grade still counts.
				if (new JSONArray(prefs.getAlbum()).length() >= 3) {
					gradeCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (utils.getCompleteness() >= 90) {
			gradeCount++;
		}
		if (!AppUtils.isNullThis(prefs.getMOBILE())) {
			gradeCount = gradeCount + 2;
		}
		updateGradeStars();
	}

	// 点击控件响应方法
	private void bindClickListeners() {
		voiceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Activivty_RecordingVoice.class);
				startActivity(intent);
			}
		});
		cameraView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Album upload. The camera and avatar icon share showCameraDialog, and only
				// uploadType tells them apart later.
				uploadType = 2;
				showCameraDialog();
			}
		});
		vipCenterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Activity_AboutVipCenter.class);
				startActivity(intent);
			}
		});
		dataView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Activity_NewMyInfo.class);
				// Request code 5505 makes onActivityResult run message 330, so completeness and
				// stars are recomputed after editing.
				startActivityForResult(intent, 5505);
			}
		});

		// questionView gets another listener further down, and setOnClickListener keeps only the
		// last one.
		questionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.toastMsg(getActivity(), "请期待");
			}
		});
		somethingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.toastMsg(getActivity(), "请期待");
			}
		});
		labelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.toastMsg(getActivity(), "请期待");
			}
		});
		addFriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Activity_AboutAddFriend.class);
				startActivity(intent);
			}
		});
		authenLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Activity_IntegrityAuth.class);
				// Started through the activity with request code 3301, which onActivityResult here
				// maps to the same refresh as 5505.
				getActivity().startActivityForResult(intent, 3301);
			}
		});
		questionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.toastMsg(getActivity(), "请期待");
			}
		});
		thingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.toastMsg(getActivity(), "请期待");
			}
		});
		focusView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.toastMsg(getActivity(), "请期待");
			}
		});
		lookView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Activity_AboutMyLook.class);
				startActivity(intent);
			}
		});
		settingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AboutMySettingActivity.class);
				startActivity(intent);
			}
		});
		tipsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a broadcast with action into_email_view instead of starting a screen
				// itself; whichever receiver is registered for that action reacts.
				Intent intent = new Intent();
				intent.setAction("into_email_view");
				getActivity().sendBroadcast(intent);
			}
		});
		takePicIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Avatar upload; message 501 later loads the returned URL into avatarImage.
				uploadType = 1;
				showCameraDialog();
			}
		});
		tipsCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the banner. A later msg_tips or private_email_num broadcast with a
				// non-zero count shows it again.
				tipsLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Stars fill from authStar5 downward: a count of n lights authStar5 through authStar(6 − n).
	 * For example, 3 lights 5, 4 and 3 and clears 2 and 1. A count of 0 or above 5 leaves every
	 * background as it was.
	 */
	private void updateGradeStars() {
		if (gradeCount == 1) {
			authStar5.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar4.setBackgroundResource(R.drawable.grade_ico_normal);
			authStar3.setBackgroundResource(R.drawable.grade_ico_normal);
			authStar2.setBackgroundResource(R.drawable.grade_ico_normal);
			authStar1.setBackgroundResource(R.drawable.grade_ico_normal);
		} else if (gradeCount == 2) {
			authStar5.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar4.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar3.setBackgroundResource(R.drawable.grade_ico_normal);
			authStar2.setBackgroundResource(R.drawable.grade_ico_normal);
			authStar1.setBackgroundResource(R.drawable.grade_ico_normal);
		} else if (gradeCount == 3) {
			authStar5.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar4.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar3.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar2.setBackgroundResource(R.drawable.grade_ico_normal);
			authStar1.setBackgroundResource(R.drawable.grade_ico_normal);
		} else if (gradeCount == 4) {
			authStar5.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar4.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar3.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar2.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar1.setBackgroundResource(R.drawable.grade_ico_normal);
		} else if (gradeCount == 5) {
			authStar5.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar4.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar3.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar2.setBackgroundResource(R.drawable.grade_ico_focus);
			authStar1.setBackgroundResource(R.drawable.grade_ico_focus);
		}
		// Slot 3 is set whenever the grade is non-zero and is never cleared here.
		if (gradeCount != 0) {
			medalAdapter.setIcon(R.drawable.medal_icons_star, 3);
		}
		// Without this reset, the next computeGrade from message 330 would add to the old total.
		// For example, 4 plus 4 gives 8, which matches no branch.
		gradeCount = 0;
	}

	private void showAlbum(String value) {
		try {
			// value must be a JSON array string. A parse failure is printed and leaves the grid as
			// it was.
			JSONArray jsonArray = new JSONArray(value);
			String albums[] = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				albums[i] = jsonArray.optString(i);
			}
			// For an empty array no adapter is built, so the grid is given whatever albumAdapter
			// held before.
			if (albums.length != 0) {
				albumAdapter = new ShowPicAdapter(getActivity(), albums);
				noPicText.setVisibility(View.GONE);
			}

			int albums_size = albums.length;
			// 给GridView设置宽度
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			float density = dm.density;
			// The grid is sized for a single row: 104 dp per picture plus 20 px. Example: 3
			// pictures at density 2 give 104·3·2+20 = 644 px wide, 200 px columns and 10 px
			// spacing.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					(int) (104 * albums_size * density + 20),
					LinearLayout.LayoutParams.FILL_PARENT);
			albumGrid.setLayoutParams(linearParams);
			albumGrid.setColumnWidth((int) (100 * density));
			albumGrid.setHorizontalSpacing(10);
			albumGrid.setStretchMode(GridView.NO_STRETCH);
			// One column per picture keeps every picture in one row.
			albumGrid.setNumColumns(albums_size);
			albumGrid.setAdapter(albumAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCameraDialog() {
		// A new dialog is built on each call and stored in cameraDialog, so onActivityResult can
		// dismiss the one last shown.
		cameraDialog = new Dialog(getActivity());
		cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.select_camera_dialog, null);
		bindCameraDialog(view);
		cameraDialog.setContentView(view);

		Window dialogWindow = cameraDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);

		// Bottom-anchored and 50 px narrower than the screen, on a transparent background.
		lp.width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() - 50;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow
				.setBackgroundDrawableResource(R.color.tr);
		dialogWindow.setAttributes(lp);

		cameraDialog.setCanceledOnTouchOutside(true);
		cameraDialog.show();
	}

	private void bindCameraDialog(View view) {
		TextView cameraText = (TextView) view
				.findViewById(R.id.select_camera_dialog_camera);
		cameraText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks only that external storage is mounted and creates FileStatic.FILE_PATH.
				// photoFile is not put into the intent, so the camera's result arrives in the
				// returned intent.
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File photoFile = new File(FileStatic.FILE_PATH,
							System.currentTimeMillis() + ".jpg");
					photoFile.getParentFile().mkdirs();

					Intent camera_intent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// Request code 11 is the camera and 1 is the gallery; onActivityResult treats
					// both the same way.
					startActivityForResult(camera_intent, 11);
				} else {
					// 未发现外置内存
					Toast.makeText(getActivity(), "SD卡不存在，不能拍照",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		TextView albumText = (TextView) view
				.findViewById(R.id.select_camera_dialog_album);
		albumText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent select_intent = new Intent();
				select_intent.setType("image/*");
				select_intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(select_intent, 1);
			}
		});
		TextView cancelText = (TextView) view.findViewById(R.id.tv_give_up);
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cameraDialog.isShowing()) {
					cameraDialog.dismiss();
				}
			}
		});
	}

	/*
	 * 开启tips动画
	 */
	private void startTipsAnimation() {
		// Slides the banner from 60 px above into place with an overshoot, over 1 s, after a 1 s
		// delay.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -60, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(1000);
		animation.setStartOffset(1000);
		topTipsView.startAnimation(animation);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// handleMessage is called directly, so the refresh runs right away on this thread instead
		// of being queued.
		if (requestCode == 3301) {
			Message message = Message.obtain();
			message.what = 330;
			new MessageHandler().handleMessage(message);
		}
		if (requestCode == 5505) {
			Message message = Message.obtain();
			message.what = 330;
			new MessageHandler().handleMessage(message);
		}

		File file = null;
		if (requestCode == 1 || requestCode == 11) {
			if (cameraDialog != null && cameraDialog.isShowing()) {
				cameraDialog.dismiss();
			}
			// A null intent returns before the progress dialog appears. resultCode is not checked,
			// so any non-null intent continues.
			if (intent == null) {
				return;
			}
			// The dialog is shown before decoding starts, so every failure path below has to
			// dismiss it.
			showUploadDialog();
			Uri uri = intent.getData();
			if (uri == null) {
				// use bundle to get data
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// With no URI, the camera's bitmap is read from the data extra and saved under
					// a time-stamped name.
					Bitmap photo = (Bitmap) bundle.get("data"); // get bitmap
					file = PicUtil.saveBitmap(photo, FileStatic.FILE_PATH,
							System.currentTimeMillis() + ".jpg");
				}
			} else {
				try {
					if (!uri.toString().startsWith("content")
							&& !uri.toString().startsWith("file://")) {

						Cursor cursor = getActivity().getContentResolver()
								.query(uri, null, null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							int idx = cursor
									.getColumnIndex(ImageColumns.DATA);
							if (-1 != idx) {
								String path = cursor.getString(idx);
								cursor.close();
								// 压缩图片
								file = PicUtil.zipImage(path);
								if (file == null || file.equals("null")) {
									if (uploadDialog != null && uploadDialog.isShowing()) {
										uploadDialog.dismiss();
									}
									Toast.makeText(getActivity(), "无图", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
						}

					} else {
						if (uri.toString().startsWith("file://")) {
							file = new File(uri.getPath());
						} else {
							ContentResolver cr = getActivity()
									.getContentResolver();
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTempStorage = new byte[100 * 1024];
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inInputShareable = true;
							// Decodes at 1/4 of each dimension in RGB_565. Example: a 4000×3000
							// image becomes 1000×750 at 2 bytes per pixel before it is saved and
							// compressed.
							options.inSampleSize = 4;
							// 设置采样率
							InputStream in = cr.openInputStream(uri);
							file = PicUtil
									.zipImage(PicUtil
											.saveBitmap(
													BitmapFactory
															.decodeStream(
																	in,
																	null,
																	options),
													FileStatic.FILE_PATH,
													System.currentTimeMillis()
															+ ".jpg")
											.toString());
							in.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any exception above leaves file null and lands here, so the dialog is dismissed and
			// one toast is shown.
			if (file != null) {
				requestUploadToken(file);
			} else {
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				AppUtils.toastMsg(getActivity(), "获取图片失败");
			}
		}

	}

	private void requestUploadToken(final File file) {
		String text = "";
		// Uses the same 1-or-else rule as the rest of the chain.
		if (uploadType == 1) {
			text = "avatar";
		} else {
			text = "album";
		}
		AppOkHttpInterface http = new AppOkHttpInterface();
		http.getImagQiniuToken(text, prefs.getTOKEN(),
				"/qiniu/getQiniuToken", new LoadingResponseHandler(
						getActivity()) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						Message message = Message.obtain();
						// A code of 200 stores key and token and passes the file on as message
						// 6001; any other code becomes 6002.
						if (response.optInt("code") == 200) {
							JSONObject obj = response.optJSONObject("data");
							qiniuKey = obj.optString("key");
							uploadToken = obj.optString("uploadToken");
							message.what = 6001;
							message.obj = file;
						} else {
							message.what = 6002;
						}
						// A Handler built with no arguments uses the looper of the thread that
						// builds it, so 6001 or 6002 is handled on the thread running this
						// callback.
						new MessageHandler().sendMessage(message);

					}
				});
	}

	/**
	 * Runs the upload on a new thread with the uploadToken stored by the token reply, which must
	 * be set first. Only when info.isOK() is true is the returned key kept and passed to the app
	 * server.
	 */
	private void uploadToQiniu(File file) {
		// Both the primary and backup upload addresses of the zone are HttpUrlCommon.QINIU_UP.
		final UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(HttpUrlCommon.QINIU_UP), new ServiceAddress(HttpUrlCommon.QINIU_UP))).dns(null).build());

		new Thread() {
			public void run() {
				UpCompletionHandler uploadCompleteHandler = new UpCompletionHandler() {
					@Override
					public void complete(final String key, final ResponseInfo info,
							final JSONObject response) {
						if (info.isOK()) {
							uploadedKey = response.optString("key");
							saveUploadedKey();
						} else if (uploadDialog != null && uploadDialog.isShowing()) {
							uploadDialog.dismiss();
						}
					}
				};

				// The third argument asks the upload library to check a CRC. The progress callback
				// body is empty.
				UploadOptions uploadOptions = new UploadOptions(null, null, true,
						new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
							}
						}, null);
				// Passing null as the key lets the upload service pick it, and the completion
				// handler reads the key actually stored from response.
				uploadManager.put(file, null, uploadToken,
						uploadCompleteHandler, uploadOptions);
			}
		}.start();

	}

	/**
	 * Posts the stored key and the user token to /user/saveUpload, typed avatar or album by
	 * uploadType. The reply goes to UploadResponseHandler.
	 */
	private void saveUploadedKey() {
		String type = "";
		if (uploadType == 1) {
			type = "avatar";
		} else if (uploadType == 2) {
			type = "album";
		}
		new AppOkHttpInterface().uploadToService(type, uploadedKey,
				prefs.getTOKEN(), "/user/saveUpload",
				new UploadResponseHandler());
	}

	/**
	 * Dismisses the progress dialog on both outcomes. A code of 200 sends message 501 with
	 * data.url and any other code sends 502. onFailure sends no message, so no toast is shown.
	 */
	class UploadResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}
			Message message = Message.obtain();
			if (response.optInt("code") == 200) {
				JSONObject obj = response.optJSONObject("data");
				String url = obj.optString("url");
				message.what = 501;
				message.obj = url;
			} else {
				message.what = 502;
			}
			new MessageHandler().sendMessage(message);
		}
	}


	/**
	 * Codes: 501/502 for the saved upload, 6001/6002 for the token reply, 101 for the banner
	 * count, and 330 to recompute completeness and stars. Each sender makes a new instance, so the
	 * message runs on the sender's thread.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 501:
				try {
					String url = (String) message.obj;
					if (uploadType == 1) {
						PicUtil.displayImage(url, avatarImage, avatarOptions);
					} else if (uploadType == 2) {
						// The stored album is replaced by url, and showAlbum parses that same
						// string.
						prefs.setAlbum(url);
						showAlbum(url);
					}
					uploadType = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 502:
				AppUtils.toastMsg(getActivity(), "失败");
				break;
			case 101:
				tipsNumText.setText("你有" + APP.unreadMailCount + "条私信");
				break;
			case 330:
				// computeGrade starts from the 0 that updateGradeStars left, so the stars are
				// rebuilt from scratch.
				computeGrade();
				int grade = utils.getCompleteness();
				dataView.setText("资料\n" + grade + "%");
				break;
			case 6001:
				File file = (File) message.obj;
				uploadToQiniu(file);
				break;
			case 6002:
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				AppUtils.toastMsg(getActivity(), "失败");
				break;
			}
		}
	}

	/**
	 * Builds the dialog on its own thread, which Looper.loop keeps running after show() until the
	 * dialog is dismissed.
	 */
	private void showUploadDialog() {
		new Thread() {
			public void run() {
				// Gives this thread a looper, so the dialog's window and callbacks run here and
				// not on the main thread.
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				uploadDialog = new Dialog(getActivity());
				uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Quitting the looper ends Looper.loop below, and with it the thread; each
						// dismissal therefore ends one dialog thread.
						looper.quit();
					}
				});
				uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.upload_file_dialog, null);
				initUploadProgress(view);
				uploadDialog.setContentView(view);

				Window dialogWindow = uploadDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);

				lp.width = getActivity().getWindowManager().getDefaultDisplay()
						.getWidth();
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialogWindow
						.setBackgroundDrawableResource(R.color.tr);
				dialogWindow.setAttributes(lp);

				// Touching outside dismisses the dialog and ends its thread while the upload
				// itself goes on.
				uploadDialog.setCanceledOnTouchOutside(true);
				uploadDialog.show();
				Looper.loop();
			}
		}.start();

	}

	private void initUploadProgress(View view) {
		uploadProgressBar = (ProgressBar) view
				.findViewById(R.id.upload_file_dialog);
		// A maximum of 100 lets the bar's value be read as a percentage.
		uploadProgressBar.setMax(100);
	}

	/**
	 * Both actions redraw the banner from APP.unreadMailCount. The count text is updated through
	 * message 101.
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("msg_tips")
					|| intent.getAction().equals("private_email_num")) {
				// The visibility change happens in onReceive itself. Only the count text goes
				// through the handler.
				if (APP.unreadMailCount != 0) {
					tipsLayout.setVisibility(View.VISIBLE);
					Message message = Message.obtain();
					message.what = 101;
					new MessageHandler().sendMessage(message);
				} else {
					tipsLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and removed on pause, so the banner follows
		// broadcasts only while this tab is resumed.
		registerMessageReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
	}

	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority places this receiver early for ordered broadcasts of these two
		// actions.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("msg_tips");
		filter.addAction("private_email_num");
		getActivity().registerReceiver(messageReceiver, filter);
	}

}
