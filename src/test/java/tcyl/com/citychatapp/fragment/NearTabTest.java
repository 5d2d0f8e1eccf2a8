/*
 * Drives the nearby tab against the test base's server. Members are registered at set coordinates,
 * the signed-in member's home is opened on the "near" tab, and the checks read the tab's list rows
 * and the greetings the server stored. Rows are fetched by adapter position, which is one above
 * the app's index because position 0 is the list's header row. Each fetch scrolls to the row and
 * lets the main looper run before reading its view holder. Toasts are read through ShadowToast, so
 * a step that expects a new toast either resets it or waits for its text.
 */
package tcyl.com.citychatapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_UserFiles;
import tcyl.com.citychatapp.utils.BaseStorage;

/** Nearby: members in order of distance, greet one, greet all shown, open a profile. */
public class NearTabTest extends AppTestBase {

    @Test
    public void nearestFirstGreetOneGreetAllAndOpenAProfile() {
        Store.Member me = server.register("0", 31, "178", "宁夏", 106.00, 38.00);
        // Members are registered as far, near, mid, so a correct nearest-first list cannot come
        // from registration order.
        Store.Member far = server.register("1", 29, "166", "宁夏", 106.00, 38.20);
        Store.Member near = server.register("1", 27, "161", "宁夏", 106.00, 38.01);
        Store.Member mid = server.register("1", 28, "163", "宁夏", 106.00, 38.05);
        Activity tab = tab(homeAs(me), "near");
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.tabnear_xrv);
        // More than one child means the header and at least one member row are laid out.
        waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() > 1);
        Store.Member[] order = {near, mid, far};
        // All members share a longitude and differ only in latitude, so each distance is a
        // latitude step: 0.01° at about 111.2 km per degree shows as 1.112km, 0.05° as 5.56km and
        // 0.20° as 22.239km.
        String[] km = {"1.112km", "5.56km", "22.239km"};
        // Index i of the expected arrays is adapter position i + 1, and rows must run from the
        // smallest distance to the largest.
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i].nickName, text(row(list, i + 1), R.id.item_tabnear_nick));
            assertEquals(km[i], text(row(list, i + 1), R.id.item_tabnear_speed));
        }

        // Row 1 is near, so after this tap the server must hold exactly one greeting from me, to
        // near.
        row(list, 1).findViewById(R.id.item_tabnear_hello).performClick();
        waitFor("greeting", () -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, greetedBy(me).size());
        assertTrue(greetedBy(me).contains(near.id));

        // Greet all shown: the others are greeted on the server; taps (20 a tap) until none is left say so.
        tab.findViewById(R.id.tabnear_group_hello).performClick();
        waitFor("group greeting", () -> "群打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(greetedBy(me).contains(mid.id) && greetedBy(me).contains(far.id));
        // At most three more taps. Each tap resets the toast first, so waitFor sees this tap's
        // toast rather than an older one.
        for (int tap = 0; tap < 3 && !"没有更多招呼打了".equals(ShadowToast.getTextOfLatestToast()); tap++) {
            ShadowToast.reset();
            tab.findViewById(R.id.tabnear_group_hello).performClick();
            waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("没有更多招呼打了", ShadowToast.getTextOfLatestToast());
        // greetedBy returns a set of recipients, so this means every listed member (item count
        // minus the header) was greeted, and nobody else.
        assertEquals(list.getAdapter().getItemCount() - 1, greetedBy(me).size());
        assertTrue(greetedBy(me).contains(mid.id) && greetedBy(me).contains(far.id));
        // Far's hello button must show the pressed drawable, the mark left on a member the group
        // action greeted.
        assertEquals(R.drawable.list_item_user_btn_bg_press,
                shadowOf(row(list, 3).findViewById(R.id.item_tabnear_hello).getBackground()).getCreatedFromResId());

        // Tapping mid's row starts the profile screen. The tab tags the intent with from "near",
        // and building that intent's activity must load mid's nickname.
        row(list, 2).performClick();
        Intent profile = nextStarted();
        assertEquals("near", profile.getStringExtra("from"));
        Activity files = Robolectric.buildActivity(Activity_UserFiles.class, profile).setup().get();
        waitFor("profile", () -> mid.nickName.equals(text(files.getWindow().getDecorView(), R.id.user_info_nick)));
    }

    @Test
    public void keptGroupGreetingsStayMarkedWhenTheFirstKeptIdIsGone() {
        Store.Member me = server.register("0", 40, "170", "新疆", 80.00, 40.00);
        Store.Member greeted = server.register("1", 38, "160", "新疆", 80.00, 40.01);
        // The stored list of group-greeted ids starts with an id that no registered member has, so
        // the listed member's id in second place must still be found.
        new BaseStorage(app()).setGroupSaiedIds("gone-member," + greeted.id);
        Activity tab = tab(homeAs(me), "near");
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.tabnear_xrv);
        waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(greeted.nickName, text(row(list, 1), R.id.item_tabnear_nick));
        // The row is marked from the stored ids alone, without any tap in this run.
        assertEquals(R.drawable.list_item_user_btn_bg_press,
                shadowOf(row(list, 1).findViewById(R.id.item_tabnear_hello).getBackground()).getCreatedFromResId());
    }

    /**
     * findViewHolderForAdapterPosition only returns laid-out holders, so the method scrolls first
     * and pass(100) lets layout run. A row still not laid out ends the test with a
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Collects the recipients of every greeting m sent. Each greeting must carry source "FJ", so a
     * greeting sent with any other source fails the test here instead of being counted.
     */
    private static Set<String> greetedBy(Store.Member m) {
        Set<String> r = new HashSet<>();
        for (Store.Greeting g : server.greetings()) {
            if (g.from.equals(m.id)) {
                assertEquals("FJ", g.source);
                r.add(g.to);
            }
        }
        return r;
    }
}
