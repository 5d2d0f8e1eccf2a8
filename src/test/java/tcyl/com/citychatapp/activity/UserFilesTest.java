/*
 * Covers the profile screens opened for another member: Activity_PersonalInfo from a search list,
 * and Activity_UserFiles from the nearby list, a conversation or the search tab. The tests check
 * the shown details and album paging, and the contact line, which shows a pay offer or real
 * numbers depending on VIP state. They also cover follow and unfollow recorded on the test server,
 * a greeting that steps on to the next member, and what next does when the list ends, comes back
 * empty or fails. Each Activity_UserFiles screen is built by Robolectric from the intent the list
 * last started.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.SearchDataEntity;
import tcyl.com.citychatapp.utils.SPStorage;

/** Another member's profile, opened from the nearby list. */
public class UserFilesTest extends AppTestBase {

    @Test
    public void olderProfileScreenKeepsItsMemberWhenTheNextPageBringsNone() {
        // Both members share province and coordinates, and the one-entry list passed below holds
        // only a's id.
        Store.Member me = server.register("0", 33, "175", "宁夏", 106.2, 38.5);
        Store.Member a = server.register("1", 26, "160", "宁夏", 106.2, 38.5);
        homeAs(me);
        // A condition no member meets: the next page of the search comes back empty.
        new SPStorage(app()).setTaAgeMin("99").setTaAgeMax("99");
        // A one-element list parsed from JSON with only the id set; position 0 points at a.
        ArrayList<SearchDataEntity> list = new Gson().fromJson("[{\"id\":\"" + a.id + "\"}]", new TypeToken<ArrayList<SearchDataEntity>>() { }.getType());
        Activity info = Robolectric.buildActivity(Activity_PersonalInfo.class, new Intent(app(), Activity_PersonalInfo.class)
                .putExtra("from", "search").putExtra("other", list).putExtra("position", 0)).setup().get();
        waitFor("a's profile", () -> a.nickName.equals(text(info, R.id.user_info_nick)));

        // Follow while the next page loads follows the member shown.
        info.findViewById(R.id.user_btn_next).performClick();
        info.findViewById(R.id.user_top_more).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_foucse).performClick();
        waitFor("follow", () -> server.follows().stream().anyMatch(f -> f[0].equals(me.id) && f[1].equals(a.id)));
        waitFor("the empty page", () -> ShadowToast.showedToast("已经是最后一位了"));
        // The empty page did not replace a on screen.
        assertEquals(a.nickName, text(info, R.id.user_info_nick));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void profileDetailsPhotosFollowGreetAndContact() {
        // a lies closer to me than b does; the test expects a at list position 1 and b as the
        // member that greeting steps on to.
        Store.Member me = server.register("0", 32, "178", "甘肃", 103.80, 36.00);
        Store.Member a = server.register("1", 27, "162", "甘肃", 103.80, 36.01);
        Store.Member b = server.register("1", 28, "165", "甘肃", 103.80, 36.02);
        // Hobby ids 1 and 4 must appear in the tag grid by name, in that order.
        a.hobbies.addAll(Arrays.asList("1", "4"));
        a.album.addAll(Arrays.asList(Store.FILES + "a1.jpg", Store.FILES + "a2.jpg"));
        Activity near = tab(homeAs(me), "near");
        Activity files = profile(near, 1);
        waitFor("a's profile", () -> a.nickName.equals(text(files, R.id.user_info_nick)));
        assertEquals("27岁 · 162cm · 甘肃", text(files, R.id.user_info_ziliao));
        assertEquals("征友条件：不限", text(files, R.id.user_info_zy));
        GridView tags = (GridView) files.findViewById(R.id.user_info_hobby);
        assertEquals(Arrays.asList("上网", "摄影"), Arrays.asList(tags.getAdapter().getItem(0), tags.getAdapter().getItem(1)));
        // Two album photos give the counter 1 / 2 on the first page.
        assertEquals("1 / 2", text(files, R.id.user_files_album_num));
        assertEquals(View.VISIBLE, files.findViewById(R.id.user_files_album_rl).getVisibility());

        // A photo opens full screen and pages through the two.
        ViewPager album = (ViewPager) files.findViewById(R.id.user_files_album);
        waitFor("album pages", () -> album.getChildCount() > 0);
        // Clicking the first album page opens Activity_ShowPic, which must page through both
        // photos.
        album.getChildAt(0).performClick();
        Activity_ShowPic show = open(Activity_ShowPic.class);
        ViewPager pics = (ViewPager) show.findViewById(R.id.show_pic_pvp);
        assertEquals(2, pics.getAdapter().getCount());
        pics.setCurrentItem(1);
        assertEquals(1, pics.getCurrentItem());

        // Neither VIP nor trial: the contact line gives the pay offer, and the gate hit is recorded.
        files.findViewById(R.id.user_bot_email_num).performClick();
        // The offer dialog's submit button is shown, while the contact line keeps its placeholder
        // text.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.one_pay_dialog_subit).isShown());
        assertEquals("手机：点击查看", text(files, R.id.user_bot_email_num));
        waitFor("intercept", () -> server.payIntercepts().contains(me.id));

        // Follow, then unfollow, from the more menu.
        for (boolean followed : new boolean[]{true, false}) {
            // Toasts are reset each round so the wait sees this round's success toast. The same
            // menu item toggles, following on the first pass and unfollowing on the second.
            ShadowToast.reset();
            files.findViewById(R.id.user_files_top_more).performClick();
            shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_foucse).performClick();
            waitFor("follow", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(followed, server.follows().stream().anyMatch(f -> f[0].equals(me.id) && f[1].equals(a.id)));
        }
        // Opened from a conversation, by the id alone: the follow names that member too.
        Activity mail = Robolectric.buildActivity(Activity_UserFiles.class, new Intent().putExtra("from", "email").putExtra("other_name", b.id)).setup().get();
        waitFor("b's profile", () -> b.nickName.equals(text(mail, R.id.user_info_nick)));
        mail.findViewById(R.id.user_files_top_more).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_foucse).performClick();
        waitFor("follow from mail", () -> server.follows().stream().anyMatch(f -> f[0].equals(me.id) && f[1].equals(b.id)));

