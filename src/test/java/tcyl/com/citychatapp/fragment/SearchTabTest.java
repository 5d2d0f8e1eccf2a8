/*
 * Drives the search tab. Members are registered with age, height, province and coordinates, the
 * home is opened on the "search" tab, and listed nicknames are compared as sets, so row order is
 * not checked. The condition screen is opened from the tab's title bar, its area, age and height
 * dialogs are set through their views, and search() hands the saved result back to the tab before
 * the new list is read. Adapter position 0 is a header row, so member rows start at position 1.
 */
package tcyl.com.citychatapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_FriendCondition;
import tcyl.com.citychatapp.activity.Activity_UserFiles;

/** Search: results by the saved condition, the condition screen changes it, greet, open a profile. */
public class SearchTabTest extends AppTestBase {

    @Test
    public void searchByConditionChangedOnTheConditionScreen() {
        Store.Member me = server.register("0", 30, "175", "贵州", 106.6, 26.6);
        Store.Member fits = server.register("1", 28, "160", "贵州", 106.7, 26.5);
        server.register("1", 40, "165", "贵州", 106.7, 26.5); // too old for the default 27-37
        server.register("1", 29, "185", "贵州", 106.7, 26.5); // taller than the default 150-180
        // yn meets the default age and height yet is not in the first result, which shows the
        // default condition also limits the province to 贵州.
        Store.Member yn = server.register("1", 28, "160", "云南", 102.7, 25.0);
        server.register("1", 35, "170", "云南", 102.7, 25.0);
        Store.Member tall = server.register("1", 26, "190", "云南", 102.7, 25.0);
        Activity tab = tab(homeAs(me), "search");
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.tabsearch_xrv);
        // More than one child means the header and at least one result row are laid out.
        waitFor("the results", () -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(set(fits.nickName), names(list));

        // Condition: 云南, age picked the wrong way round (30 then 25, kept as 25-30), any height.
        Activity_FriendCondition condition = condition(tab);
        condition.findViewById(R.id.friend_rl_top).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 8; i++) {
            area.findViewById(R.id.num_down_1).performClick(); // from 湖北 in the middle down to 云南
        }
        area.findViewById(R.id.btn_ok).performClick();
        condition.findViewById(R.id.friend_rl_mid).performClick();
        // The wheels start at 18, so left 30 selects row 30 - 18 + 1 = 13 and right 25 selects row
        // 8. The screen shows the pair swapped, as 25-30.
        pick(ShadowDialog.getLatestDialog(), 18, 30, 25);
        assertEquals("25-30 岁", text(condition.getWindow().getDecorView(), R.id.friend_live_age));
        search(tab, condition, list);
        // Age 25-30 in 云南 keeps yn (28) and tall (26, 190 cm, so height is not limited here), and
        // drops the 35-year-old.
        assertEquals(set(yn.nickName, tall.nickName), names(list));

        // Back on the condition screen only the height changes; province and age are kept.
        condition = condition(tab);
        // The reopened screen must show the province saved in the previous round.
        assertEquals("云南", text(condition.getWindow().getDecorView(), R.id.friend_live_place));
        condition.findViewById(R.id.friend_rl_bot).performClick();
        // The wheels start at 150, so rows 1 and 31 give 150-180. Tall at 190 drops out, and the
        // kept age 25-30 still excludes the 35-year-old.
        pick(ShadowDialog.getLatestDialog(), 150, 150, 180);
        search(tab, condition, list);
        assertEquals(set(yn.nickName), names(list));

        // Row 1 is yn, the only result. The newest greeting on the server must be from me, to yn,
        // with source "SEARCH".
        row(list, 1).findViewById(R.id.item_search_hello).performClick();
        waitFor("greeting", () -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        Store.Greeting g = server.greetings().get(server.greetings().size() - 1);
        assertEquals(Arrays.asList(me.id, yn.id, "SEARCH"), Arrays.asList(g.from, g.to, g.source));

        // The profile intent is tagged from "search", and building it must load yn's nickname.
        row(list, 1).performClick();
        Intent profile = nextStarted();
        assertEquals("search", profile.getStringExtra("from"));
        Activity files = Robolectric.buildActivity(Activity_UserFiles.class, profile).setup().get();
        waitFor("profile", () -> yn.nickName.equals(text(files.getWindow().getDecorView(), R.id.user_info_nick)));
    }

    @Test
    public void moreAddsOnlyTheMembersNotListedYet() {
        Store.Member me = server.register("0", 50, "175", "西藏", 91.1, 29.6);
        Store.Member first = server.register("1", 48, "165", "西藏", 91.1, 29.6);
        Activity tab = tab(homeAs(me), "search");
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.tabsearch_xrv);
        waitFor("the results", () -> list.getAdapter() != null && list.getChildCount() > 1);

        // More at the last row: the same query adds only the member who came since.
        Store.Member later = server.register("1", 49, "165", "西藏", 91.1, 29.6);
        // With the header and one row, the last visible position 1 equals count - 1, so the list
        // calls onLoadMore as if a scroll had ended there.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // a scroll ends at the last row
        pass(1000);
        // pass(1000) lets the more request run. The wait ends once a second member row exists.
        waitFor("more", () -> list.getAdapter().getItemCount() > 2);
        assertEquals(set(first.nickName, later.nickName), names(list));
        // Three items are the header and two members, so the more query did not list first a
        // second time.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    private static Activity_FriendCondition condition(Activity tab) {
        // The title bar's button starts the condition screen. The returned activity is the one the
        // later steps set and save.
        tab.findViewById(R.id.public_title_nearby).performClick();
        return open(Activity_FriendCondition.class);
    }

    /** Saves the condition, hands its result to the tab as Android would, and waits for the new results. */
    private static void search(Activity tab, Activity_FriendCondition condition, RecyclerView list) {
        // The intent is taken before save because it is the request the tab started. receiveResult
        // matches it to the tab's request code.
        Intent request = condition.getIntent();
        condition.findViewById(R.id.friend_save).performClick();
        shadowOf(tab).receiveResult(request, Activity.RESULT_OK, shadowOf(condition).getResultIntent());
        // Waits for at least one member row. pass(100) then lets rows bind before names reads
        // them.
        waitFor("new results", () -> list.getAdapter().getItemCount() > 1);
        pass(100);
    }

    /** Turns the two wheels (rows "不限", then the numbers from the first one) and confirms. */
    private static void pick(Dialog dialog, int first, int left, int right) {
        ((WheelView<?>) dialog.findViewById(R.id.tv_dialog_left_age)).setSelection(left - first + 1);
        ((WheelView<?>) dialog.findViewById(R.id.tv_dialog_right_age)).setSelection(right - first + 1);
        // Confirming writes both wheel values to the condition screen; for example, 25 and 30 show
        // as "25-30 岁".
        dialog.findViewById(R.id.tv_dialog_sure).performClick();
    }

    private static Set<String> names(RecyclerView list) {
        Set<String> r = new HashSet<>();
        // Starts at 1 to skip the header row, and reads every member row by scrolling to it.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            r.add(text(row(list, i), R.id.item_search_nick));
        }
        return r;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * Scrolls first because only laid-out holders are returned. A row still missing after
     * pass(100) throws NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
