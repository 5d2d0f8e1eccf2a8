package tcyl.com.citychatapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.activity.Activity_Home;
import tcyl.com.citychatapp.activity.Activity_UserFiles;
import tcyl.com.citychatapp.activity.PayHomeActivity;
import tcyl.com.citychatapp.entity.FateLoveEntity;
import tcyl.com.citychatapp.utils.SPStorage;

/** The fate grid: members from /yuanfen/getYuanfen, refresh and more, greet, a profile, the three-day offer. */
public class FateTabTest extends AppTestBase {

    @Test
    public void gridGreetsOpensAProfileAndTheOfferEndsUnpaid() {
        Store.Member me = server.register("0", 30, "175", "西藏", 91.10, 29.60);
        Store.Member a = server.register("1", 27, "160", "西藏", 91.12, 29.62);
        Store.Member b = server.register("1", 28, "165", "西藏", 91.14, 29.64);
        for (int i = 0; i < 10; i++) server.register("1", 25 + i, "160", "青海", 101.7, 36.6); // a grid that scrolls
        me.mianmi = true;
        Activity_Home home = homeAs(me);
        Activity fate = tab(home, "fate");
        XRecyclerView grid = (XRecyclerView) fate.findViewById(R.id.tablove_xrv);
        waitFor("the grid", () -> grid.getAdapter() != null && grid.getChildCount() > 2);
        int shown = grid.getAdapter().getItemCount() - 1;
        assertTrue(shown >= 2);

        // Greeting the first tile (one of the two of the member's province) reaches the server.
        tile(grid, 1).findViewById(R.id.item_tablove_lable_iv_top_left).performClick();
        waitFor("greeting", () -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        Store.Greeting g = server.greetings().get(server.greetings().size() - 1);
        assertEquals(Arrays.asList(me.id, "YF"), Arrays.asList(g.from, g.source));
        assertTrue(Arrays.asList(a.id, b.id).contains(g.to));
        assertEquals(R.drawable.yf_say_hello_focused_icon, shadowOf(tile(grid, 1).findViewById(R.id.item_tablove_lable_iv_top_left).getBackground()).getCreatedFromResId());

        // Pulling down from the top gives a fresh list of the same size; more appends another.
        pull(grid);
        pass(500);
        waitFor("refresh", () -> grid.getAdapter().getItemCount() - 1 == shown);
        grid.scrollToPosition(shown - 2);
        pass(100);
        grid.smoothScrollToPosition(shown);
        pass(1000);
        waitFor("more", () -> grid.getAdapter().getItemCount() - 1 == 2 * shown);
        // A change of place loads the grid afresh.
        fate.sendBroadcast(new Intent("place_change_tips"));
        waitFor("place change", () -> grid.getAdapter().getItemCount() - 1 == shown);

        // A tile opens that member's profile.
        tile(grid, 2).performClick();
        Intent profile = nextStarted();
        @SuppressWarnings("unchecked")
        String id = ((ArrayList<FateLoveEntity>) profile.getSerializableExtra("other")).get(1).getId();
        assertEquals(1, profile.getIntExtra("position", -1));
        Activity files = Robolectric.buildActivity(Activity_UserFiles.class, profile).setup().get();
        waitFor("profile", () -> ("用户" + id).equals(text(files, R.id.user_info_nick)));
        // With the three days on offer (a trial) the profile shows the contact line.
        files.findViewById(R.id.user_bot_email_num).performClick();
        waitFor("contact", () -> text(files, R.id.user_bot_email_num).startsWith("手机号码："));

        // The server offered three days: back on the tab the offer shows; it ends unpaid in the month page.
        assertTrue(new SPStorage(app()).getThreeDays());
        tab(home, "near");
        tab(home, "fate");
        // The near tab's loading dialog may show after the offer, so the offer is looked for by its button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.three_day_dialog_subit) != null) {
                dialog.findViewById(R.id.three_day_dialog_subit).performClick();
            }
        }
        Intent page = nextStarted();
        assertEquals(PayHomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("写信包月", page.getStringExtra("extra_title"));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(new SPStorage(app()).getThreeDays());
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pull(RecyclerView list) {
        list.scrollToPosition(0);
        pass(100);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100, 10 + 40 * Math.min(i, 10), 0));
        }
    }

    private static View tile(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        pass(100);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
