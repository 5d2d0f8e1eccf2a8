/*
 * Exercises the home screen for a signed-in member: its five tabs, the unread-mail banner fed by
 * the background service, the bottom question bar, and the exit dialog that the back key raises.
 * The first test seeds one message from another member and creates by hand the service Home asked
 * to start. It then follows the banner into the mail tab and walks every tab. The second test
 * rebuilds several tab activities through a configuration change and checks that each ends with
 * one fragment.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import chatserver.Store;
import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.service.AppService;

/** Home: tabs, the inbox count read by the background service, the bottom question, the exit dialog. */
public class HomeTest extends AppTestBase {

    @Test
    public void tabsCountMailQuestionAndExit() {
        Store.Member me = server.register("0", 29, "176", "青海", 101.78, 36.62);
        Store.Member she = server.register("1", 26, "162", "青海", 101.80, 36.60);
        // The only mail for me is one text from she, so the expected unread count is 1.
        server.send(she.id, me.id, "TEXT", "你好");
        APP.unreadMailCount = 0; // a static an earlier test in this JVM may have set
        Activity_Home home = homeAs(me);
        assertEquals(5, home.getTabWidget().getTabCount());
        Activity fate = tab(home, "fate");
        View banner = fate.findViewById(R.id.home_top_tips_rl);
        // Hidden at first: the count stays 0 until the service has run.
        assertEquals(View.GONE, banner.getVisibility());

        // The background service Home started reads the inbox: one unread, shown on the tab's banner,
        // which opens the mail tab.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service but does not run it, so the service is built and
        // created here from the recorded intent; without this the count never arrives.
        Robolectric.buildService(AppService.class, started).create();
        // The count comes from the service's work, not from this thread, so the banner is waited
        // for instead of asserted at once.
        waitFor("unread count", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(1, APP.unreadMailCount);
        assertEquals("你有1条私信", ((TextView) fate.findViewById(R.id.home_top_tips_num)).getText().toString());
        banner.performClick();
        pass(0);
        assertEquals("email", home.getTabHost().getCurrentTabTag());

        // The mail tab hides the question bar, another tab shows it; an answer moves to the next question.
        View question = home.findViewById(R.id.home_bottom_question);
        assertEquals(View.GONE, question.getVisibility());
        tab(home, "near");
        assertEquals(View.VISIBLE, question.getVisibility());
        TextView asked = (TextView) home.findViewById(R.id.home_bottom_question_text);
        String first = asked.getText().toString();
        // Pressing the second answer button must change the question text, which shows that an
        // answer loads the next question.
        home.findViewById(R.id.home_bottom_question_btn2).performClick();
        pass(0);
        assertNotEquals(first, asked.getText().toString());

        // Tags and activity classes are paired by index: tab() for each tag must return an
        // instance of the class at the same position.
        Class<?>[] screens = {Activity_TabFate.class, Activity_TabNear.class, Activity_TabSearch.class, Activity_TabEmail.class, Activity_TabMe.class};
        String[] tags = {"fate", "near", "search", "email", "me"};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(screens[i], tab(home, tags[i]).getClass());
        }

        // Back on a tab: the exit dialog; cancel closes it, confirm goes to the launcher.
        Activity search = tab(home, "search");
        // Back is sent straight to the tab activity's onKeyDown; it shows the exit dialog instead
        // of finishing.
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.exit_dialog_canle).performClick();
        assertFalse(exit.isShowing());
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_sure).performClick();
        // Confirm starts the launcher's home intent, ACTION_MAIN with CATEGORY_HOME, and the tab
        // is not finished, so the app only moves out of sight.
        Intent launcher = nextStarted();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(search.isFinishing());
    }

    @Test
    public void aTabRecreatedAfterAConfigurationChangeShowsOneFragment() {
        homeAs(server.register("1", 27, "163", "青海", 101.77, 36.61));
        // Each tab is built on its own, set up and then recreated as after a rotation; a fragment
        // added again on top of the restored one would make the count 2.
        for (Class<? extends FragmentActivity> screen : Arrays.asList(Activity_TabNear.class, Activity_TabEmail.class, Activity_TabMe.class, Activity_TabLove.class)) {
            FragmentActivity tab = Robolectric.buildActivity(screen).setup().recreate().get();
            assertEquals(screen.getSimpleName(), 1, tab.getSupportFragmentManager().getFragments().size());
        }
    }
}
