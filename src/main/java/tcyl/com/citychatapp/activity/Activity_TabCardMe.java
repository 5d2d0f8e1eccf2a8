/*
 * Shows the user's own profile card in a collapsing app bar, with entries that open other screens
 * or toast that a feature is coming. As the bar collapses, a scroll fraction from 0 to 1 fades the
 * info block out past 0.3 and fades the collapsed nickname in past 0.9. Two flags make each fade
 * run only once per crossing. Tapping the avatar or its label opens a bottom dialog offering the
 * camera or the gallery. onActivityResult then receives the picture and either saves a decoded
 * bitmap under FileStatic.FILE_PATH or resolves a gallery file path.
 */
package tcyl.com.citychatapp.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.PicUtil;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import butterknife.Bind;
import butterknife.ButterKnife;

/**
 * my info activity
 */
public class Activity_TabCardMe extends BaseActivity {

    /**
     * ButterKnife.bind assigns these views from their @Bind ids. They must be non-null before onCreate reaches
     * toolbar.setTitle, or that call and the ones after it fail.
     */
    @Bind(R.id.comingSoonAfterMyLook)
    TextView comingSoonAfterMyLook;
    @Bind(R.id.comingSoonBeforeAddFriend)
    TextView comingSoonBeforeAddFriend;
    @Bind(R.id.addFriendItem)
    TextView addFriendItem;
    @Bind(R.id.integrityAuthItem)
    TextView integrityAuthItem;
    @Bind(R.id.settingsItem)
    TextView settingsItem;
    @Bind(R.id.comingSoonAfterSettings)
    TextView comingSoonAfterSettings;

    private BaseStorage storage;

    private DisplayImageOptions imageOptions;

    /**
     * Source of the avatar, sex and nickname shown at startup.
     */
    private SPStorage prefs;

