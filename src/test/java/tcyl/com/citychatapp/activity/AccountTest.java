/*
 * Covers three flows from the Me tab against the test server: binding a phone number with an SMS
 * code through the integrity page, viewing the account and changing the password, and the settings
 * entries through to logout. Each test registers a fresh member and enters the app logged in
 * through homeAs. It then follows the activities the app starts with open or nextStarted, checking
 * toasts, server records and stored preferences.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.SPStorage;

/** From the Me tab: phone verification (via the integrity page), account, settings. */
public class AccountTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Idles the main looper for half a second of real time, so a reply to a request meant to fail
     * has arrived before the test asserts that nothing changed.
     */
    private static void quiet() {
        long end = System.currentTimeMillis() + 500;
        waitFor("quiet", () -> System.currentTimeMillis() > end);
    }

    private static AboutMySettingActivity settingsAs(Store.Member m) {
        tab(homeAs(m), "me").findViewById(R.id.new_me_setting).performClick();
        return open(AboutMySettingActivity.class);
    }

    @Test
    public void phoneGetsACodeAndIsBoundWithIt() {
        Store.Member m = server.register("0", 30, "172", "江苏", 118.8, 32.0);
        Activity me = tab(homeAs(m), "me");
        me.findViewById(R.id.new_me_bot_authen_le).performClick();
        open(Activity_IntegrityAuth.class).findViewById(R.id.phone_auth_layout).performClick();
        PhoneAuthActivity phone = open(PhoneAuthActivity.class);

        // Ten digits are refused locally with a toast. The eleven-digit number that follows
        // triggers the SMS request.
        type(phone, R.id.phone_number_edittext, "1390000123");
        phone.findViewById(R.id.security_button).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.phone_number_edittext, "13900001234");
        phone.findViewById(R.id.security_button).performClick();
        // The toast text must match the app's message exactly.
        waitFor("the SMS", () -> "验证码下发成，请注意查收短信！".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server issued for this number, since the test cannot receive the SMS.
        String code = server.smsCode("13900001234");

        type(phone, R.id.security_id_edittext, "0000");
        phone.findViewById(R.id.submit_button).performClick();
        // After a wrong code the screen must stay open and the server must still hold no mobile
        // number.
        quiet();
        assertFalse(phone.isFinishing());
        assertEquals("", server.member(m.id).mobile);

        type(phone, R.id.security_id_edittext, code);
        assertTrue(phone.findViewById(R.id.submit_button).isEnabled());
        phone.findViewById(R.id.submit_button).performClick();
        waitFor("bound", phone::isFinishing);
        // The caller receives RESULT_OK once the number is bound.
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("13900001234", server.member(m.id).mobile);
        assertEquals("13900001234", new SPStorage(app()).getMOBILE());

        // The integrity page now counts the phone as verified.
        me.findViewById(R.id.new_me_bot_authen_le).performClick();
        // The integrity page offers 重新认证 once the phone counts as verified.
        assertEquals("重新认证", text(open(Activity_IntegrityAuth.class), R.id.phone_auth_button));
    }

    @Test
    public void accountShowsIdAndPasswordAndChangesThePassword() {
        Store.Member m = server.register("1", 24, "160", "江苏", 118.8, 32.0);
        String old = m.password;
        settingsAs(m).findViewById(R.id.setting_user_info).performClick();
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals(m.id, text(info, R.id.tv_accout));
        assertEquals(old, text(info, R.id.tv_password));
        info.findViewById(R.id.ll_password).performClick();
        AccountManageActivity change = open(AccountManageActivity.class);

        // The current password is wrong because of the "x" prefix, so the server must refuse the
        // change.
        type(change, R.id.account_manage_current_password, "x" + old);
        type(change, R.id.account_manage_confirm_password, "654321");
        // Remembers the current dialog, so the wait below can detect a newer dialog that has been
        // shown and closed again, which marks the end of the request.
        Dialog before = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.account_manage_btn_submit).performClick();
        waitFor("refused", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(change.isFinishing());
        assertEquals(old, server.member(m.id).password);

        // Only the current password is corrected. The new password typed earlier is still in its
        // field.
        type(change, R.id.account_manage_current_password, old);
        change.findViewById(R.id.account_manage_btn_submit).performClick();
        waitFor("changed", change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", server.member(m.id).password);

        // The next start logs in with the new password.
        launch(new Intent());
        pass(3000);
        open(Activity_Home.class);
    }

    @Test
    public void settingsEntriesOpenTheirPagesAndLogOutOpensLogin() {
        Store.Member m = server.register("0", 35, "181", "江苏", 118.8, 32.0);
        AboutMySettingActivity settings = settingsAs(m);
        settings.findViewById(R.id.setting_salf).performClick();
        // nextStarted takes started intents in order, so each click is checked against its own
        // intent.
        Intent safety = nextStarted();
        assertEquals(PayHomeActivity.class.getName(), safety.getComponent().getClassName());
        assertEquals(AboutMySettingActivity.safetyUrl, safety.getStringExtra("extra_url"));
        assertEquals("安全中心", safety.getStringExtra("extra_title"));
        settings.findViewById(R.id.setting_help).performClick();
        Intent help = nextStarted();
        assertEquals(AboutMySettingActivity.helpUrl, help.getStringExtra("extra_url"));
        assertEquals("帮助答疑", help.getStringExtra("extra_title"));

        settings.findViewById(R.id.setting_about).performClick();
        AboutActivity about = open(AboutActivity.class);
        // The about page shows this exact version label.
        assertTrue(text(about, R.id.about_version).equals("Veb 1.0"));
        about.findViewById(R.id.about_help_layout).performClick();
        assertEquals("帮助答疑", nextStarted().getStringExtra("extra_title"));

        settings.findViewById(R.id.setting_updata).performClick();
        WebView page = (WebView) open(Activity_Webview.class).findViewById(R.id.webview_pwv);
        // The update entry opens a WebView that loads a page bundled in the app's assets.
        assertEquals("file:///android_asset/123.html", shadowOf(page).getLastLoadedUrl());

        settings.findViewById(R.id.setting_login).performClick();
        // Logout asks for confirmation. After confirming, the login screen opens with the member's
        // id already filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_sure).performClick();
        Activity_Login login = open(Activity_Login.class);
        assertEquals(m.id, text(login, R.id.login_et_id));
    }
}
