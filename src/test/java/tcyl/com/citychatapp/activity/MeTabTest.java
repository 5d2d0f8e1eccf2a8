/*
 * Opens the Me tab for a registered member and checks what it shows and uploads. The static
 * helpers read its views, answer the camera/album dialog and the picker it starts, and write JPEG
 * files of a given size. They also fetch served bytes by URL, and NewMyInfoTest reuses text. The
 * single test first sets VIP and mail end times on the server so medals and stars follow them. It
 * then uploads an avatar and album photos, restarts home to see them kept, and follows entries.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.fragment.MineTabFragment;

/** The Me tab: profile, medals, stars, avatar and album uploads, its entries. */
public class MeTabTest extends AppTestBase {

    /** Picks "camera" or "album" in the upload dialog, then answers the picker the app started. */
    static void pick(Activity screen, int choice, Intent result) {
        // The dialog button must be clicked first, since that starts the picker whose Intent
        // nextStarted returns. The result is then delivered to screen as RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, result);
    }

    static File picture(int w, int h) throws Exception {
        // The file is named by width only, so calls with the same width reuse one file.
        File pic = new File(app().getCacheDir(), "pic" + w + ".jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A blank bitmap compressed as JPEG at quality 90 gives a real image file that decodes
            // to w by h, the size avatar() later checks.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return pic;
    }

    static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Copies one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return out.toByteArray();
    }

    static boolean avatar(Activity me, int w, int h) {
        Drawable d = ((ImageView) me.findViewById(R.id.tabme_icon)).getDrawable();
        // True only when the avatar view holds a drawable of exactly w by h, so waiting on it
        // tells the new picture from an earlier one.
        return d != null && d.getIntrinsicWidth() == w && d.getIntrinsicHeight() == h;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int albumShown(Activity me) {
        return ((GridView) me.findViewById(R.id.tabme_mid_gv)).getCount();
    }

    /** Live threads looping for the Me tab's upload dialog. */
    static long uploadDialogThreads() {
        // startsWith also matches inner classes such as MineTabFragment$1. A frame named loop
        // marks a thread still running its message loop.
        return Thread.getAllStackTraces().values().stream()
                .filter(st -> Arrays.stream(st).anyMatch(f -> f.getClassName().startsWith(MineTabFragment.class.getName()))
                        && Arrays.stream(st).anyMatch(f -> f.getMethodName().equals("loop")))
                .count();
    }

    @Test
    public void showsTheMemberUploadsPicturesAndOpensEntries() throws Exception {
        // Storage is reported mounted before the tab opens, ahead of the picture steps below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.Member m = server.register("0", 28, "175", "广东", 113.3, 23.1);
        m.mobile = "13800000000";
        // VIP ends one day (86400000 ms) from now and mail ended a day ago. This gives a lit VIP
        // medal at item 1 and the grey mail medal at item 2.
        server.setVipEndTime(m.id, System.currentTimeMillis() + 86400000L);
        server.setMailEndTime(m.id, System.currentTimeMillis() - 86400000L);
        Activity me = tab(homeAs(m), "me");
        // Nickname, completeness; medals VIP (not mail, ended) and star; phone bound: 2 of 5 stars.
        assertEquals(m.nickName + " 资料\n27%", text(me, R.id.tabme_nick) + " " + text(me, R.id.tabme_data));
        GridView medals = (GridView) me.findViewById(R.id.new_me_top_gv);
        assertEquals(R.drawable.medal_icons_vip, medals.getAdapter().getItem(1));
        assertEquals(R.drawable.medal_icons_mail_hui, medals.getAdapter().getItem(2));
        assertEquals(R.drawable.medal_icons_star, medals.getAdapter().getItem(3));
        // Stars 5 and 4 must be lit (grade_ico_focus) while star 3 stays normal.
        for (int id : new int[]{R.id.new_me_bot_authen_le_5, R.id.new_me_bot_authen_le_4, R.id.new_me_bot_authen_le_3}) {
            int star = id == R.id.new_me_bot_authen_le_3 ? R.drawable.grade_ico_normal : R.drawable.grade_ico_focus;
            assertEquals(star, shadowOf(me.findViewById(id).getBackground()).getCreatedFromResId());
        }

        // Avatar from the gallery: on the server, served back and shown.
        File pic = picture(40, 30);
        me.findViewById(R.id.tabme_icon_take_pic).performClick();
        pick(me, R.id.select_camera_dialog_album, new Intent().setData(Uri.fromFile(pic)));
        waitFor("new avatar shown", () -> avatar(me, 40, 30));
        // The bytes served at the member's avatar URL equal the picked file, so the upload arrives
        // unchanged.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), fetch(server.member(m.id).avatar));
        // The next dialog opens only after the looping thread of the previous one has ended.
        waitFor("the upload dialog's thread ended", () -> uploadDialogThreads() == 0);

        // Album photo from the camera; then a camera answer without a picture is refused.
        me.findViewById(R.id.tabme_mid_cramera).performClick();
        // A camera answer carries its picture in the data extra, here a 50 by 20 bitmap.
        pick(me, R.id.select_camera_dialog_camera, new Intent().putExtra("data", Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888)));
        waitFor("album shown", () -> albumShown(me) == 1);
        assertTrue(me.findViewById(R.id.tabme_mid_gv).isShown());
        me.findViewById(R.id.tabme_mid_cramera).performClick();
        // An Intent without a data extra is the refused camera answer.
        pick(me, R.id.select_camera_dialog_camera, new Intent());
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());

        // A restart keeps both. Entries (the other entries are followed by their own tests).
        Activity again = tab(homeAs(m), "me");
        waitFor("avatar after restart", () -> avatar(again, 40, 30));
        assertEquals(1, albumShown(again));
        again.findViewById(R.id.tabme_vip_center).performClick();
        assertEquals(Activity_AboutVipCenter.class.getName(), nextStarted().getComponent().getClassName());
        again.findViewById(R.id.new_me_setting).performClick();
        assertEquals(AboutMySettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Three photos: the third star stays lit when the profile editor returns (message 330).
        m.album.addAll(Arrays.asList(Store.FILES + "a1.jpg", Store.FILES + "a2.jpg"));
        Activity three = tab(homeAs(m), "me");
        three.findViewById(R.id.tabme_data).performClick();
        // An empty RESULT_OK from the profile editor must not turn the third star back to normal.
        shadowOf(three).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent());
        assertEquals(R.drawable.grade_ico_focus, shadowOf(three.findViewById(R.id.new_me_bot_authen_le_3).getBackground()).getCreatedFromResId());
    }
}
