/*
 * Runs the identity-verification screen: one row opens a bottom dialog for taking or picking a
 * photo, and the other opens PhoneAuthActivity. A chosen image comes back through
 * onActivityResult, which turns it into a local file and then starts a chain of asynchronous
 * steps. requestUploadToken fetches a key and token, and AuthMessageHandler message 6001 hands the
 * file to uploadToQiniu. A good upload calls saveAvatar, and AvatarSaveCallback reports the stored
 * URL. uploadToken and avatarKey carry results from one step to the next, so the token reply must
 * arrive before the upload thread reads uploadToken; failures along the way end in message 6002.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

import java.io.File;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.common.HttpUrlCommon;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;

public class IdentityAuthActivity extends BaseTitleActivity implements View.OnClickListener {
    private SPStorage spStorage;
    /**
     * avatarKey is set from the upload reply's key and sent by saveAvatar; imageKey takes the key
     * returned with the token.
     */
    private String avatarKey, imageKey;
    /**
     * Written by the token callback and read later on the upload thread; it holds a usable value
     * only after a 200 token reply.
     */
    private String uploadToken;
    /**
     * Path of the file the camera writes into; set just before the capture intent starts and read
     * when request 11 returns.
     */
    private String cameraPath;
    /**
     * Rebuilt on each showCameraDialog call. onActivityResult dereferences it for every request
     * code except 1090, so those results expect the dialog to have been shown first.
     */
    private Dialog cameraDialog;
    /**
     * Assigned on the worker thread in showUploadDialog, so it can still be null when a failure
     * path runs; every reader checks for null first.
     */
    private Dialog uploadDialog;
    private ProgressBar uploadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spStorage = new SPStorage(this);
        setContentView(R.layout.identity_auth_before_layout);

        setTitleText("身份认证");
        setLeftBackground(R.drawable.btn_back_selector);
        // The title's left button is routed to onClick, where R.id.tv_left finishes the activity.
        setLeftClickListener(this);
        findViewById(R.id.setting_identity_auth_information_layout).setOnClickListener(this);
        findViewById(R.id.setting_identity_auth_check_phone_number_layout).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.setting_identity_auth_information_layout:
                //信息认证-图片上传
                showCameraDialog();

                break;
            case R.id.setting_identity_auth_check_phone_number_layout:
                //手机验证跳转
                Intent intent = new Intent();
                intent.setClass(this, PhoneAuthActivity.class);
                // Request code 1090 has an empty case in onActivityResult, so the phone screen's
                // result changes nothing here.
                startActivityForResult(intent, 1090);
                break;
        }
    }

    /**
     * 初始化Dialog当中的组件
     */
    private void bindDialogClicks(View view) {
        TextView camera = (TextView) view.findViewById(R.id.select_camera_dialog_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = Environment.getExternalStorageState();
                // Capture starts only when external storage is mounted; otherwise a toast is shown
                // and no intent is sent.
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    // The camera writes the full picture to this file, which onActivityResult reads.
                    File file = new File(FileStatic.FILE_PATH, System.currentTimeMillis() + ".jpg");
                    // Creates the target folder so the camera app has somewhere to write the
                    // picture.
                    file.getParentFile().mkdirs();
                    cameraPath = file.getPath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is handed over as a FileProvider content URI, and the authority
                    // string must match the provider the app declares.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            IdentityAuthActivity.this, "tcyl.com.citychatapp.fileprovider", file));
                    // Request code 11 marks a camera result; onActivityResult then reads
                    // cameraPath, because data may be null.
                    startActivityForResult(intent, 11);
                } else {
                    Toast.makeText(IdentityAuthActivity.this, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
                }

            }
        });
        TextView album = (TextView) view.findViewById(R.id.select_camera_dialog_album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 takes onActivityResult's default branch, like every code other
                // than 1090.
                startActivityForResult(intent, 1);
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.tv_give_up);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraDialog.isShowing()) {
                    cameraDialog.dismiss();
                }
            }
        });

    }

    /**
     * 弹出选择框
     */
    private void showCameraDialog() {
        // A new dialog is built on each call, replacing whatever cameraDialog held before.
        cameraDialog = new Dialog(this);
        cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewDialog = inflater.inflate(R.layout.select_camera_dialog, null);
        bindDialogClicks(viewDialog);
        cameraDialog.setContentView(viewDialog);
        Window window = cameraDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Width is the screen width minus 50 px; for example, a 1080 px screen gives a 1030 px
        // dialog pinned to the bottom.
        params.width = this.getWindowManager().getDefaultDisplay().getWidth() - 50;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(R.color.tr);
        window.setAttributes(params);
        // Tapping outside closes the chooser without starting any request.
        cameraDialog.setCanceledOnTouchOutside(true);
        cameraDialog.show();
    }

    /**
     * 弹出等待框
     */
    private void showUploadDialog() {
        // The wait dialog is built on its own thread. Looper.prepare is required because Dialog
        // needs a Looper on the creating thread, and loop() keeps that thread alive to run the
        // dialog's messages until the dialog is dismissed.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                uploadDialog = new Dialog(IdentityAuthActivity.this);
                uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = LayoutInflater.from(IdentityAuthActivity.this);
                View viewDialog = inflater.inflate(R.layout.upload_file_dialog, null);
                // Keeps the bar in uploadProgress with a 0 to 100 scale.
                initUploadProgress(viewDialog);
                uploadDialog.setContentView(viewDialog);
                Window window = uploadDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                params.width = IdentityAuthActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setBackgroundDrawableResource(R.color.tr);
                window.setAttributes(params);
                // Dismissing by an outside tap also triggers the listener below, which ends this
                // thread's loop.
                uploadDialog.setCanceledOnTouchOutside(true);
                uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Ends Looper.loop so the worker thread can finish once the dialog is
                        // gone.
                        looper.quit();
                    }
                });
                uploadDialog.show();
                Looper.loop();
            }
        };
        // Returns at once; the dialog appears on the worker thread, independent of the token
        // request that the caller sends next.
        thread.start();

    }

    private void initUploadProgress(View view) {
        uploadProgress = (ProgressBar) view.findViewById(R.id.upload_file_dialog);
        // A scale of 100 lets a percentage be set directly as the progress value.
        uploadProgress.setMax(100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1090 is the phone-auth screen; every other code is handled as an image result.
            case 1090:
                break;
            default:
                if (cameraDialog.isShowing()) {
                    cameraDialog.dismiss();
                }
                // A null result, as when the picker is cancelled, leaves the screen unchanged and
                // shows no wait dialog; the camera's may be null when it took a picture.
                if (data != null || requestCode == 11 && resultCode == RESULT_OK) {
                    // Stays null when no branch can produce a file, which leads to the generic
                    // failure toast at the end.
                    File zipFile = null;
                    Uri uri = data == null ? null : data.getData();
                    // The camera's picture is the file at cameraPath. Otherwise, without a URI the
                    // image arrives as a Bitmap in the "data" extra and is written to disk unchanged.
                    if (requestCode == 11) {
                        zipFile = PicUtil.zipImage(cameraPath);
                    } else if (uri == null) {
                        // Handles pickers that return a small Bitmap in the extras instead of a
                        // URI; a null Bundle leaves zipFile null.
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap origin = (Bitmap) bundle.get("data");
                            File file = PicUtil.saveBitmap(origin, FileStatic.FILE_PATH, System.currentTimeMillis() + ".jpg");
                            zipFile = file;
                        }
                    } else {
                        try {
                            String uriStr = uri.toString();
                            String imagePath = "";
                            // Content URIs are decoded straight from the resolver's stream instead
                            // of through a file path.
                            if (uriStr.startsWith("content")) {
                                try {
                                    ContentResolver cr = this.getContentResolver();
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // This is a 100 KB scratch buffer for the decoder.
                                    options.inTempStorage = new byte[100 * 1024];
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    options.inInputShareable = true;
                                    // Decodes at a quarter of each side at 2 bytes per pixel; for
                                    // example, a 4000x3000 image becomes 1000x750, about 1.5 MB
                                    // instead of 48 MB at full size in ARGB_8888.
                                    options.inSampleSize = 4;
                                    Bitmap origin = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
                                    // The downsampled bitmap goes to a new timestamped file, whose
                                    // path is then passed to PicUtil.zipImage.
                                    File file = PicUtil.saveBitmap(origin, FileStatic.FILE_PATH, System.currentTimeMillis() + ".jpg");
                                    imagePath = file.toString();
                                    zipFile = PicUtil.zipImage(imagePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other URI schemes are looked up in the media provider to read a
                                // file path from its DATA column.
                                Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    // An index of -1 means the column is absent, so zipFile stays
                                    // null.
                                    if (-1 != index) {
                                        imagePath = cursor.getString(index);// 图片路径
                                        cursor.close();
                                        zipFile = PicUtil.zipImage(imagePath);
                                        // A null result returns early with its own toast and skips
                                        // the generic failure toast below.
                                        if (zipFile == null || zipFile.equals("null")) {
                                            Toast.makeText(this, "无图", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Upload, with the wait dialog, starts only with a file; otherwise the user is
                    // told the image could not be read.
                    if (zipFile != null) {
                        // The wait dialog and the token request start together; showUploadDialog
                        // does not block, so the request goes out at once.
                        showUploadDialog();
                        requestUploadToken(zipFile);
                    } else {
                        AppUtils.toastMsg(this, "获取图片失败");
                    }

                }
                break;
        }

    }

    /**
     * 请求头像上传Token
     */
    private void requestUploadToken(final File file) {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        // Asks for an upload token of type "avatar". On code 200, data.key and data.uploadToken
        // are stored and 6001 carries the file on to the upload; any other code, or no answer,
        // sends 6002.
        appOkHttpInterface.getImagQiniuToken("avatar", spStorage.getTOKEN(), "/qiniu/getQiniuToken", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Message message = Message.obtain();
                // optInt gives 0 when code is absent, which counts as a failed request.
                if (response.optInt("code") == 200) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    imageKey = jsonObject.optString("key");
                    uploadToken = jsonObject.optString("uploadToken");
                    message.what = 6001;
                    // The file travels in the message so the handler can pass it on to the upload.
                    message.obj = file;
                } else {
                    message.what = 6002;
                }
                // A new handler is made for each message; it attaches to the Looper of the thread
                // running this callback.
                AuthMessageHandler messageHandler = new AuthMessageHandler();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                new AuthMessageHandler().sendEmptyMessage(6002);
            }
        });
    }

    private void uploadToQiniu(final File file) {
        // The same HttpUrlCommon.QINIU_UP address is given as both the main and the backup upload
        // host.
        final UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(HttpUrlCommon.QINIU_UP), new ServiceAddress(HttpUrlCommon.QINIU_UP))).dns(null).build());
        // put runs on a new thread, so the thread that handled message 6001 is not held up.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // No key is passed here; the name under which the file is stored is read back from
                // the reply's key field.
                uploadManager.put(file, null, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // saveAvatar runs only when responseInfo.isOK() is true. avatarKey comes from
                        // the key in the upload's JSON reply. A failed upload ends like a failed
                        // token request.
                        if (responseInfo.isOK()) {
                            //上传成功
                            //然后保存
                            avatarKey = jsonObject.optString("key");
                            saveAvatar();
                        } else {
                            new AuthMessageHandler().sendEmptyMessage(6002);
                        }
                    }
                }, new UploadOptions(null, null, true, new UpProgressHandler() {
                    @Override
                    public void progress(String s, double v) {

                    }
                }, null));
            }
        };
        thread.start();
    }

    /**
     * 请求相册保存
     */
    private void saveAvatar() {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        // Sends avatarKey and the login token to /user/saveUpload with type avatar;
        // AvatarSaveCallback handles the reply.
        appOkHttpInterface.uploadToService("avatar", avatarKey, spStorage.getTOKEN(), "/user/saveUpload", new AvatarSaveCallback());
    }

    /**
     * Message codes: 6001 uploads the File in obj, 6002 closes the wait dialog and shows a
     * failure toast, 501 stores the String in obj as the avatar URL.
     */
    private class AuthMessageHandler extends Handler {
        public AuthMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6001:
                    File zipFile = (File) msg.obj;
                    // Starts the upload with the file that requestUploadToken placed in obj.
                    uploadToQiniu(zipFile);
                    break;
                case 6002:
                    // Closes the wait dialog only if it was created and is still showing.
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    AppUtils.toastMsg(IdentityAuthActivity.this, "失败");
                    break;
                case 501:
                    try {
                        // A non-String obj throws here, and the exception is caught and logged, so
                        // nothing is saved.
                        String albumUrl = (String) msg.obj;
                        spStorage.setAVATAR(albumUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Both outcomes close the wait dialog first. Code 200 sends 501 with data.url; any other code,
     * or no answer, sends 6002. A missing "data" object throws and is caught below.
     */
    class AvatarSaveCallback extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            new AuthMessageHandler().sendEmptyMessage(6002);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            try {
                Message message = Message.obtain();
                if (response.optInt("code") == 200) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    String urlStr = jsonObject.optString("url");
                    message.what = 501;
                    message.obj = urlStr;
                } else {
                    message.what = 6002;
                }
                AuthMessageHandler messageHandler = new AuthMessageHandler();
                messageHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
