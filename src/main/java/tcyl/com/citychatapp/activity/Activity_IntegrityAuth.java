/*
 * Shows the user's integrity rating and lets them add an album photo from the camera or the
 * gallery. refreshAuthStatus builds a score and an auth count from values in SPStorage and lights
 * star views to match. It runs once at creation and again after a successful upload. An upload
 * starts in the picker dialog and passes through onActivityResult, which turns the result into a
 * compressed file, then requestUploadToken, uploadToQiniu and saveUploadedPhoto. MessageHandler
 * codes 6001, 6002 and 501 move between these steps and close the progress dialog. When the page
 * is left by the back key or the title's left view, the score goes back to the caller as the
 * "start" extra.
 */
package tcyl.com.citychatapp.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.common.HttpUrlCommon;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 诚信认证页面
 */
public class Activity_IntegrityAuth extends BaseTitleActivity implements
		OnClickListener {

	/**
	 * score counts filled rating stars and authCount filled ID stars. refreshAuthStatus resets
	 * both to zero, rebuilds them and caps each at the length of its star array.
	 */
	private int score = 0,authCount=0;// 评分

	private SPStorage spStorage;

	private View infoAuthStar, photoAuthStar,// 资料 照片 星星
			phoneAuthStar;// 手机认证星
	private TextView identityAuthButton,// 证件认证按钮
			informationPercentView,// 资料完善度文本
			albumCountView,// 照片数量文本
			informationButton,// 完善资料按钮
			phoneAuthButton;// 手机认证按钮
	private View[] starViews,// 评分星星组
			idAuthStars;// 证件认证星星组

	private Dialog selectDialog, // 选择照片dialog
			uploadDialog;

	private ProgressBar progressBar;

	/**
	 * uploadToken and pendingKey come from the token request. uploadedKey is the key Qiniu returns
	 * after the put, and it is what saveUploadedPhoto reports to the server.
	 */
	private String uploadToken, pendingKey, uploadedKey;

	/**
	 * Set just before the camera intent starts and read back when request code 11 returns, because
	 * the camera writes to this file instead of returning data.
	 */
	private String cameraPath;// 相机写入的照片

	private AppUtils appUtils;

	/**
	 * Number of entries in the stored album JSON array; it is zero when the value is empty or does
	 * not parse.
	 */
	private int albumCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrity_auth);

		spStorage = new SPStorage(Activity_IntegrityAuth.this);
		appUtils = new AppUtils(Activity_IntegrityAuth.this);

		setTitleText("诚信认证");
		setLeftBackground(R.drawable.btn_back_selector);
		// The activity itself handles the title's left view; onClick treats its id tv_left as a
		// back action.
		setLeftClickListener(Activity_IntegrityAuth.this);

		findViewById(R.id.identity_auth_layout).setOnClickListener(this);
		findViewById(R.id.phone_auth_layout).setOnClickListener(this);
		findViewById(R.id.information_layout).setOnClickListener(this);
		findViewById(R.id.upload_photo_layout).setOnClickListener(this);

		infoAuthStar = findViewById(R.id.iv_information_auth_star_01);
		photoAuthStar = findViewById(R.id.iv_photo_auth_star_01);
		identityAuthButton = (TextView) findViewById(R.id.identity_auth_button);

		starViews = new View[] { findViewById(R.id.iv_start_1),
				findViewById(R.id.iv_start_2), findViewById(R.id.iv_start_3),
				findViewById(R.id.iv_start_4), findViewById(R.id.iv_start_5) };// 评分因子数组
		idAuthStars = new View[] { findViewById(R.id.iv_id_auth_star_01),
				findViewById(R.id.iv_auth_star_02) };

		informationPercentView = (TextView) findViewById(R.id.now_information_percent);
		albumCountView = (TextView) findViewById(R.id.upload_photo_count);
		informationButton = (TextView) findViewById(R.id.information_button);

		// All views must be looked up before this call, because it writes into them.
		refreshAuthStatus();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 诚信认证项刷新
	 */
	private void refreshAuthStatus() {
		// Score adds one for an avatar with auth status not "0" (also one ID auth), one for
		// completeness of at least 90, one for three or more photos, and two for a stored mobile
		// number (also one ID auth). Example: 95% complete, 4 photos, mobile set and no avatar
		// gives score 4 and authCount 1, so four rating stars and one ID star light up. Stars are
		// only switched to the filled image here, never back.
		score = authCount = 0;
		if (spStorage.getAVATAR() != null
				&& !spStorage.getAuthStatus().equals("0")) {
			score++;
			authCount++;
		}
		int completePercent = appUtils.getCompleteness();
		// The completeness just computed is written back, so other readers of SPStorage see the
		// same figure shown here.
		spStorage.setCOMPLETENESS(completePercent + "");
		String informationText = "目前<font color=#DD368C>" + completePercent
				+ "%</font>";
		informationPercentView.setText(Html.fromHtml(informationText));
		if (completePercent >= 90) {
			score++;
			infoAuthStar.setBackgroundResource(R.drawable.star_02);
			// Only reached at 90% or more; below that the button keeps its layout text.
			if (completePercent < 100) {
				informationButton.setText("继续完善");
			} else {
				informationButton.setText("去修改");
			}
		}
		albumCount=0;
		if (!AppUtils.isNullThis(spStorage.getAlbum())) {
			try {
				// A value that fails to parse is logged and leaves albumCount at 0.
				albumCount = new JSONArray(spStorage.getAlbum()).length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String photoText = "目前有<font color=#DD368C>" + albumCount + "张</font>照片";
		albumCountView.setText(Html.fromHtml(photoText));
		if (albumCount >= 3) {
			score++;
			photoAuthStar.setBackgroundResource(R.drawable.star_02);
		}
		if (!AppUtils.isNullThis(spStorage.getMOBILE())) {
			score += 2;
			authCount++;
			// The phone star and button are looked up only when a mobile number exists; otherwise
			// these fields stay null.
			phoneAuthStar = findViewById(R.id.iv_phone_auth_star_01);
			phoneAuthStar.setBackgroundResource(R.drawable.star_02);
			phoneAuthButton = (TextView) findViewById(R.id.phone_auth_button);
			phoneAuthButton.setText("重新认证");
			phoneAuthButton.setClickable(false);
		}
		if (authCount>0) {
			// At most two ID points can be earned and idAuthStars holds two views; the cap keeps
			// the loop index in range.
			if (authCount>idAuthStars.length) {
				authCount=idAuthStars.length;
			}
			for(int i=0;i<authCount;i++){
				idAuthStars[i].setBackgroundResource(R.drawable.star_02);
			}
			if(authCount>=2){
				identityAuthButton.setText("重新认证");
			}
		}
		if (score > 0) {
			// The raw total can reach 5, which equals the five starViews; the cap keeps the loop
			// in bounds.
			if (score > starViews.length) {
				score = starViews.length;
			}
			for (int i = 0; i < score; i++) {
				starViews[i].setBackgroundResource(R.drawable.star_02);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1090 and 1092 are the request codes for the phone auth and profile pages. Their results
		// are ignored, and the status shown is not refreshed here.
		if (requestCode == 1090 || requestCode == 1092) {
			return;// 直接返回
		}
		if (selectDialog != null && selectDialog.isShowing()) {
			selectDialog.dismiss();
		}

		// && binds tighter than ||, so any result that carries data goes ahead whatever its result
		// code. The camera result (11) carries no data, because its output went to cameraPath, so
		// it needs RESULT_OK.
		if (data != null || requestCode == 11 && resultCode == RESULT_OK) {
			showUploadDialog();
			File file = null;
			Uri uri = data == null ? null : data.getData();
			if (requestCode == 11) {// 拍照：相机写入 cameraPath
				file = PicUtil.zipImage(cameraPath);
			} else if (uri == null) {// use bitmap
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.get("data");
					file = PicUtil.saveBitmap(bitmap, FileStatic.FILE_PATH,
							System.currentTimeMillis() + ".jpg");
				}
			} else {// content: file
				try {
					if (uri.toString().startsWith("content")) {// use content
						ContentResolver cr = getContentResolver();
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// inSampleSize 4 keeps a quarter of the width and height. A 4000x3000
						// image decodes to about 1000x750 in RGB_565 at two bytes per pixel, and
						// is then saved and compressed.
						opts.inTempStorage = new byte[100 * 1024];// 创建临时变量存储空间
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inInputShareable = true;
						opts.inSampleSize = 4;
						InputStream inputStream = cr.openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream,
								null, opts);
						String filePath = PicUtil.saveBitmap(bitmap,
								FileStatic.FILE_PATH,
								System.currentTimeMillis() + ".jpg").toString();
						file = PicUtil.zipImage(filePath);// 将保存好的新图片进行处理
					} else {// use path 通过路径选择图片
						// Non-content Uris are resolved to a file path through the media store's
						// DATA column. If that column is missing, file stays null and the failure
						// branch below runs.
						Cursor cursor = getContentResolver().query(uri,
								null, null, null, null);// 查询uri对应的图片信息
						if (cursor != null) {
							cursor.moveToFirst();// 游标放在查询到数据的开始位置
							int index = cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);// 获得uri里的路径索引
							if (-1 != index) {
								String urlPath = cursor.getString(index);
								cursor.close();
								file = PicUtil.zipImage(urlPath);
								if (file == null || file.equals("null")) {
									Toast toast = Toast.makeText(
											Activity_IntegrityAuth.this, "无图",
											Toast.LENGTH_SHORT);
									toast.show();
									return;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The progress dialog was opened before conversion began, so the failure path
			// dismisses it here.
			if (file != null) {
				requestUploadToken(file);
			} else {
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				AppUtils.toastMsg(Activity_IntegrityAuth.this, "获取图片失败");
			}
		}

	}

	/**
	 * 获取上传token
	 * 
	 * @param file
	 */
	private void requestUploadToken(final File file) {
		// The token is requested for "album" with the user's session token. On code 200 the key
		// and upload token are kept in fields and message 6001 passes the file on; any other code
		// sends 6002.
		AppOkHttpInterface service = new AppOkHttpInterface();
		service.getImagQiniuToken("album", spStorage.getTOKEN(),
				"/qiniu/getQiniuToken", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Message message = Message.obtain();
						if (response.optInt("code") == 200) {
							JSONObject data = response.optJSONObject("data");
							pendingKey = data.optString("key");
							uploadToken = data.optString("uploadToken");
							message.what = 6001;
							message.obj = file;
						} else {
							message.what = 6002;
						}

						// A MessageHandler built with no Looper argument binds to the Looper of
						// the thread that constructs it, and its messages are handled on that
						// thread.
						new MessageHandler().sendMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (uploadDialog != null && uploadDialog.isShowing()) {
							uploadDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 上传图片到七牛
	 * 
	 * @param file
	 */
	private void uploadToQiniu(final File file) {
		// The zone uses HttpUrlCommon.QINIU_UP for both of its service addresses.
		final UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(HttpUrlCommon.QINIU_UP), new ServiceAddress(HttpUrlCommon.QINIU_UP))).dns(null).build());
		// The put runs on its own thread. Message 6001 is only sent after uploadToken is set, so
		// the token is already in place here.
		new Thread() {
			public void run() {
				// The key argument is null, and the key read from the response is kept as
				// uploadedKey.
				uploadManager.put(file, null, uploadToken,
						new UpCompletionHandler() {

							@Override
							public void complete(String key, ResponseInfo info,
									JSONObject response) {
								if (info.isOK()) {
									uploadedKey = response.optString("key");
									saveUploadedPhoto();
								} else {
									Message message = Message.obtain();
									message.what = 6002;
									new MessageHandler().sendMessage(message);
								}

							}
						}, new UploadOptions(null, null, true,
								new UpProgressHandler() {

									@Override
									public void progress(String key, double percent) {
									}
								}, null));
			};
		}.start();
	}

	/**
	 * 上传成功后通知服务器
	 */
	private void saveUploadedPhoto() {
		// Reports the stored key to the server for the album; UploadCallback handles the reply.
		AppOkHttpInterface service = new AppOkHttpInterface();
		service.uploadToService("album", uploadedKey, spStorage.getTOKEN(),
				"/user/saveUpload", new UploadCallback());
	}

	/**
	 * 上传文件进度条dialog
	 */
	private void showUploadDialog() {
		// The dialog is built and shown on a new thread that prepares its own Looper. Dismissing
		// the dialog quits that Looper, which ends the loop and lets the thread finish.
		new Thread() {
			public void run() {
				// Looper.prepare has to run before the Dialog is created on this thread, and
				// Looper.loop comes last because it blocks until quit.
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				uploadDialog = new Dialog(Activity_IntegrityAuth.this);
				uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						looper.quit();
					}
				});
				uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View uploadDialogView = LayoutInflater.from(
						Activity_IntegrityAuth.this).inflate(
						R.layout.upload_file_dialog, null);
				initUploadProgress(uploadDialogView);

				uploadDialog.setContentView(uploadDialogView);
				Window window = uploadDialog.getWindow();
				LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				// Full display width, centered, on a transparent background.
				lp.width = getWindowManager().getDefaultDisplay().getWidth();
				lp.height = LayoutParams.WRAP_CONTENT;
				window.setBackgroundDrawableResource(R.color.tr);
				window.setAttributes(lp);
				// A touch outside dismisses the dialog, which also quits the thread's Looper.
				uploadDialog.setCanceledOnTouchOutside(true);
				uploadDialog.show();
				Looper.loop();
			};
		}.start();

	}

	private void initUploadProgress(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.upload_file_dialog);
		progressBar.setMax(100);
	}

	/**
	 * Handles the server reply after a photo is saved. A network failure only closes the progress
	 * dialog. Code 200 replaces the stored album with the returned list and posts 501; any other
	 * code posts 6002.
	 */
	class UploadCallback extends JsonHttpResponseHandler {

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
			try {
				Message message = Message.obtain();
				if (response.optInt("code") == 200) {
					// The "url" field holds the whole album as a JSON array string. Parsing it
					// first means a malformed value throws and is logged, and no message is sent.
					String photoData = response.optJSONObject("data").optString(
							"url");
					JSONArray array = new JSONArray(photoData);
					spStorage.setAlbum(String.valueOf(array.length()));
					// The album value stored last is the array string, which refreshAuthStatus
					// parses to count photos.
					spStorage.setAlbum(photoData);
					message.what = 501;
				} else {
					message.what = 6002;
				}
				new MessageHandler().sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.identity_auth_layout:// 身份认证
			startActivity(new Intent(Activity_IntegrityAuth.this,
					IdentityAuthActivity.class));
			break;
		case R.id.phone_auth_layout:// 手机认证
			startActivityForResult(new Intent(Activity_IntegrityAuth.this,
					PhoneAuthActivity.class), 1090);
			break;
		case R.id.information_layout:// 完善资料
			startActivityForResult(new Intent(Activity_IntegrityAuth.this,
					Activity_NewMyInfo.class), 1092);
			break;
		case R.id.upload_photo_layout:// 上传照片
			showSelectDialog();
			break;
		// The title's left view leaves the page the same way as the back key, passing the current
		// score as "start".
		case R.id.tv_left:
			Intent intent = new Intent();
			intent.putExtra("start", score);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set and finish is called, and then super still handles the key.
			Intent intent = new Intent();
			intent.putExtra("start", score);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示选择照片dialog
	 */
	private void showSelectDialog() {
		// A new dialog is built on each call and replaces the field. Both the result path and the
		// give-up button dismiss whichever dialog the field holds.
		selectDialog = new Dialog(Activity_IntegrityAuth.this);
		selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View cameraView = LayoutInflater.from(Activity_IntegrityAuth.this)
				.inflate(R.layout.select_camera_dialog, null);
		bindSelectDialogButtons(cameraView);

		selectDialog.setContentView(cameraView);
		Window window = selectDialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// The dialog is 50 pixels narrower than the display and pinned to the bottom.
		lp.width = getWindowManager().getDefaultDisplay().getWidth() - 50;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setBackgroundDrawableResource(R.color.tr);
		window.setAttributes(lp);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();
	}

	/**
	 * 选择照片对话框声明
	 * 
	 * @param view
	 */
	private void bindSelectDialogButtons(View view) {
		TextView takeCamera = (TextView) view
				.findViewById(R.id.select_camera_dialog_camera);
		takeCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Capture needs mounted external storage, because the photo file is created under
				// FileStatic.FILE_PATH.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 提示sd卡不存在，不能拍照
					Toast toast = Toast.makeText(Activity_IntegrityAuth.this,
							"SD卡不存在，不能拍照", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// The timestamp gives each capture a new file name. The parent directory is
					// created first so the camera can write there.
					File file = new File(FileStatic.FILE_PATH,
							System.currentTimeMillis() + ".jpg");
					file.getParentFile().mkdirs();
					cameraPath = file.getPath();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The output Uri comes from FileProvider with authority
					// tcyl.com.citychatapp.fileprovider, which has to match the provider the app
					// declares.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
							Activity_IntegrityAuth.this, "tcyl.com.citychatapp.fileprovider", file));
					startActivityForResult(intent, 11);
				}
			}
		});
		TextView selectAlbum = (TextView) view
				.findViewById(R.id.select_camera_dialog_album);
		selectAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 marks a gallery result, which onActivityResult handles through
				// its data Uri.
				startActivityForResult(intent, 1);
			}
		});
		TextView giveUp = (TextView) view.findViewById(R.id.tv_give_up);
		giveUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectDialog.isShowing()) {
					selectDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Drives the upload chain. 6001 starts the storage upload with the file in msg.obj. 501 closes
	 * the dialog, redraws the rating and shows success. 6002 closes the dialog and shows failure.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 501:
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				refreshAuthStatus();
				AppUtils.toastMsg(Activity_IntegrityAuth.this, "成功");
				break;
			case 6002:
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				AppUtils.toastMsg(Activity_IntegrityAuth.this, "失败");
				break;
			case 6001:
				File file = (File) msg.obj;
				uploadToQiniu(file);
				break;
			default:
				break;
			}
		}
	}
}
