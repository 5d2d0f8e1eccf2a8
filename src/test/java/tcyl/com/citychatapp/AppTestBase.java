package tcyl.com.citychatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;
import chatserver.Store;
import tcyl.com.citychatapp.activity.Activity_Home;
import tcyl.com.citychatapp.activity.MainActivity;

/**
 * Runs the app as the program joins it: the server replacement in this JVM, the launcher activity,
 * and each screen the app itself starts, built from the intent it sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ChatServer server;

    @BeforeClass
    public static void startServer() {
        server = ChatServer.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's due work and waits, up to 10 s, for the server's answers to arrive. */
    protected static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the given time pass on the main looper (the welcome screen's delay, for one). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the app to start an activity and returns the intent it sent. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates and shows the activity that the app started next, which must be of the given class. */
    protected static <T extends Activity> T open(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The launcher activity, as Android starts it. */
    protected static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The device's location fix and the place the geocoder reads for it, with the permission granted. */
    protected static void locateAt(double latitude, double longitude, String province, String city, String district) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        shadowOf(AMapLocationClient.getGeocoder(app())).setFromLocation(Collections.singletonList(address));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The member's account as the app keeps it after a login (prefs "qy"). */
    protected static void saveAccount(String id, String pwd) {
        app().getSharedPreferences("qy", Context.MODE_PRIVATE).edit().putString("id", id).putString("pwd", pwd).commit();
    }

    /**
     * A member who has answered the sign-up questions and made today's daily pick, started from the
     * launcher: the auto-login routes to home, which is returned with its first tab shown.
     */
    protected static Activity_Home homeAs(Store.Member member) {
        member.regQAFinished = true;
        member.pkDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        saveAccount(member.id, member.password);
        launch(new Intent());
        pass(3000);
        return open(Activity_Home.class);
    }

    /** A tab's own activity inside home ("fate", "near", "search", "email" or "me"), shown first. */
    protected static Activity tab(Activity_Home home, String tag) {
        home.getTabHost().setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getLocalActivityManager().getActivity(tag);
    }

    /** All texts the activity shows on screen, joined with '|'. */
    protected static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    protected interface Condition {
        boolean holds();
    }
}
