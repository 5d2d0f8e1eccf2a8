/*
 * Shows a single welcome row: a message built from the stored nickname and id, followed by three
 * tappable labels that open the profile editor, a photo source dialog and phone verification. The
 * photo dialog offers camera or album, and both start their activity through MainActivity.CURRENT.
 * The camera branch records its target file in cameraPath so the host can read it once the picture
 * comes back. dismissDialog lets the host close the dialog afterwards.
 */
package tcyl.com.citychatapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_NewMyInfo;
import tcyl.com.citychatapp.activity.MainActivity;
import tcyl.com.citychatapp.activity.PhoneAuthActivity;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;

public class WelcomeAdapter extends BaseAdapter {

    private Context context;
    private SPStorage storage;
    /**
     * Replaced by each showPhotoDialog call; null until the first.
     */
    private Dialog dialog;
    /**
     * Set just before each camera launch; null until then.
     */
    private String cameraPath;

    public WelcomeAdapter(Context context) {
        this.context = context;
        storage = new SPStorage(context);
    }

    @Override
    public int getCount() {
        // Always a single row: the welcome message.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and a fresh row is inflated on every call.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_text_view_manger, null);
        RoundImageView icon = (RoundImageView) convertView.findViewById(R.id.item_manger_txt_from_icon);
        icon.setRectAdius(1000f);
        TextView txt = (TextView) convertView.findViewById(R.id.item_manger_txt_from_txt);
        // The nickname and id are read from storage each time the row is drawn.
        String message = "HI~欢迎亲爱的"+storage.getNickName()+"。您的注册账号："+storage.getId()+"这里是一个严肃的婚恋交友空间，完善的会员照片与身份证，严格把关会员资料的真实性。请详细的填写基本资料和择偶要求，上传真实的生活照片。让我们一起丢开寂寞，开始恋爱之旅吧。\n\n";
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        SpannableStringBuilder info = new SpannableStringBuilder("[完善资料]");
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, Activity_NewMyInfo.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the primary dark color with no underline; the other two spans
                // do the same.
                ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
                ds.setUnderlineText(false);
            }
        };
        // Each label is six characters, two brackets around four text characters, so the range 0
        // to 6 covers all of it.
        info.setSpan(span1, 0, 6, 0);
        SpannableStringBuilder pic = new SpannableStringBuilder("[上传头像]");
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPhotoDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
                ds.setUnderlineText(false);
            }
        };
        pic.setSpan(span2, 0, 6, 0);


        SpannableStringBuilder phone = new SpannableStringBuilder("[验证手机]");
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, PhoneAuthActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
                ds.setUnderlineText(false);
            }
        };
        phone.setSpan(span3, 0, 6, 0);

        builder.append(info).append("\n\n").append(pic).append("\n\n").append(phone);
        txt.setText(builder);
        // Without LinkMovementMethod the ClickableSpans would not respond to taps.
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        return convertView;
    }

    private void showPhotoDialog() {
        // A new dialog each time; dismissDialog and the give-up button act on the latest one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(
                R.layout.select_camera_dialog, null);
        bindDialogButtons(v);
        dialog.setContentView(v);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        // The cast requires the context to be an Activity; the dialog is made 50 pixels narrower
        // than the display.
        lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - 50;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setBackgroundDrawableResource(R.color.tr);

        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * The file the camera was last asked to write its picture to.
     */
    public String getCameraPath() {
        return cameraPath;
    }

    /**
     * Can be called before any dialog exists; it does nothing if none was created or the current
     * one is already closed.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void bindDialogButtons(View dialogView) {
        dialogView.findViewById(R.id.select_camera_dialog_camera).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is launched only when external storage is mounted; otherwise
                        // a toast is shown.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // Named by the current time in milliseconds, so each shot gets a new
                            // file under FileStatic.FILE_PATH.
                            File file = new File(FileStatic.FILE_PATH,
                                    System.currentTimeMillis() + ".jpg");
                            // 创建路径
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            // Recorded before the launch so that getCameraPath returns this file
                            // when the result arrives.
                            cameraPath = file.getPath();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority must match a FileProvider declared for the app, or
                            // getUriForFile throws IllegalArgumentException.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    context, "tcyl.com.citychatapp.fileprovider", file));
                            // Results go to MainActivity.CURRENT, which the hosting
                            // Activity_ChatMainManger sets to itself; it handles code 11 here and
                            // code 1 for the album.
                            MainActivity.CURRENT.startActivityForResult(intent, 11);
                        } else {
                            Toast.makeText(context, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
                        }
                    }

                });

        dialogView.findViewById(R.id.select_camera_dialog_album).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        MainActivity.CURRENT.startActivityForResult(intent, 1);
                    }

                });

        //放弃
        dialogView.findViewById(R.id.tv_give_up).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog is set by the time this runs, because these buttons are bound
                        // only from showPhotoDialog, after it assigns dialog.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                });
    }

}
