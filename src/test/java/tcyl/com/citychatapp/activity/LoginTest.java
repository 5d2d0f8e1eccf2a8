/*
 * Covers the login screen reached from the first-run registration screen: typing id and password,
 * the password-recovery dialog, and the daily pick that a login opens for a member without today's
 * pkDate. loginScreen launches the app and follows the registration screen's link. login types the
 * credentials and taps the button, and answered clears old toasts before waiting for the next one.
 * The pick test plays five rounds against ten registered members and checks each choice against
 * the server's greetings.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.SPStorage;

/** The login screen, and the daily pick that a login with needPK opens. */
public class LoginTest extends AppTestBase {

    /** First run: the registration screen links to the login screen. */
    private static Activity_Login loginScreen() {
        // An empty intent starts the app as on first run, where the registration screen opens
        // first.
        launch(new Intent());
        pass(3000);
        open(Activity_Regist.class).findViewById(R.id.regist_to_login).performClick();
        return open(Activity_Login.class);
    }

    private static void login(Activity_Login login, String id, String pwd) {
        ((EditText) login.findViewById(R.id.login_et_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void answered(String what) {
        // Reset first, so a toast from before the click cannot satisfy the wait.
        ShadowToast.reset();
        waitFor(what, () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void typedIdAndPasswordLogIn() {
        Store.Member m = server.register("0", 31, "176", "湖北", 114.3, 30.6);
        m.regQAFinished = true;
        // Today's date in yyyy-MM-dd means this member has had today's pick, so a good login goes
        // straight to home.
        m.pkDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Activity_Login login = loginScreen();

        // A wrong password: refused, and the screen stays.
        login(login, m.id, m.password + "1");
        answered("wrong password");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // No activity started, so a wrong password leaves the login screen in place.
        assertNull(shadowOf(app()).getNextStartedActivity());

        login(login, m.id, m.password);
        open(Activity_Home.class);
        // The password is saved in the "qy" preferences under "pwd", and the token the server
        // issued is saved through SPStorage.
        assertEquals(m.password, app().getSharedPreferences("qy", Context.MODE_PRIVATE).getString("pwd", ""));
        assertEquals(m.token, new SPStorage(app()).getTOKEN());
    }

    @Test
    public void findPasswordDialogTextsTheServiceOnOkOnly() {
        Activity_Login login = loginScreen();
        login.findViewById(R.id.login_find_pwd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.find_dialog_cancle).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        login.findViewById(R.id.login_find_pwd).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.find_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // OK starts an SMS to the service number and closes the dialog.
        assertEquals("smsto:5550100", sms.getDataString());
    }

    @Test
    public void dailyPickChoosesOneOfEachPairThenHome() {
        Store.Member m = server.register("1", 26, "163", "湖南", 112.9, 28.2);
        m.regQAFinished = true;
        // Ten members of sex "0", aged 25 to 34, in the same province give the pick enough
        // candidates for five rounds.
        for (int i = 0; i < 10; i++) {
            server.register("0", 25 + i, "175", "湖南", 112.9, 28.2);
        }
        login(loginScreen(), m.id, m.password);
        Activity_FiveUser pick = open(Activity_FiveUser.class);
        // The back key cannot leave the pick.
        pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pick.isFinishing());

        TextView title = (TextView) pick.findViewById(R.id.public_title_content);
        TextView name = (TextView) pick.findViewById(R.id.pk_user_name_1);
        for (int round = 1; round <= 5; round++) {
            String counter = "每日精选" + round + "/5";
            // Each round waits until the title reads 每日精选 round/5 and the first card's name is
            // filled in.
            waitFor(counter, () -> counter.equals(title.getText().toString()) && name.getText().length() > 0);
            String chosen = name.getText().toString();
            assertTrue(((TextView) pick.findViewById(R.id.pk_user_info_1)).getText().toString().endsWith("岁"));
            // Even rounds tap the first card's layout and odd rounds its say-hello button, so both
            // ways of choosing are checked.
            pick.findViewById(round % 2 == 0 ? R.id.pk_user_layout_1 : R.id.pk_sayhello_1).performClick();
            waitFor("pick " + round + " kept", () -> {
                List<Store.Greeting> g = server.greetings();
                // The newest greeting must be from m to the member whose nickname was shown on the
                // first card.
                return !g.isEmpty() && g.get(g.size() - 1).from.equals(m.id) && server.member(g.get(g.size() - 1).to).nickName.equals(chosen);
            });
        }
        Intent home = nextStarted();
        assertEquals(Activity_Home.class.getName(), home.getComponent().getClassName());
        // After the fifth round home starts with from = pk, and pkDate is set to today.
        assertEquals("pk", home.getStringExtra("from"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), m.pkDate);
        int picks = 0;
        for (Store.Greeting g : server.greetings()) {
            // Only greetings from m with source PK are counted: exactly five, one per round.
            if (g.from.equals(m.id) && "PK".equals(g.source)) picks++;
        }
        assertEquals(5, picks);
    }
}
