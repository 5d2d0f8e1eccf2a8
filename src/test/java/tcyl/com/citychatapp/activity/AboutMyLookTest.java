/*
 * Tests the visitor list opened from the Me tab. Visits are recorded by posting to the
 * profile-detail endpoint with another member's token. The list is then checked for newest-first
 * order, the hobby line and the greeting button. A second test checks that an adapter row reused
 * for a visitor without an avatar drops the old picture.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;

/** The visitors: members who opened this member's profile, newest first. */
public class AboutMyLookTest extends AppTestBase {

    /** Another member's phone opens the profile (/user/userDetail, which records the visit). */
    static void opensProfile(Store.Member viewer, Store.Member viewed) throws Exception {
        // A form-encoded POST whose token header identifies the viewer and whose body names the
        // member being viewed.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.chatservice.example/user/userDetail").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", viewer.token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("id=" + viewed.id).getBytes(StandardCharsets.UTF_8));
        }
        // Requires HTTP 200, then closes the response body so the request is fully consumed.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static String nick(ListView list, int row) {
        // getChildAt counts visible rows, so the row number matches the list position only while
        // the list is scrolled to the top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.search_list_item_user_nickname)).getText().toString();
    }

    @Test
    public void listsTheVisitorsNewestFirst() throws Exception {
        Store.Member m = server.register("1", 26, "163", "广东", 113.3, 23.1);
        Store.Member first = server.register("0", 30, "180", "广东", 113.2, 23.0);
        Store.Member second = server.register("0", 33, "172", "北京", 116.4, 39.9);
        // Hobby "4" gives the first visitor a hobby line, which is checked below.
        first.hobbies.add("4");
        opensProfile(first, m);
        opensProfile(second, m);
        tab(homeAs(m), "me").findViewById(R.id.new_me_my_look).performClick();
        Activity_AboutMyLook visitors = open(Activity_AboutMyLook.class);
        ListView list = (ListView) visitors.findViewById(R.id.about_my_fouce_lv);
        // The list loads asynchronously, so the test waits until both rows are built.
        waitFor("visitors", () -> list.getChildCount() == 2);
        // second visited last, so it comes first.
        assertEquals(second.nickName, nick(list, 0));
        assertEquals(first.nickName, nick(list, 1));

        // His hobby line shows; 打招呼 greets him from this list, then is off.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.search_list_item_user_hobby).getVisibility());
        View hello = list.getChildAt(1).findViewById(R.id.search_list_item_user_hello);
        assertTrue(hello.isEnabled());
        hello.performClick();
        // The button turns off only after the greeting request completes, so the wait covers the
        // server round trip.
        waitFor("greeted", () -> !list.getChildAt(1).findViewById(R.id.search_list_item_user_hello).isEnabled());
        Store.Greeting g = server.greetings().get(server.greetings().size() - 1);
        // The newest greeting must go from m to the first visitor, with source "FK".
        assertEquals(Arrays.asList(m.id, first.id, "FK"), Arrays.asList(g.from, g.to, g.source));
    }

    @Test
    public void aRowReusedForAVisitorWithoutAvatarDropsThePreviousOne() throws Exception {
        Store.Member m = server.register("0", 31, "178", "广东", 113.3, 23.1);
        Store.Member bare = server.register("1", 25, "160", "广东", 113.2, 23.0);
        Store.Member pictured = server.register("1", 27, "165", "广东", 113.2, 23.0);
        // A file URI to a 40×30 image, giving this visitor a loadable avatar.
        pictured.avatar = Uri.fromFile(MeTabTest.picture(40, 30)).toString();
        opensProfile(bare, m);
        opensProfile(pictured, m);
        tab(homeAs(m), "me").findViewById(R.id.new_me_my_look).performClick();
        ListView list = (ListView) open(Activity_AboutMyLook.class).findViewById(R.id.about_my_fouce_lv);
        // Waits until the newest visitor, in row 0, shows a decoded bitmap.
        waitFor("her avatar", () -> list.getChildCount() == 2 && avatarShown(list.getChildAt(0)));
        // Requests position 1 (the visitor without an avatar) while passing row 0's view as
        // convertView, which is what ListView does when it recycles a row.
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertFalse(avatarShown(reused));
    }

    static boolean avatarShown(View row) {
        // An avatar counts as shown only when the ImageView holds a BitmapDrawable, so any
        // placeholder of another drawable type reads as none.
        return ((ImageView) row.findViewById(R.id.search_list_item_user_headphoto)).getDrawable() instanceof BitmapDrawable;
    }
}
