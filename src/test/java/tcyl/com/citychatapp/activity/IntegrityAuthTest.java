/*
 * Tests the integrity page reached from the me tab, and the identity page reached from it. It
 * covers the star rows, photo count and percentage, album and camera uploads, and how a refused or
 * failed upload closes its wait dialog and the thread behind it. The stars and all helpers turn
 * the page's state into one compact string, so a single assertEquals checks it. Album pictures
 * come from content URIs registered with the shadow content resolver, and camera pictures are
 * JPEGs written where the capture intent points. MailTest reuses takePhoto, waitDialog, closes,
 * removeUploads and assertSize.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcyl.com.citychatapp.activity.MeTabTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.utils.SPStorage;

/** The integrity page: stars from what the member has done, an album photo upload; the identity check. */
public class IntegrityAuthTest extends AppTestBase {

    /**
     * One character per id, in the order given: '*' when the view's background was created from
     * R.drawable.star_02, '-' otherwise. With only the first of two ids lit, the result is "*-".
     */
    static String stars(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.star_02 ? '*' : '-');
        }
        return sb.toString();
    }

    /**
     * Five overall stars, then two identity stars, one photo star and one information star, then
     * the photo count text and the identity button text. The tests' expected strings follow this
     * format, e.g. "*---- id *- photo - info - 目前有2张照片 去认证".
     */
    static String all(Activity a) {
        return stars(a, R.id.iv_start_1, R.id.iv_start_2, R.id.iv_start_3, R.id.iv_start_4, R.id.iv_start_5)
                + " id " + stars(a, R.id.iv_id_auth_star_01, R.id.iv_auth_star_02)
                + " photo " + stars(a, R.id.iv_photo_auth_star_01) + " info " + stars(a, R.id.iv_information_auth_star_01)
                + " " + text(a, R.id.upload_photo_count) + " " + text(a, R.id.identity_auth_button);
    }

    @Test
    public void starsFollowIdentityAndPhotosAndAnUploadAddsOne() throws Exception {
        Store.Member m = server.register("1", 24, "165", "广东", 113.3, 23.1);
        // authStatus "2" with two album photos gives one overall star and the first identity star;
        // the photo star is still off at 2 photos.
        m.authStatus = "2";
        m.album.add(Store.FILES + "a.jpg");
        m.album.add(Store.FILES + "b.jpg");
        tab(homeAs(m), "me").findViewById(R.id.new_me_bot_authen_le).performClick();
        Activity_IntegrityAuth page = open(Activity_IntegrityAuth.class);
        assertEquals("*---- id *- photo - info - 目前有2张照片 去认证", all(page));
        assertEquals("目前27%", text(page, R.id.now_information_percent));

        // n is only the last segment of the content URI, so each upload in the run uses its own
        // URI.
        Dialog upload = uploadFromAlbum(page, 7, 240, 160);
        // The upload runs on the page's own thread, so its success toast is the sign it finished.
        waitFor("photo saved", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.member(m.id).album.size());
        // A third album photo lights the photo star and adds a second overall star; the identity
        // stars do not change.
        assertEquals("**--- id *- photo * info - 目前有3张照片 去认证", all(page));
        // Waits also for the page's upload thread to end, so no thread from this test runs on into
        // the next.
        closed(upload);
    }

    @Test
    public void aRefusedUploadClosesItsDialogAndBackReturnsTheStars() throws Exception {
        Store.Member m = server.register("0", 26, "170", "广东", 113.3, 23.1);
        m.authStatus = "2";
        tab(homeAs(m), "me").findViewById(R.id.new_me_bot_authen_le).performClick();
        Activity_IntegrityAuth page = open(Activity_IntegrityAuth.class);

        // The login has run out, so the upload token is refused.
        new SPStorage(app()).setTOKEN("expired");
        Dialog upload = uploadFromAlbum(page, 8, 200, 120);
        // The refusal shows 失败 instead of 成功, and the upload dialog must still close.
        waitFor("the refusal", () -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        closed(upload);

        // tv_left takes the page back; the result intent must carry start = 1, with -1 as the
        // value read when the extra is missing.
        page.findViewById(R.id.tv_left).performClick();
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("start", -1));
    }

    /** A w x h album photo picked for the page's upload; returns the upload dialog the pick shows. */
    private static Dialog uploadFromAlbum(Activity_IntegrityAuth page, int n, int w, int h) throws Exception {
        // The shadow content resolver serves the picture file's bytes for this URI, so the page
        // reads it as if from the gallery.
        Uri photo = Uri.parse("content://media/external/images/media/" + n);
        shadowOf(app().getContentResolver()).registerInputStream(photo, new FileInputStream(MeTabTest.picture(w, h)));
        // The select dialog this tap shows is kept, so uploadDialog can tell the next dialog apart
        // from it.
        page.findViewById(R.id.upload_photo_layout).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        MeTabTest.pick(page, R.id.select_camera_dialog_album, new Intent().setData(photo));
        return uploadDialog(select);
    }

    /** The upload dialog that the pick shows, once up (the server's answers wait on the main looper till then). */
    private static Dialog uploadDialog(Dialog select) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s, until the latest dialog is a new one and
        // showing. It only sleeps and never runs the main looper. After 500 tries it returns the
        // latest dialog anyway, even if that is still the select dialog, and the caller's later
        // waits then fail.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == select || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The upload dialog is closed and the thread that showed it has ended. */
    private static void closed(Dialog upload) {
        // Done when the dialog is hidden and no live thread's class name starts with
        // Activity_IntegrityAuth's class name, so no thread class belonging to the page is still
        // running.
        waitFor("the upload dialog closed", () -> !upload.isShowing() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(Activity_IntegrityAuth.class.getName())));
    }

    @Test
    public void identityPhotoIsKeptAndThePhoneEntryOpensVerification() throws Exception {
        Store.Member m = server.register("0", 31, "176", "广东", 113.3, 23.1);
        // One album photo before the ID photo is stored, so the test can check that storing the
        // avatar leaves the album in place.
        m.album.add(Store.FILES + "a.jpg");
        tab(homeAs(m), "me").findViewById(R.id.new_me_bot_authen_le).performClick();
        open(Activity_IntegrityAuth.class).findViewById(R.id.identity_auth_layout).performClick();
        IdentityAuthActivity identity = open(IdentityAuthActivity.class);

        // No storage card: the camera is refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        identity.findViewById(R.id.setting_identity_auth_information_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_camera_dialog_camera).performClick();
        // MEDIA_REMOVED makes the camera button show this toast instead of starting the camera.
        assertEquals("SD卡不存在，不能拍照", ShadowToast.getTextOfLatestToast());

        Uri photo = Uri.parse("content://media/external/images/media/9");
        shadowOf(app().getContentResolver()).registerInputStream(photo, new FileInputStream(MeTabTest.picture(320, 200)));
        MeTabTest.pick(identity, R.id.select_camera_dialog_album, new Intent().setData(photo));
        SPStorage sp = new SPStorage(app());
        // The ID photo counts as kept when the locally stored avatar is non-empty and equal to the
        // server's avatar for this member.
        waitFor("ID photo kept", () -> !sp.getAVATAR().isEmpty() && sp.getAVATAR().equals(server.member(m.id).avatar));
        // The stored album still begins with a.jpg, so saving the ID photo did not overwrite it.
        assertEquals(Store.FILES + "a.jpg", new JSONArray(sp.getAlbum()).getString(0));

        identity.findViewById(R.id.setting_identity_auth_check_phone_number_layout).performClick();
        assertEquals(PhoneAuthActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCameraPhotoIsUploadedWhole() throws Exception {
        Store.Member m = server.register("1", 25, "166", "广东", 113.3, 23.1);
        tab(homeAs(m), "me").findViewById(R.id.new_me_bot_authen_le).performClick();
        Activity_IntegrityAuth page = open(Activity_IntegrityAuth.class);
        page.findViewById(R.id.upload_photo_layout).performClick();
        // The size is checked later on the served file, so the camera picture must be uploaded at
        // its full 1200x900.
        takePhoto(page, 1200, 900);
        waitFor("photo saved", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.member(m.id).album.size());
        assertSize(server.member(m.id).album.get(0), 1200, 900);
    }

    @Test
    public void aCameraPhotoIsTheWholeIdentityPhoto() throws Exception {
        Store.Member m = server.register("0", 33, "174", "广东", 113.3, 23.1);
        tab(homeAs(m), "me").findViewById(R.id.new_me_bot_authen_le).performClick();
        open(Activity_IntegrityAuth.class).findViewById(R.id.identity_auth_layout).performClick();
        IdentityAuthActivity identity = open(IdentityAuthActivity.class);
        identity.findViewById(R.id.setting_identity_auth_information_layout).performClick();
        takePhoto(identity, 1000, 750);
        waitFor("ID photo kept", () -> !server.member(m.id).avatar.isEmpty());
        assertSize(server.member(m.id).avatar, 1000, 750);
    }

    /** The camera button with the storage card in: the camera writes a w x h picture where the intent says and answers RESULT_OK with no intent. */
    static void takePhoto(Activity screen, int w, int h) throws Exception {
        // Mounted storage lets the camera button start the capture intent instead of showing the
        // no-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One storage card for the whole run, as on a device: FileStatic may have read it in an earlier test.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileStatic.FILE_PATH).getParentFile().getParentFile().toPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.select_camera_dialog_camera).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last segment may vary; the rest must be the app's file provider prefix with the
        // file path.
        assertEquals("content://tcyl.com.citychatapp.fileprovider/file/", output.toString().replace(output.getLastPathSegment(), ""));
        // The picture goes to FILE_PATH under that last segment, where the screen is expected to
        // read it back.
        try (OutputStream out = new FileOutputStream(new File(FileStatic.FILE_PATH, output.getLastPathSegment()))) {
            // A blank w x h bitmap saved as JPEG at quality 90; only its size is checked later.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data intent, as a camera that was given EXTRA_OUTPUT answers, so the
        // screen must read the file it chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static void assertSize(String url, int w, int h) throws Exception {
        // Fetches the served bytes, decodes them and compares "WxH" as one string, so a mismatch
        // reports both sides at once.
        Bitmap served = BitmapFactory.decodeStream(new ByteArrayInputStream(MeTabTest.fetch(url)));
        assertEquals(w + "x" + h, served.getWidth() + "x" + served.getHeight());
    }

    @Test
    public void identityPhotoThatFailsClosesTheWaitDialogAndItsThread() throws Exception {
        Store.Member m = server.register("0", 33, "177", "广东", 113.3, 23.1);
        tab(homeAs(m), "me").findViewById(R.id.new_me_bot_authen_le).performClick();
        open(Activity_IntegrityAuth.class).findViewById(R.id.identity_auth_layout).performClick();
        IdentityAuthActivity identity = open(IdentityAuthActivity.class);
        Uri photo = Uri.parse("content://media/external/images/media/11");
        SPStorage sp = new SPStorage(app());
        // The valid token is saved so the second half can put it back.
        String token = sp.getTOKEN();

        // The upload token is refused (the session expired).
        sp.setTOKEN("expired");
        // Cleared so that the 失败 toast closes waits for comes from this attempt and not from an
        // earlier one.
        ShadowToast.reset();
        shadowOf(app().getContentResolver()).registerInputStream(photo, new FileInputStream(MeTabTest.picture(320, 200)));
        identity.findViewById(R.id.setting_identity_auth_information_layout).performClick();
        MeTabTest.pick(identity, R.id.select_camera_dialog_album, new Intent().setData(photo));
        // null: any showing upload dialog counts, since none has been seen yet.
        Dialog refused = waitDialog(identity, null);
        closes(refused);

        // The upload fails: the file is gone before it is sent.
        sp.setTOKEN(token);
        ShadowToast.reset();
        shadowOf(app().getContentResolver()).registerInputStream(photo, new FileInputStream(MeTabTest.picture(320, 200)));
        identity.findViewById(R.id.setting_identity_auth_information_layout).performClick();
        MeTabTest.pick(identity, R.id.select_camera_dialog_album, new Intent().setData(photo));
        // Deleting the zip_ files after the pick but before the upload sends them makes the upload
        // itself fail.
        removeUploads();
        // The refused dialog is passed as before, so the wait skips that old, closed dialog and
        // takes the new one.
        closes(waitDialog(identity, refused));
        // Neither attempt stored an avatar, so the server still has the empty string.
        assertEquals("", server.member(m.id).avatar);
    }

    /** The screen's upload wait dialog once its own thread shows it, without running the main looper meanwhile. */
    static Dialog waitDialog(Activity screen, Dialog before) throws Exception {
        // Reads the screen's private uploadDialog field by reflection; getDeclaredField throws if
        // the screen's own class declares no field of that name.
        Field field = screen.getClass().getDeclaredField("uploadDialog");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        Dialog dialog;
        // Loops until the field holds a dialog that is not before and is showing, failing once 10
        // s have passed; like uploadDialog, it sleeps without running the main looper.
        while ((dialog = (Dialog) field.get(screen)) == null || dialog == before || !dialog.isShowing()) {
            assertTrue("wait dialog shown", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return dialog;
    }

    /** The upload ends with "失败", the wait dialog closes and the thread that ran it ends. */
    static void closes(Dialog dialog) {
        // The dialog's mHandler runs on the looper of the thread that created the dialog, so this
        // is the upload's own thread, captured now so its end can be checked later.
        Thread thread = ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().getThread();
        waitFor("failure", () -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        // The thread must be dead as well as the dialog hidden, so a looper that is never quit
        // fails this wait.
        waitFor("dialog and thread gone", () -> !dialog.isShowing() && !thread.isAlive());
    }

    /** Removes the compressed pictures waiting for upload. */
    static void removeUploads() {
        // listFiles gives null if FILE_PATH is not a directory, and the loop then throws;
        // assertTrue turns a failed delete into a test failure.
        for (File f : new File(FileStatic.FILE_PATH).listFiles()) {
            // Only files named with the zip_ prefix go; other files, such as camera pictures,
            // stay.
            if (f.getName().startsWith("zip_")) {
                assertTrue(f.delete());
            }
        }
    }
}