        // Greeting reaches the server and steps on to the next of the list.
        files.findViewById(R.id.user_files_hello).performClick();
        waitFor("next member", () -> b.nickName.equals(text(files, R.id.user_info_nick)));
        // The newest greeting is the last entry in the server's list, and its source must be XQ.
        Store.Greeting g = server.greetings().get(server.greetings().size() - 1);
        assertEquals(Arrays.asList(me.id, a.id, "XQ"), Arrays.asList(g.from, g.to, g.source));

        // A VIP (set on the server as a purchase would, seen at the next login) sees the contact lines, not the offer.
        server.setVipEndTime(me.id, System.currentTimeMillis() + 86400000L);
        // A fresh home screen logs in again, so the app sees the new end time.
        near = tab(homeAs(me), "near");
        Activity vip = profile(near, 1);
        waitFor("a's profile", () -> a.nickName.equals(text(vip, R.id.user_info_nick)));
        vip.findViewById(R.id.user_bot_email_num).performClick();
        vip.findViewById(R.id.user_bot_qq_num).performClick();
        // Both contact lines now show numbers instead of the offer.
        waitFor("contact", () -> text(vip, R.id.user_bot_email_num).startsWith("手机号码："));
        assertTrue(text(vip, R.id.user_bot_qq_num).startsWith("QQ   号码："));

        // Next past the end of the nearby list stays on the last one and says so.
        RecyclerView list = (RecyclerView) near.findViewById(R.id.tabnear_xrv);
        // getItemCount() - 1 is the adapter position of the list's last row.
        Activity last = profile(near, list.getAdapter().getItemCount() - 1);
        waitFor("profile", () -> !text(last, R.id.user_info_nick).isEmpty());
        last.findViewById(R.id.user_files_next).performClick();
        assertEquals("已经是最后一位了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextFromTheSearchListWithNoMoreOrAFailedRequestStaysOnTheMember() {
        Store.Member me = server.register("0", 30, "175", "吉林", 125.30, 43.90);
        Store.Member a = server.register("1", 28, "160", "吉林", 125.31, 43.91);
        // me's wanted province and age range of 25 to 30 include a, aged 28, in the first search;
        // raising a's age to 45 later leaves the next search with nobody.
        me.taProvinceId = "7";
        me.taProName = "吉林";
        me.taAgeMin = "25";
        me.taAgeMax = "30";
        RecyclerView list = (RecyclerView) tab(homeAs(me), "search").findViewById(R.id.tabsearch_xrv);
        waitFor("the results", () -> list.getAdapter() != null && list.getChildCount() > 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The profile is built from the intent the search tab's click just started.
        Activity files = Robolectric.buildActivity(Activity_UserFiles.class, nextStarted()).setup().get();
        waitFor("a's profile", () -> a.nickName.equals(text(files, R.id.user_info_nick)));

        // The next search finds no one more (a's age changed meanwhile).
        a.age = "45";
        files.findViewById(R.id.user_files_next).performClick();
        waitFor("the end", () -> "已经是最后一位了".equals(ShadowToast.getTextOfLatestToast()));

        // The next search fails (the session expired); following afterwards follows a.
        SPStorage sp = new SPStorage(app());
        String token = sp.getTOKEN();
        sp.setTOKEN("expired");
        files.findViewById(R.id.user_files_next).performClick();
        waitFor("failure", () -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        sp.setTOKEN(token);
        files.findViewById(R.id.user_files_top_more).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_foucse).performClick();
        waitFor("follow", () -> server.follows().stream().anyMatch(f -> f[0].equals(me.id) && f[1].equals(a.id)));
        // Neither the empty nor the failed next changed the member shown.
        assertEquals(a.nickName, text(files, R.id.user_info_nick));
    }

    /** Taps a row of the nearby list and shows the profile it opens. */
    private static Activity profile(Activity near, int position) {
        // Scrolls the row into view and lets layout run for 100 ms, because
        // findViewHolderForAdapterPosition returns null for rows not laid out; the screen returned
        // is built from the intent the click started.
        RecyclerView list = (RecyclerView) near.findViewById(R.id.tabnear_xrv);
        waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() > 1);
        list.scrollToPosition(position);
        pass(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(Activity_UserFiles.class, nextStarted()).setup().get();
    }

    /**
     * Returns the view's text at the time of the call, so the waits that use it read it afresh on
     * every poll.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