    /**
     * Holds the most recently opened photo dialog so the result handler can dismiss it; each tap
     * replaces it with a new dialog.
     */
    private Dialog photoDialog;
    @Bind(R.id.coverImage)
    ImageView coverImage;
    @Bind(R.id.infoLayout)
    LinearLayout infoLayout;
    @Bind(R.id.avatarFrame)
    FrameLayout avatarFrame;
    @Bind(R.id.appBar)
    AppBarLayout appBar;
    @Bind(R.id.collapsedNickname)
    TextView collapsedNickname;


    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.nickname)
    TextView nickname;
    @Bind(R.id.avatar)
    RoundImageView avatar;
    @Bind(R.id.avatarLabel)
    TextView avatarLabel;
    @Bind(R.id.vipCenterItem)
    TextView vipCenterItem;
    @Bind(R.id.comingSoonAfterVip)
    TextView comingSoonAfterVip;
    @Bind(R.id.comingSoonBeforeMyInfo)
    TextView comingSoonBeforeMyInfo;
    @Bind(R.id.myInfoItem)
    TextView myInfoItem;
    @Bind(R.id.aboutMyLookItem)
    TextView aboutMyLookItem;

    /**
     * Whether the collapsed nickname is currently faded in; starts false to match the bar opening
     * expanded.
     */
    private boolean nicknameShown = false;
    /**
     * Whether the info block is currently shown; starts true for the same reason.
     */
    private boolean infoVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_card_me);

        // Must run right after setContentView, because every @Bind field is null until it does.
        ButterKnife.bind(this);


        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tab_color)
                .showImageForEmptyUri(R.color.tab_color)
                .showImageOnFail(R.color.tab_color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        prefs = new SPStorage(this);
        storage = new BaseStorage(this);


        toolbar.setTitle("");

        // verticalOffset runs from 0 with the bar fully expanded down to minus the total scroll
        // range when collapsed, so the fraction runs from 0 to 1. Example: a range of 600 px and
        // an offset of -270 give 0.45, which hides the info block but keeps the nickname hidden.
        // With a range of 0 the float division yields NaN, both threshold comparisons fail, and
        // the expanded state is kept.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int appBarScrollRangeDistance = appBarLayout.getTotalScrollRange();
                float scrollProgress = (float) Math.abs(verticalOffset) / appBarScrollRangeDistance;

                updateInfoVisibility(scrollProgress);
                updateNicknameVisibility(scrollProgress);
            }
        });


        adjustCollapseParams();


        refreshUserInfo();


        bindClicks();

    }


    /**
     * When no avatar is stored, a default drawable is chosen from the stored sex: "1" gives the
     * male one and any other value the female one. Both nickname views get the same stored text,
     * so the collapsed title matches the expanded one.
     */
    private void refreshUserInfo() {
        if (prefs.getAVATAR() == null || AppUtils.isNullThis(prefs.getAVATAR())) {
            if (prefs.getSEX().equals("1")) {
                avatar.setBackgroundResource(R.drawable.man_user_icon_default);
            } else {
                avatar.setBackgroundResource(R.drawable.woman_user_icon_default);
            }
        }

        nickname.setText(prefs.getNickName());
        collapsedNickname.setText(prefs.getNickName());
    }


    /**
     * The cover and the avatar frame get different parallax multipliers so they shift at different
     * rates while the bar collapses. The params are set back on each view so the change applies.
     */
    private void adjustCollapseParams() {
        CollapsingToolbarLayout.LayoutParams coverParams = (CollapsingToolbarLayout.LayoutParams)
                coverImage.getLayoutParams();

        CollapsingToolbarLayout.LayoutParams avatarFrameParams = (CollapsingToolbarLayout.LayoutParams)
                avatarFrame.getLayoutParams();

        coverParams.setParallaxMultiplier(0.9f);
        avatarFrameParams.setParallaxMultiplier(0.3f);

        coverImage.setLayoutParams(coverParams);
        avatarFrame.setLayoutParams(avatarFrameParams);
    }


    /**
     * Fades the nickname in once the bar is at least 90% collapsed and out again below that. The
     * flag stops repeated offset callbacks on the same side from restarting the fade.
     */
    private void updateNicknameVisibility(float scrollProgress) {
        if (scrollProgress >= 0.9f) {
            if (!nicknameShown) {
                fadeView(collapsedNickname, 200, View.VISIBLE);
                nicknameShown = true;
            }
        } else {
            if (nicknameShown) {
                fadeView(collapsedNickname, 200, View.INVISIBLE);
                nicknameShown = false;
            }
        }
    }

    /**
     * Mirrors the nickname logic with a 30% threshold, hiding the info block early in the
     * collapse.
     */
    private void updateInfoVisibility(float scrollProgress) {
        if (scrollProgress >= 0.3f) {
            if (infoVisible) {
                fadeView(infoLayout, 200, View.INVISIBLE);
                infoVisible = false;
            }
        } else {
            if (!infoVisible) {
                fadeView(infoLayout, 200, View.VISIBLE);
                infoVisible = true;
            }
        }
    }


    /**
     * Animates alpha only: from 0 to 1 for VISIBLE, and from 1 to 0 for any other value.
     * setFillAfter keeps the end alpha after the animation stops, while the view's own visibility
     * property stays unchanged.
     */
    public static void fadeView(View view, long duration, int visibility) {
        AlphaAnimation alphaAnimation = null;
        if (visibility == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        }
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }


    /**
     * Wires the avatar and its label to the photo dialog, each named entry to its screen, and the
     * placeholder entries to a coming-soon toast.
     */
    private void bindClicks() {

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });

        avatarLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });

        vipCenterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_TabCardMe.this, Activity_AboutVipCenter.class);
                startActivity(intent);
            }
        });

        comingSoonAfterVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.toastMsg(Activity_TabCardMe.this, "请期待");
            }
        });

        comingSoonBeforeMyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.toastMsg(Activity_TabCardMe.this, "请期待");
            }
        });

        myInfoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_TabCardMe.this, Activity_NewMyInfo.class);
                startActivity(intent);
            }
        });

        aboutMyLookItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_TabCardMe.this, Activity_AboutMyLook.class);
                startActivity(intent);
            }
        });

        comingSoonAfterMyLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.toastMsg(Activity_TabCardMe.this, "请期待");
            }
        });

        comingSoonBeforeAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.toastMsg(Activity_TabCardMe.this, "请期待");
            }
        });

        addFriendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_TabCardMe.this, Activity_AboutAddFriend.class);
                startActivity(intent);
            }
        });

        integrityAuthItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_TabCardMe.this, Activity_IntegrityAuth.class);
                startActivity(intent);
            }
        });

        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_TabCardMe.this, AboutMySettingActivity.class);
                startActivity(intent);
            }
        });

        comingSoonAfterSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.toastMsg(Activity_TabCardMe.this, "请期待");
            }
        });

    }


    /**
     * Builds a fresh untitled dialog anchored to the bottom of the window, 50 px narrower than the
     * display and a third of its height; a 1080 by 1920 display gives 1030 by 640. The transparent
     * background lets the inflated layout supply its own look, and touching outside cancels the
     * dialog.
     */
    private void showPhotoDialog() {
        photoDialog = new Dialog(this);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View diaLayout = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null);
        bindPhotoDialogButtons(diaLayout, photoDialog);
        photoDialog.setContentView(diaLayout);
        Window dialogWindow = photoDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 50;
        lp.height = getWindowManager().getDefaultDisplay().getHeight() / 3;
        dialogWindow.setBackgroundDrawableResource(R.color.tr);
        dialogWindow.setAttributes(lp);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.show();
    }


    /**
     * The camera uses request code 11 and the gallery uses request code 1, but onActivityResult
     * tells them apart only by the returned data.
     */
    private void bindPhotoDialogButtons(View view, final Dialog photoDialog) {
        Button btCamera = (Button) view.findViewById(R.id.photo_dialog_take_photo);
        Button btPhoto = (Button) view.findViewById(R.id.photo_dialog_get_photo);
        Button btCannel = (Button) view.findViewById(R.id.photo_dialog_cancel);

        btCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking a photo requires mounted external storage. The camera writes the full
                // picture to the file named in the output extra.
                String status = Environment.getExternalStorageState();
                if (!status.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(Activity_TabCardMe.this, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
                } else {
                    // The timestamp gives each photo a new file name, and mkdirs creates the
                    // folder the first time.
                    File file = new File(FileStatic.FILE_PATH, System.currentTimeMillis() + ".jpg");
                    file.getParentFile().mkdirs();
                    Intent startCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The authority string must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    startCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            Activity_TabCardMe.this, "tcyl.com.citychatapp.fileprovider", file));
                    startActivityForResult(startCamera, 11);
                }
            }
        });

        btPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent();
                localIntent.setType("image/*");
                localIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(localIntent, 1);
            }
        });

        btCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
    }


    /**
     * This ignores requestCode and resultCode and branches only on what resultData carries. A
     * cancelled pick with null data does nothing; the camera keeps its picture in the file it was
     * given and often answers with null data. A null getData() with a "data" bitmap saves it, a
     * content uri is decoded directly, and any other uri is resolved to a file path through the
     * DATA column.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // the dialog is gone if the activity was recreated meanwhile
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }

        if (resultData != null) {
            Uri uri = resultData.getData();
            if (uri == null) {
                Bundle bundle = resultData.getExtras();
                if (bundle != null) {
                    // The "data" extra returned by a camera app is a small thumbnail, not the
                    // full-size picture.
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    String filename = System.currentTimeMillis() + ".jpg";

                    String imagePath = "file://" + PicUtil.saveBitmap(bitmap, FileStatic.FILE_PATH, filename).toString();
                }
            } else {
                try {
                    if (uri.toString().startsWith("content")) {
                        ContentResolver resolver = getContentResolver();
                        Bitmap bm = null;
                        // Sampling by 4 decodes a quarter of the width and height, one sixteenth
                        // of the pixels, and RGB_565 uses 2 bytes per pixel. For example, a 4000
                        // by 3000 picture becomes 1000 by 750, about 1.5 MB.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[100 * 1024];
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inInputShareable = true;
                        options.inSampleSize = 4;
                        // The stream is closed once decoding ends, even if decoding throws.
                        try (InputStream in = resolver.openInputStream(uri)) {
                            bm = BitmapFactory.decodeStream(in, null, options);
                        }

                        String filename = System.currentTimeMillis() + ".jpg";
                        // The decoded copy is written under a new timestamp name in the same
                        // folder the camera uses.
                        PicUtil.saveBitmap(bm, FileStatic.FILE_PATH, filename);
                    } else {
                        String path = null;
                        // Other schemes are resolved through the DATA column of the first row. A
                        // missing column gives index -1 and skips the path step entirely.
                        Cursor cursor = getContentResolver().query(uri,
                                null, null, null, null);
                        if (cursor != null) {
                            try {
                                cursor.moveToFirst();
                                int idx = cursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                if (-1 != idx) {
                                    path = cursor.getString(idx);
                                    PicUtil.zipImage(path);
                                    // A path that is null or the text "null" means the provider
                                    // returned no file, and a centered toast reports that there is
                                    // no picture.
                                    if (path == null || path.equals("null")) {
                                        Toast toast = Toast.makeText(Activity_TabCardMe.this, "无图", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            } finally {
                                // The cursor is closed whether or not reading it throws.
                                cursor.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while opening, decoding, saving or querying is only printed, and
                    // the screen stays as it was.
                    e.printStackTrace();
                }
            }
        }
    }

}
