/*
 * Drives the start screen against the test server and checks where each start leads. A first run
 * plays the welcome animation, activates the device once by its IMEI and goes to registration. A
 * saved account is logged in and routed by the login answer and the member's state: registration
 * questions, the daily pick, home, or the login screen. Each test sets member state on `server`
 * before `launch`, then waits or passes time before reading the next started activity. Push id
 * storage and location matching are checked too.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.BaseStorage;
import tcyl.com.citychatapp.utils.SPStorage;

/** Start and routing, push, the location matched against assets/area.txt. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void firstRunShowsWelcomeActivatesOnceAndOpensRegistration() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is set before launch so activation can use it. The wait below compares the
        // stored IMEI with this same value.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        MainActivity main = launch(new Intent());
        ImageView welcome = (ImageView) main.findViewById(R.id.welcome_an);
        assertTrue(((AnimationDrawable) welcome.getBackground()).isRunning());

        // Activation counts as finished only when the stored IMEI equals the device id. After that
        // the server holds a channel under that id.
        waitFor("activation", () -> "860000000000001".equals(new BaseStorage(app()).getImei()));
        assertNotNull(server.deviceChannel("860000000000001"));
        // Every launch in this class is followed by pass(3000) before the next screen is read.
        pass(3000);
        open(Activity_Regist.class);

        // The IMEI is kept, so the next start activates nothing, whatever the device id reads.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        launch(new Intent());
        pass(3000);
        open(Activity_Regist.class);
        // A plain 500 ms wait gives any stray activation time to reach the server before asserting
        // that the second id never did.
        long end = System.currentTimeMillis() + 500;
        waitFor("quiet", () -> System.currentTimeMillis() > end);
        assertNull(server.deviceChannel("860000000000002"));
    }

    @Test
    public void savedAccountLogsInAndRoutesByTheLoginAnswer() {
        Store.Member m = server.register("0", 28, "175", "广东", 113.3, 23.1);
        saveAccount(m.id, m.password);
        launch(new Intent());
        pass(3000);
        // With no questions answered, login routes to the registration questions and passes the
        // member id as user_name. The token from the login answer is stored.
        assertEquals(m.id, open(Activity_RegistQuestion.class).getIntent().getStringExtra("user_name"));
        assertEquals(m.token, new SPStorage(app()).getTOKEN());

        // Questions answered and two other members to choose from: the daily pick.
        m.regQAFinished = true;
        // Both other members are registered with "1", where this member has "0".
        server.register("1", 25, "160", "广东", 113.2, 23.0);
        server.register("1", 26, "162", "广东", 113.4, 23.2);
        launch(new Intent());
        pass(3000);
        open(Activity_FiveUser.class);

        // Daily pick done today: home.
        m.pkDate = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        launch(new Intent());
        pass(3000);
        assertEquals(Activity_Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOpensTheLoginScreen() {
        Store.Member m = server.register("1", 30, "165", "北京", 116.4, 39.9);
        // One extra character on the saved password makes the server refuse the login.
        saveAccount(m.id, m.password + "x");
        launch(new Intent());
        pass(3000);
        Intent login = nextStarted();
        assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
        // The login screen is told it came from "main", and a refused login still shows the
        // network failure toast.
        assertEquals("main", login.getStringExtra("from"));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // The answer came, so the 3 s login timer opens no second login screen.
        long end = System.currentTimeMillis() + 3500;
        waitFor("the login timer", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void loginAnsweredAfterTheTimeoutOpensOnlyTheLoginScreen() throws Exception {
        Store.Member m = server.register("0", 29, "172", "北京", 116.4, 39.9);
        m.regQAFinished = true;
        m.pkDate = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        saveAccount(m.id, m.password);
        launch(new Intent());
        pass(3000);
        // The answer waits on the main looper while the 3 s timer runs out.
        Thread.sleep(3500);
        Intent login = nextStarted();
        assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        pass(100);
        // This member has answered the questions and has today's pkDate, so the late answer would
        // route home; it must start nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pushIdIsKeptAndANotificationOpensMail() {
        // Push registration ends asynchronously, so the test waits until the app-wide id is also
        // saved in SPStorage.
        waitFor("push registration", () -> APP.pushRegId != null
                && APP.pushRegId.equals(new SPStorage(app()).getJpushRegId()));

        Store.Member m = server.register("0", 33, "180", "上海", 121.5, 31.2);
        m.regQAFinished = true;
        m.pkDate = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()); // no daily pick, whoever else is registered
        saveAccount(m.id, m.password);
        MiPushMessage message = new MiPushMessage();
        message.setContent("你有一封新信");
        // A MiPushMessage under key_message marks a start from a notification, and home then
        // receives from=notification.
        launch(new Intent().putExtra("key_message", message));
        pass(3000);
        Intent home = nextStarted();
        assertEquals(Activity_Home.class.getName(), home.getComponent().getClassName());
        assertEquals("notification", home.getStringExtra("from"));
    }

    @Test
    public void locationIsMatchedAgainstTheAreaTree() {
        // Latitude 22.54 and longitude 113.93 come with province, city and district names.
        locateAt(22.54, 113.93, "广东省", "深圳市", "南山区");

        launch(new Intent());
        SPStorage sp = new SPStorage(app());
        waitFor("location", () -> "南山区".equals(sp.getAreaName()));
        // Province and city are stored without the 省 and 市 suffixes they were reported with. The
        // area id comes from the matched district.
        assertEquals("广东", sp.getProvinceName());
        assertEquals("深圳", sp.getCityName());
        assertEquals("190203", sp.getAreaId());
        assertEquals("113.93", sp.getLONGITUDE());
    }
}
