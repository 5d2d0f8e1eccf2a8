/*
 * Edits a member's profile in the editor opened from the Me tab and checks each saved page on the
 * server. Pages are ListViews found by row count in the view tree. Rows are clicked to open their
 * dialogs and each dialog is confirmed, then the page's bottom button saves; the counters and the
 * server's Store.Member show the result. Saving the details completes the profile and finishes the
 * editor with RESULT_OK, which the Me tab reads. A second test checks that pasted text is cut to
 * the nickname and QQ dialogs' limits.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcyl.com.citychatapp.activity.MeTabTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.KvsEntity;
import tcyl.com.citychatapp.view.ModifyNicknameDialog;
import tcyl.com.citychatapp.view.ModifyQQDialog;

/** The profile editor: basic info, hobby and character tags, details; counters; shown again. */
@Config(qualifiers = "h1200dp")
public class NewMyInfoTest extends AppTestBase {

    /** A page's list, told by its rows: basic 8, tags 2, details 12. */
    static ListView page(View v, int rows) {
        // Searches depth-first and returns the first ListView whose adapter has exactly rows
        // items, or null if none is found. Two pages with equal row counts could not be told
        // apart.
        if (v instanceof ListView && ((ListView) v).getAdapter().getCount() == rows) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView r = page(((ViewGroup) v).getChildAt(i), rows);
            if (r != null) return r;
        }
        return null;
    }

    static ListView page(Activity editor, int rows) {
        // Starting at the decor view finds a page's list whichever fragment holds it.
        return page(editor.getWindow().getDecorView(), rows);
    }

    /**
     * getChildAt reaches only rows that have been laid out. The class runs at h1200dp height so
     * all twelve detail rows exist.
     */
    static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.item_base_myinfo_content)).getText().toString();
    }

    static void ok(int id) {
        // Clicks in the most recent dialog, so it must follow the click that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String counters(Activity editor) {
        // Basic and detail counters joined by a space, e.g. "8/8 0/12".
        return text(editor, R.id.tab_num_1) + " " + text(editor, R.id.tab_num_3);
    }

    static Activity_NewMyInfo openEditor(Activity me) {
        me.findViewById(R.id.tabme_data).performClick();
        return open(Activity_NewMyInfo.class);
    }

    @Test
    public void savesEachPageOnTheServerAndShowsItAgain() {
        Store.Member m = server.register("1", 25, "160", "广东", 113.3, 23.1);
        Activity me = tab(homeAs(m), "me");
        Activity_NewMyInfo editor = openEditor(me);
        // A new member starts at 6 of 8 basic rows, 2 of 2 tag rows and 0 of 12 details.
        assertTrue(texts(editor).startsWith("详细资料|基本资料|6/8|个性爱好|2/2|详细信息|0/12|"));

        // Basic page: an empty nickname is refused, then each row through its dialog.
        ListView basic = page(editor, 8);
        basic.getChildAt(0).performClick();
        // The nickname dialog opens empty, so this confirm is refused with a toast. The dialog
        // stays open for the setText below.
        ok(R.id.btn_ok);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_dialog_content)).setText("小芳");
        ok(R.id.btn_ok);
        // Rows 1, 4, 5, 6 and 7 are confirmed with their preset values; row 4 opens the area
        // dialog, which has its own sure button.
        for (int i : new int[]{1, 4, 5, 6, 7}) {
            basic.getChildAt(i).performClick();
            ok(i == 4 ? R.id.new_area_dialog_btn_sure : R.id.btn_ok);
        }
        // The birthday is whatever the dialog preset, so it is read back instead of fixed in the
        // test.
        String birthday = row(basic, 1);
        ((View) basic.getParent()).findViewById(R.id.myinfo_framgent_bot).performClick();
        // Saving the basic page fills it to 8/8 while details stay 0/12.
        waitFor("basic info saved", () -> "8/8 0/12".equals(counters(editor)));
        Store.Member s = server.member(m.id);
        assertEquals(Arrays.asList("小芳", birthday, "广东广州荔湾区", "165", "90", "2"),
                Arrays.asList(s.nickName, s.birthday, s.province + s.city + s.area, s.userHeight, s.userWeight, s.blood));

        // Character and hobby tags.
        editor.findViewById(R.id.rl_tab_big_lable_2).performClick();
        ListView tags = page(editor, 2);
        ((GridView) tags.getChildAt(0).findViewById(R.id.mylove_framgent_gv)).getChildAt(1).performClick();
        ((GridView) tags.getChildAt(1).findViewById(R.id.mylove_framgent_gv)).getChildAt(3).performClick();
        ((View) tags.getParent()).findViewById(R.id.mylove_framgent_bot).performClick();
        // hobbies turning non-empty marks the end of the tags save.
        waitFor("tags saved", () -> !s.hobbies.isEmpty());
        assertEquals(Arrays.asList(Arrays.asList("22"), Arrays.asList("4")), Arrays.asList(s.characters, s.hobbies));

        // Details: all twelve complete the profile, which closes the editor.
        ListView details = page(editor, 12);
        for (int i = 0; i < 12; i++) {
            details.getChildAt(i).performClick();
            // Row 0 opens the area dialog for the native place; the other eleven rows confirm with
            // btn_ok.
            ok(i == 0 ? R.id.new_area_dialog_btn_sure : R.id.btn_ok);
        }
        String education = row(details, 1);
        ((View) details.getParent()).findViewById(R.id.myinfo_framgent_bot).performClick();
        waitFor("editor closed", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // 喜欢的异性 from the women's list, as she is a woman.
        assertEquals(Arrays.asList("1", "101", "3", "10", "2"),
                Arrays.asList(s.nativeProvince, s.nativeCity, s.educationId, s.typeOfLikeId, s.willHaveBabyId));
        // The editor's result is handed to the Me tab as if it had returned, and completeness then
        // reads 100%.
        shadowOf(me).receiveResult(new Intent(me, Activity_NewMyInfo.class), Activity.RESULT_OK, new Intent());
        assertEquals("资料\n100%", text(me, R.id.tabme_data));

        // Reopened, then after a restart: the saved values and full counters.
        Activity_NewMyInfo again = openEditor(me);
        assertEquals(education, row(page(again, 12), 1));
        again.findViewById(R.id.rl_tab_big_lable_1).performClick();
        pass(0);
        ListView shown = page(again, 8);
        // Row 3 shows 巨蟹座 for the preset birthday.
        assertEquals(Arrays.asList("小芳", birthday, "巨蟹座"), Arrays.asList(row(shown, 0), row(shown, 1), row(shown, 3)));
        locateAt(30.26, 120.13, "浙江省", "杭州市", "西湖区"); // the place sent at login keeps her 居住地
        Activity_NewMyInfo restarted = openEditor(tab(homeAs(m), "me"));
        // The residence saved before is unchanged after a login from Hangzhou.
        assertEquals("广东广州荔湾区", s.province + s.city + s.area);
        assertEquals("8/8 12/12", counters(restarted));
        GridView hobbies = (GridView) page(restarted, 2).getChildAt(1).findViewById(R.id.mylove_framgent_gv);
        // Hobby item 3, clicked earlier, is still checked after the restart.
        assertTrue(((KvsEntity) hobbies.getAdapter().getItem(3)).checked);

        // A stored detail can be changed: the new 学历 is sent, not the stored one.
        ListView changed = page(restarted, 12);
        changed.getChildAt(1).performClick();
        // num_down_1 steps the education picker once, and the save sends id 4 instead of the
        // stored 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.num_down_1).performClick();
        ok(R.id.btn_ok);
        ((View) changed.getParent()).findViewById(R.id.myinfo_framgent_bot).performClick();
        waitFor("education changed", restarted::isFinishing);
        assertEquals("4", s.educationId);
    }

    @Test
    public void aPasteIsCutToTheLimitOfTheNicknameAndQqDialogs() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // QQ dialog with a limit of 11 and a callback that does nothing.
        ModifyQQDialog qq = new ModifyQQDialog(screen, 11, s -> { });
        qq.show();
        EditText input = (EditText) qq.findViewById(R.id.et_input_dialog_content);
        // The two inserts total 14 characters, so the text keeps the first 11 and the counter
        // reads 11/11.
        input.getText().insert(0, "1234");
        input.getText().insert(4, "5678901234");
        assertEquals("12345678901 11/11", input.getText() + " " + ((TextView) qq.findViewById(R.id.size)).getText());

        ModifyNicknameDialog nick = new ModifyNicknameDialog(screen, s -> { });
        nick.show();
        EditText name = (EditText) nick.findViewById(R.id.et_input_dialog_content);
        // Nine characters set at once keep only the first seven.
        name.setText("一二三四五六七八九");
        assertEquals("一二三四五六七", name.getText().toString());
    }
}
