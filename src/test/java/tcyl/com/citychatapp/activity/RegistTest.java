/*
 * Every test starts from the registration helper. It fixes a Hangzhou location, launches the app
 * with an empty intent, picks female and age 27 in the age dialog, and returns the question
 * screen. One test checks that exactly one member was created with the located place and that its
 * id, password, token and nick name were kept on the device. The other answers the five questions
 * by always taking the second answer. It then compares the chosen ids with the member's saved
 * profile fields.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.entity.ChatMainAnswerEntity;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.AgePickerDialog;
import tcyl.com.citychatapp.view.MyNumberPicker;

/** Registration on a first run, and the five sign-up questions that follow it. */
public class RegistTest extends AppTestBase {

    /** First run in Hangzhou: the registration screen, female, age 27, OK (tapped twice). */
    private Activity_RegistQuestion registerFemale27() {
        // The member is expected to carry the names without their last character, so 浙江省 is stored
        // as 浙江 and 杭州市 as 杭州.
        locateAt(30.26, 120.13, "浙江省", "杭州市", "西湖区");

        // These fields are static and outlive an activity, so they are cleared to stop a value
        // left by an earlier test from satisfying the location wait below.
        Activity_Regist.currentProvince = Activity_Regist.currentCity = ""; // a fresh process
        launch(new Intent());
        // Advances the clock 3000 ms so that whatever the first screen waits for before moving on
        // has elapsed.
        pass(3000);
        Activity_Regist regist = open(Activity_Regist.class);
        waitFor("location", () -> "杭州".equals(Activity_Regist.currentCity));
        // The female button opens the age picker dialog used below.
        regist.findViewById(R.id.regist_famale).performClick();
        AgePickerDialog dialog = (AgePickerDialog) ShadowDialog.getLatestDialog();
        ((MyNumberPicker) dialog.findViewById(R.id.age_dialog_np)).setValue(27);
        dialog.findViewById(R.id.age_dialog_btn).performClick();
        // A second tap on OK sends nothing more: the dialog is already closed.
        dialog.findViewById(R.id.age_dialog_btn).performClick();
        return open(Activity_RegistQuestion.class);
    }

    @Test
    public void firstRunRegistersWithTheLocatedPlaceAndKeepsTheAccount() {
        Activity_RegistQuestion questions = registerFemale27();
        // The account id is read from the qy preferences; the question screen must receive the
        // same id as user_name.
        String id = app().getSharedPreferences("qy", Context.MODE_PRIVATE).getString("id", "");
        assertEquals(id, questions.getIntent().getStringExtra("user_name"));
        Store.Member m = server.member(id);
        assertEquals("1", m.sex);
        assertEquals("27", m.age);
        assertEquals("浙江", m.province);
        assertEquals("杭州", m.city);
        // The 1e-6 delta allows for floating-point rounding in the stored longitude.
        assertEquals(120.13, m.lon, 1e-6);
        assertEquals(m.password, app().getSharedPreferences("qy", Context.MODE_PRIVATE).getString("pwd", ""));
        SPStorage sp = new SPStorage(app());
        assertEquals(m.token, sp.getTOKEN());
        assertEquals(m.nickName, sp.getNickName());
        // A second registration from the extra OK tap would appear as the member with the next id,
        // which must not exist.
        assertNull("one tap, one member", server.member(String.valueOf(Long.parseLong(id) + 1)));
    }

    @Test
    public void theFiveQuestionsAreAnsweredOneAfterAnotherThenHome() {
        server.register("0", 29, "178", "浙江", 120.2, 30.3);
        Activity_RegistQuestion screen = registerFemale27();
        Store.Member m = server.member(new SPStorage(app()).getId());
        TextView title = (TextView) screen.findViewById(R.id.public_title_content);
        TextView question = (TextView) screen.findViewById(R.id.regist_que_content);
        ListView answers = (ListView) screen.findViewById(R.id.regist_que_answer);
        List<String> chosen = new ArrayList<>();
        // Each round waits for the title counter, for example 回答问题(3/5) on the third round, then
        // taps adapter row 1, whose number label reads 2, and records that answer's id.
        for (int n = 1; n <= 5; n++) {
            String counter = "回答问题(" + n + "/5)";
            waitFor(counter, () -> counter.equals(title.getText().toString()));
            assertTrue(question.getText().length() > 0);
            assertTrue(answers.getAdapter().getCount() > 1);
            android.view.View row = answers.getAdapter().getView(1, null, answers);
            assertEquals("2", ((TextView) row.findViewById(R.id.item_regist_an_num)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.item_regist_an_content)).getText().length() > 0);
            chosen.add(((ChatMainAnswerEntity) answers.getAdapter().getItem(1)).getId());
            // before is read ahead of the click, so the wait needs exactly one new tag; after the
            // fifth answer the screen moves on to home instead, so that round does not wait.
            int before = m.answeredTags.size();
            answers.performItemClick(row, 1, 1);
            if (n < 5) {
                waitFor("answer " + n + " kept", () -> m.answeredTags.size() == before + 1);
            }
        }
        open(Activity_Home.class);
        assertTrue(screen.isFinishing());
        assertTrue(m.regQAFinished);
        assertEquals(5, m.answeredTags.size());
        // The hobbies, the characters and the three single ids together must equal the five chosen
        // ids. Both lists are sorted because the order of the fields differs from the order of the
        // questions.
        List<String> kept = new ArrayList<>(m.hobbies);
        kept.addAll(m.characters);
        kept.addAll(Arrays.asList(m.marryId, m.professionId, m.educationId));
        Collections.sort(chosen);
        Collections.sort(kept);
        assertEquals(chosen, kept);
    }
}
