/*
 * Shows the administrator chat screen: the session named by the "email" extra is fetched, and a
 * reply with code 200 builds a WelcomeAdapter for the list. Pictures from the camera or the album
 * come back through onActivityResult and become a compressed local file. That file then goes
 * through a chain of steps: a Qiniu key and token from the app server, the upload to Qiniu, and a
 * save of the uploaded key on the server. The steps pass control through MessageHandler codes 101,
 * 6001 and 6002 or by direct calls, and they share state in imageKey, uploadToken, uploadedKey and
 * uploadDialog. Leaving by the title back button or the back key returns RESULT_OK with "re" set
 * to "1".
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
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
import tcyl.com.citychatapp.adapter.WelcomeAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.common.HttpUrlCommon;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.entity.PrivateEmailEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.LoadingDialog;

public class Activity_ChatMainManger extends BaseActivity {

    /**
     * Supplies the login token sent with every server request on this screen.
     */
    private SPStorage storage;

    //上传图片
    private String imageKey;
    /**
     * Qiniu upload token from /qiniu/getQiniuToken; it is set before message 6001 is posted, and
     * uploadToQiniu reads it.
     */
    private String uploadToken;
    /**
     * Progress dialog owned by the thread in showUploadDialog; dismissing it ends that thread's
     * Looper.
     */
    private Dialog uploadDialog;
    private ProgressBar uploadProgress;
    /**
     * Key that Qiniu returns for the stored file; saveUploadedAvatar sends it to /user/saveUpload.
     */
    private String uploadedKey;
    private ListView chatListView;

    /**
     * Null until the session detail arrives (message 101); onActivityResult checks it before
     * dismissing its dialog or asking it for the camera path.
     */
    private WelcomeAdapter adapter;
    /**
     * Session taken from the "email" extra; its id selects the session that loadSessionDetail
     * fetches.
     */
    private PrivateEmailEntity email;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WelcomeAdapter starts the camera and the album from MainActivity.CURRENT: their results come here.
        MainActivity.CURRENT = this;
        setContentView(R.layout.activity_chat_main);
        storage = new SPStorage(this);
        loadingDialog = new LoadingDialog(this);
        if (getIntent().getSerializableExtra("email") != null) {
            email = (PrivateEmailEntity) getIntent().getSerializableExtra("email");
        }
        initViews();
        setListeners();

        // Runs after initViews, so chatListView is bound by the time message 101 builds the
        // adapter.
        loadSessionDetail();
    }

    //返回键和标题
    private ImageButton backButton;
    private TextView titleView;
    /**
     * Makes the shared title bar's back button and title visible, titles the screen 管理员 and binds
     * the chat list.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.public_title_back);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.public_title_content);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("管理员");
        chatListView = (ListView) findViewById(R.id.chat_xlv);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // The title back button and the back key end the screen the same way, so the caller always
        // gets RESULT_OK with "re" = "1".
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("re","1");
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same result as the title back button: RESULT_OK with "re" = "1", then finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("re","1");
            setResult(RESULT_OK,intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取对话详情
     */
    private void loadSessionDetail() {

        // Sends the session id and the login token to /msg/getSessionDetails.
        new AppOkHttpInterface().getMsgDetail(email.getId(), storage.getTOKEN(), "/msg/getSessionDetails",
                new LoadingResponseHandler(Activity_ChatMainManger.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Message msg = Message.obtain();
                        // Only code 200 sets what to 101; for any other code the message keeps
                        // what = 0, MessageHandler ignores it, and the list stays without an
                        // adapter.
                        if (response.optInt("code") == 200) {
                            msg.what = 101;
                        }
                        new MessageHandler().sendMessage(msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter's dialog is dismissed for every result, even one with no data.
        if(adapter!=null){
            adapter.dismissDialog();
        }
        // Any result that carries an Intent starts the upload flow, and so does the camera's (code 11)
        // answer RESULT_OK, which may carry none; the dialog shows once it has a file.
        if (data != null || requestCode == 11 && resultCode == RESULT_OK) {
            Uri uri = data == null ? null : data.getData();
            File file = null;
            // The camera's picture is the file the adapter handed it. Otherwise, with no URI, the
            // image is the Bitmap under the "data" extra, saved as "<millis>.jpg" under
            // FileStatic.FILE_PATH.
            if (requestCode == 11) {
                // The path comes from the adapter, so a camera result that arrives before the
                // adapter exists gives zipImage a null path.
                file = PicUtil.zipImage(adapter == null ? null : adapter.getCameraPath());
            } else if (uri == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bp = (Bitmap) bundle.get("data");
                    file = PicUtil.saveBitmap(bp, FileStatic.FILE_PATH, System.currentTimeMillis() + ".jpg");
                }
            } else {
                try {
                    ContentResolver cr = this.getContentResolver();
                    // Content URIs are decoded with inSampleSize 4, which keeps one pixel in four
                    // per side (a 4000x3000 photo decodes to about 1000x750), in RGB_565, then
                    // saved as a jpg and compressed again by zipImage. Other URIs are resolved to
                    // a file path through the MediaStore DATA column.
                    if (uri.toString().startsWith("content")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[100 * 1024];
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inInputShareable = true;
                        options.inSampleSize = 4;
                        Bitmap bp = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
                        //压缩一下
                        File bfile = PicUtil.saveBitmap(bp, FileStatic.FILE_PATH, System.currentTimeMillis() + ".jpg");
                        file = PicUtil.zipImage(bfile.toString());
                    } else {
                        Cursor cur = this.getContentResolver().query(uri, null, null, null, null);
                        if (cur != null) {
                            cur.moveToFirst();
                            int colIdx = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                            // A path is read only when the cursor has a DATA column; otherwise
                            // file stays null and the "获取图片失败" toast follows.
                            if (-1 != colIdx) {
                                String path = cur.getString(colIdx);
                                cur.close();
                                file = PicUtil.zipImage(path);
                                // Returns before the upload dialog is shown when zipImage produced
                                // no file for the DATA path.
                                if (file==null||file.equals("null")) {
                                    Toast.makeText(this, "无图", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A decode, stream or query failure is printed and leaves file null, which
                    // leads to the failure toast below.
                    e.printStackTrace();
                }
            }
            // With a file the dialog stays up until the upload fails or SaveAvatarHandler gets
            // the server's answer.
            if (file != null) {
                showUploadDialog();
                //调七牛的上传文件
                uploadAvatar(file);
            } else {
                AppUtils.toastMsg(Activity_ChatMainManger.this, "获取图片失败");
            }
        }
    }

    /**
     * The dialog is built on a new thread with its own Looper. Looper.loop() keeps that thread
     * serving the dialog until the dialog is dismissed. uploadDialog is assigned on that
     * thread, which is why readers check it for null first.
     */
    private void showUploadDialog() {

        new Thread() {
            @Override
            public void run() {
                // A Dialog needs a Looper on the thread that creates it, so prepare runs before
                // the Dialog is built.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                uploadDialog = new Dialog(Activity_ChatMainManger.this);
                uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View v = LayoutInflater.from(Activity_ChatMainManger.this).inflate(R.layout.upload_file_dialog, null);

                initProgressBar(v);
                uploadDialog.setContentView(v);
                Window dialogWindow = uploadDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                // The dialog spans the full display width, and its height wraps the progress
                // layout.
                lp.width = getWindowManager().getDefaultDisplay().getWidth();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setBackgroundDrawableResource(R.color.tr);
                dialogWindow.setAttributes(lp);
                // A touch outside dismisses the dialog, which also quits this thread's Looper; the
                // upload already under way keeps running.
                uploadDialog.setCanceledOnTouchOutside(true);
                uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Ends Looper.loop() below, so the thread exits once the dialog is gone.
                        looper.quit();
                    }
                });
                uploadDialog.show();
                Looper.loop();
            }
        }.start();
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(final File file) {

        // Asks the server for a Qiniu key and token for "avatar". Code 200 stores imageKey and
        // uploadToken and posts 6001 with the file. Any other code, or no answer, posts 6002.
        new AppOkHttpInterface().getImagQiniuToken("avatar",storage.getTOKEN(),"/qiniu/getQiniuToken",
                new LoadingResponseHandler(Activity_ChatMainManger.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                        Message msg = Message.obtain();
                        if (response.optInt("code") == 200) {
                            JSONObject data = response.optJSONObject("data");
                            // The Qiniu key and token are kept in fields, because the 6001 message
                            // carries only the file.
                            imageKey = data.optString("key");
                            uploadToken = data.optString("uploadToken");
                            msg.what=6001;
                            msg.obj=file;
                        } else {
                            //获取七牛token失败，出提示
                            msg.what=6002;
                        }
                        new MessageHandler().sendMessage(msg);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        new MessageHandler().sendEmptyMessage(6002);
                    }
                });
    }

    /**
     * Binds the dialog's progress bar and scales it to 0–100; it is called on the dialog thread
     * before setContentView.
     */
    private void initProgressBar(View view) {
        uploadProgress = (ProgressBar) view.findViewById(R.id.upload_file_dialog);
        uploadProgress.setMax(100);
    }


    /**
     * Reads uploadToken, so it is only reached through message 6001, after uploadAvatar has stored
     * it. The upload runs on a fresh thread. Only a successful response stores the returned "key"
     * and goes on to saveUploadedAvatar; a failed one posts 6002.
     */
    private void uploadToQiniu(final File file) {

        //上传头像到服务器
        final UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(HttpUrlCommon.QINIU_UP), new ServiceAddress(HttpUrlCommon.QINIU_UP))).dns(null).build());

        // The manager uses HttpUrlCommon.QINIU_UP for both zone addresses. put gets a null key, so
        // the key actually used is read back from Qiniu's JSON reply.
        new Thread() {
            @Override
            public void run() {
                uploadManager.put(file, null, uploadToken, new UpCompletionHandler() {

                    @Override
                    public void complete(String s, ResponseInfo qiniuResponseInfo, JSONObject jsonObject) {
                        // Only an OK reply continues, and saveUploadedAvatar is called straight
                        // from this callback, not through MessageHandler.
                        if (qiniuResponseInfo.isOK()) {
                            uploadedKey = jsonObject.optString("key");
                            //保存用户自己上传的图片
                            saveUploadedAvatar();
                        } else {
                            new MessageHandler().sendEmptyMessage(6002);
                        }
                    }
                }, new UploadOptions(null, null, true,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String s, double precent) {
                            }
                        }, null));
            }
        }.start();
    }


    /**
     * 保存用户自己上传的图片
     */
    private void saveUploadedAvatar() {
        // Sends "avatar", uploadedKey and the login token to /user/saveUpload; SaveAvatarHandler
        // handles every outcome.
        new AppOkHttpInterface().uploadToService("avatar", uploadedKey, storage.getTOKEN(), "/user/saveUpload", new SaveAvatarHandler());
    }

    /**
     * Both outcomes dismiss the upload dialog. On success, code 200 posts 501 with the returned
     * url and other codes post 502. Both go to MessageHandler, where they reach the default
     * branch. No answer at all posts 6002.
     */
    class SaveAvatarHandler extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failure that carries a plain-text body only closes the dialog; no toast is shown.
            super.onFailure(statusCode, headers, responseString, throwable);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            new MessageHandler().sendEmptyMessage(6002);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            Message msg = Message.obtain();
            // Example: {"code":200,"data":{"url":"..."}} gives message 501 with the url string in
            // obj.
            if (response.optInt("code") == 200) {
                JSONObject data = response.optJSONObject("data");
                String img = data.optString("url");
                msg.what = 501;
                msg.obj=img;
            } else {
                msg.what = 502;
            }
            new MessageHandler().sendMessage(msg);
        }
    }


    /**
     * 处理加载与上传结果
     */
    private class MessageHandler extends Handler {
        /**
         * Each sender builds a fresh MessageHandler; the no-argument Handler constructor ties it
         * to the Looper of the thread that builds it.
         */
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101: session loaded, build the list. 6001: token ready, upload the File in msg.obj.
            // 6002: token request or upload failed, close the dialog and show a toast.
            switch (msg.what) {
                case 101:
                    // The adapter is created only here, after a 200 reply for the session; until
                    // then onActivityResult has no adapter to use.
                    adapter = new WelcomeAdapter(Activity_ChatMainManger.this);
                    chatListView.setAdapter(adapter);
                    break;
                case 6001:
                    //上传到服务器
                    File file=(File)msg.obj;
                    // uploadToQiniu reads the uploadToken stored just before this message was
                    // posted.
                    uploadToQiniu(file);
                    break;
                case 6002:
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    // The same toast covers a failed token request and a failed Qiniu upload.
                    AppUtils.toastMsg(Activity_ChatMainManger.this,"失败");
                    break;
                default:
                    break;
            }
        }

    }

}
