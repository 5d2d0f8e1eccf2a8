/*
 * Drives the partner-condition screen from the Me tab against the test server. Each field is
 * filled through its dialog, the form is saved, and the test checks the toast, the ids the server
 * stored, the local SPStorage copy and the screen when reopened. A second save switches education
 * back to 不限 and checks that only that field changes to "0".
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.SPStorage;

/** The partner condition, kept on the server; "不限" kept as "0", the code's "not set". */
public class AboutAddFriendTest extends AppTestBase {

    /**
     * Clicks a row and returns the most recently shown dialog. This assumes the click shows its
     * dialog synchronously.
     */
    static Dialog choose(Activity screen, int row) {
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savesTheConditionAndShowsItAgain() {
        Store.Member m = server.register("0", 30, "178", "广东", 113.3, 23.1);
        Activity me = tab(homeAs(m), "me");
        me.findViewById(R.id.new_me_add_friend).performClick();
        Activity_AboutAddFriend screen = open(Activity_AboutAddFriend.class);
        // Saving before a place is chosen is refused with a toast.
        screen.findViewById(R.id.add_friend_save).performClick();
        assertEquals("所在地未选择", ShadowToast.getTextOfLatestToast());

        Dialog place = choose(screen, R.id.add_friend_place);
        ((ListView) place.findViewById(R.id.tv_dialog_wheelview)).setSelection(1);
        // Confirms list row 1, which the screen shows as 北京 and the server stores as province id
        // "1".
        place.findViewById(R.id.btn_ok).performClick();
        Dialog age = choose(screen, R.id.add_friend_age);
        ((ListView) age.findViewById(R.id.tv_dialog_left_age)).setSelection(13);
        ((ListView) age.findViewById(R.id.tv_dialog_right_age)).setSelection(3);
        // Left row 13 and right row 3 are expected to produce ages 20 and 30.
        age.findViewById(R.id.tv_dialog_sure).performClick();
        // Height, education and income are confirmed on their defaults: 不限 is stored as "0", 本科 as
        // "3", and 5000-10000元 as "5".
        choose(screen, R.id.add_friend_height).findViewById(R.id.tv_dialog_sure).performClick();
        choose(screen, R.id.add_friend_collage).findViewById(R.id.btn_ok).performClick();
        choose(screen, R.id.add_friend_moneny).findViewById(R.id.btn_ok).performClick();
        // Before saving the age reads 20-30. The screen reopened later shows it as 20-30岁.
        assertEquals("征友条件|居住地|北京|年龄|20-30|身高|不限|学历|本科|月收入|5000-10000元|保存|", texts(screen));
        screen.findViewById(R.id.add_friend_save).performClick();
        // The screen finishes only after the save request completes, so waiting for isFinishing
        // waits for the server's answer.
        waitFor("saved", screen::isFinishing);
        assertEquals("保存征友条件成功", ShadowToast.getTextOfLatestToast());
        Store.Member s = server.member(m.id);
        assertEquals(Arrays.asList("1", "20", "30", "0", "0", "3", "5"), Arrays.asList(s.taProvinceId, s.taAgeMin, s.taAgeMax,
                s.taHeightMin, s.taHeightMax, s.taLowerEducationId, s.taLowerSalaryId));
        SPStorage sp = new SPStorage(app());
        // The local copy holds age minimum "20" and both height bounds "0".
        assertEquals(Arrays.asList("20", "0", "0"), Arrays.asList(sp.getTaAgeMin(), sp.getTaHeightMin(), sp.getTaHeightMax()));

        me.findViewById(R.id.new_me_add_friend).performClick();
        Activity_AboutAddFriend again = open(Activity_AboutAddFriend.class);
        assertEquals("征友条件|居住地|北京|年龄|20-30岁|身高|不限|学历|本科|月收入|5000-10000元|保存|", texts(again));

        // 学历 back to 不限: the whole condition is kept, 不限 as "0".
        choose(again, R.id.add_friend_height).findViewById(R.id.tv_dialog_sure).performClick();
        Dialog education = choose(again, R.id.add_friend_collage);
        // Each up press calls previous, so three presses step from 本科 back to 不限.
        for (int i = 0; i < 3; i++) education.findViewById(R.id.num_up_1).performClick();
        education.findViewById(R.id.btn_ok).performClick();
        again.findViewById(R.id.add_friend_save).performClick();
        waitFor("saved again", again::isFinishing);
        // Age and income keep their saved values while education becomes "0".
        assertEquals(Arrays.asList("20", "0", "5"), Arrays.asList(s.taAgeMin, s.taLowerEducationId, s.taLowerSalaryId));
    }
}
