/*
 * Covers the mail tab's inbox, a conversation screen and the admin conversation, each entered
 * through home as a registered member. Tests seed the server with greetings and messages, open the
 * inbox and find rows by nickname with row. They then act on a conversation: the reply gate and
 * the pay offer, red packets, question cards, voice playback, and admin links that open other
 * screens or upload an avatar. openChat, inDialog, link and pickFromGallery share this navigation.
 * The upload cases reuse IntegrityAuthTest's takePhoto, waitDialog, closes, removeUploads and
 * assertSize.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;

/** The mail inbox, a conversation, the admin conversation: from home's mail tab. */
@Config(qualifiers = "w360dp-h1600dp")
public class MailTest extends AppTestBase {

    @Test
    public void inboxListsConversationsAndOpeningOneMarksItRead() {
        Store.Member a = server.register("0", 30, "175", "广东", 113.30, 23.10);
        Store.Member b = server.register("1", 26, "163", "广东", 113.31, 23.11);
        Store.Member c = server.register("1", 24, "158", "广东", 113.60, 23.40);
        // b greets a and c texts a, so with the admin row the inbox holds three conversations.
        server.greet(b.id, a.id, "FJ");
        server.send(c.id, a.id, "TEXT", "在吗？");
        Activity mail = tab(homeAs(a), "email");
        ListView list = (ListView) mail.findViewById(R.id.tabemail_lv);
        waitFor("inbox", () -> list.getChildCount() == 3);
        // The content line is built from c's registration as age 岁, height cm, province.
        assertEquals("24岁 158cm 广东", text(row(list, c.nickName), R.id.item_private_email_content));

        View row = row(list, b.nickName);
        // The first message between a and b is the greeting, and its time, formatted yyyy-MM-dd
        // HH:mm, must be the row's time.
        long last = server.messages(a.id, b.id).get(0).time;
        assertEquals("26岁 163cm 广东", text(row, R.id.item_private_email_content));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(last)), text(row, R.id.item_private_email_time));
        // b at 113.31, 23.11 is much nearer to a at 113.30, 23.10 than c at 113.60, 23.40, so b's
        // row carries the nearest label.
        assertEquals("她距您最近", text(row, R.id.item_private_email_lable));
        // The check mark marks b's conversation as unread; the admin row never shows one.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_private_email_check).getVisibility());
        assertEquals(View.GONE, row(list, "管理员").findViewById(R.id.item_private_email_check).getVisibility());

        list.performItemClick(row, list.indexOfChild(row), 0);
        // Peeked, not taken, so open can still find the start; it is kept to hand the chat's
        // result back to the inbox.
        Intent started = shadowOf(app()).peekNextStartedActivity();
        Activity_ChatMain chat = open(Activity_ChatMain.class);
        waitFor("conversation", () -> ((ListView) chat.findViewById(R.id.chat_xlv)).getChildCount() == 1);
        chat.findViewById(R.id.public_title_back).performClick();
        // Robolectric does not deliver results between activities by itself, so the chat's
        // recorded result is given to the inbox against the original start intent.
        shadowOf(mail).receiveResult(started, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        // The inbox reloads after the result, so row may be null for a while; b's row must end
        // with its unread mark gone.
        waitFor("read", () -> row(list, b.nickName) != null && row(list, b.nickName).findViewById(R.id.item_private_email_check).getVisibility() == View.GONE);
    }

    @Test
    public void conversationShowsEveryKindAndGatesTheReply() {
        Store.Member a = server.register("0", 30, "175", "广东", 113.30, 23.10);
        Store.Member b = server.register("1", 26, "163", "广东", 113.31, 23.11);
        server.greet(b.id, a.id, "FJ");
        // Greeting, IMG, VOICE, ANSWER and RED make five rows, at indices 0 to 4 of the server
        // thread.
        server.send(b.id, a.id, "IMG", Store.FILES + "f0_photo.jpeg");
        server.send(b.id, a.id, "VOICE", Store.FILES + "f0_voice.amr");
        server.send(b.id, a.id, "ANSWER", "1");
        server.send(b.id, a.id, "RED", "送你一个红包");
        Activity_ChatMain chat = openChat(a, b);
        ListView list = (ListView) chat.findViewById(R.id.chat_xlv);
        waitFor("conversation", () -> list.getChildCount() == 5);
        String shown = texts(chat);
        // Several of these strings are not in the seeded contents, so they come from how the
        // screen renders the greeting, the question card and the distance line.
        for (String s : new String[]{"你好，很高兴认识你！", "赶紧躲", "可以尝试", "迫不及待", "送你一个红包", "她距离你"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertNotNull(chat.findViewById(R.id.item_chat_pict_from_slv));
        assertNotNull(chat.findViewById(R.id.item_chat_voice_from_voice));

        // Without the monthly package: the pay offer, which stays unpaid.
        View input = chat.findViewById(R.id.chat_bot_input_rl);
        // Without mailEndTime the input bar is hidden, and the reback button leads to the pay
        // offer instead.
        assertEquals(View.GONE, input.getVisibility());
        chat.findViewById(R.id.chat_btn_reback).performClick();
        // The server records a pay intercept for a when the reback button is pressed, before the
        // pay dialog is used.
        waitFor("pay intercept", () -> server.payIntercepts().contains(a.id));
        inDialog(R.id.pay_dialog_subit).performClick();
        assertEquals(PayHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Pay only starts PayHomeActivity, and mailEndTime stays empty because nothing was paid.
        assertEquals("", server.member(a.id).mailEndTime);
        inDialog(R.id.pay_dialog_cancle).performClick();

        // The red packet opened on the server gives one reply.
        chat.findViewById(R.id.item_chat_red_from_pac).performClick();
        // Opening the packet marks it USED on the server and unlocks exactly one reply: after the
        // send, the input bar hides again.
        inDialog(R.id.opend_red_iv).performClick();
        waitFor("free reply", () -> input.getVisibility() == View.VISIBLE);
        assertEquals("你获得了一次免费回复的机会", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.chat_btn_et)).setText("谢谢你的红包");
        chat.findViewById(R.id.chat_btn_send).performClick();
        waitFor("reply gate again", () -> input.getVisibility() == View.GONE);
        // Index 4 is the red packet, after greeting, IMG, VOICE and ANSWER, and index 5 is a's
        // reply.
        List<Store.Msg> kept = server.messages(b.id, a.id);
        assertEquals("USED", kept.get(4).redStat);
        assertEquals(a.id, kept.get(5).sender);
        assertEquals("谢谢你的红包", kept.get(5).content);

        // The question card answered: kept on the server, shown as one's own message.
        ListView answers = (ListView) chat.findViewById(R.id.item_chat_list_from_slv);
        // Item 1 of the card's answer list is 可以尝试; answering adds a seventh message to the six so
        // far.
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        waitFor("answer", () -> server.messages(a.id, b.id).size() == 7);
        // Index 3, the ANSWER card, is now flagged answered, and index 6 holds the chosen text
        // sent as a's message.
        assertTrue(server.messages(a.id, b.id).get(3).answered);
        assertEquals("可以尝试", server.messages(a.id, b.id).get(6).content);
        // Once answered, the card's other choices leave the screen, so 赶紧躲 disappears while 可以尝试
        // stays.
        waitFor("answer shown", () -> !texts(chat).contains("赶紧躲"));
        assertTrue(texts(chat).contains("可以尝试"));
    }

    @Test
    public void withTheMonthlyPackageTheReplyIsSentAndMistakesAreReported() {
        Store.Member a = server.register("0", 31, "178", "北京", 116.40, 39.90);
        Store.Member b = server.register("1", 27, "160", "北京", 116.41, 39.91);
        server.greet(b.id, a.id, "FJ");
        // 30 days in ms is 2,592,000,000, above int's 2,147,483,647, so 30L keeps the product in
        // long arithmetic.
        server.setMailEndTime(a.id, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        Activity_ChatMain chat = openChat(a, b);
        View input = chat.findViewById(R.id.chat_bot_input_rl);
        waitFor("conversation", () -> input.getVisibility() == View.VISIBLE);
        // With the package active, the input bar shows and the reback button is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_btn_reback).getVisibility());
        EditText edit = (EditText) chat.findViewById(R.id.chat_btn_et);
        View send = chat.findViewById(R.id.chat_btn_send);

        // An empty text is refused on the device with a toast, and nothing is sent.
        send.performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

        edit.setText("明天一起喝咖啡吧");
        send.performClick();
        // Two messages in the thread: the greeting and this reply.
        waitFor("sent", () -> server.messages(b.id, a.id).size() == 2);
        assertEquals(a.id, server.messages(b.id, a.id).get(1).sender);
        assertEquals("明天一起喝咖啡吧", server.messages(b.id, a.id).get(1).content);
        waitFor("shown", () -> edit.getText().length() == 0 && texts(chat).contains("明天一起喝咖啡吧"));
        // Only the last row, the reply, shows the distance line.
        String shown = texts(chat);
        // Equal first and last index means 距离你 appears once, and it lies after the reply text.
        assertEquals(shown.indexOf("距离你"), shown.lastIndexOf("距离你"));
        assertTrue(shown.indexOf("距离你") > shown.indexOf("明天一起喝咖啡吧"));
        assertEquals(View.VISIBLE, input.getVisibility());

        // The package ended on the server meanwhile: the send fails and says so.
        server.setMailEndTime(a.id, System.currentTimeMillis() - 1000);
        edit.setText("还在吗");
        send.performClick();
        waitFor("failure", () -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.messages(b.id, a.id).size());
    }

    @Test
    public void anUnlistedKindShowsAsTextAndARecycledRedPacketRowTapsItsOwnMessage() {
        Store.Member a = server.register("0", 32, "176", "广东", 113.30, 23.10);
        Store.Member b = server.register("1", 25, "162", "广东", 113.31, 23.11);
        server.greet(b.id, a.id, "FJ");
        // A LINK message must still show its content as plain text.
        server.send(b.id, a.id, "LINK", "看看我的主页");
        // The older packet is already USED and the newer one unopened, so their rows behave
        // differently when tapped.
        server.send(b.id, a.id, "RED", "旧红包").redStat = "USED";
        server.send(b.id, a.id, "RED", "新红包");
        Activity_ChatMain chat = openChat(a, b);
        ListView list = (ListView) chat.findViewById(R.id.chat_xlv);
        waitFor("conversation", () -> list.getChildCount() == 4);
        assertTrue(texts(chat).contains("看看我的主页"));

        // The used packet's row, handed back by the list for the new packet: a tap opens that one.
        View row = list.getAdapter().getView(3, list.getChildAt(2), list);
        row.findViewById(R.id.item_chat_red_from_pac).performClick();
        assertNotNull(inDialog(R.id.opend_red_iv));
    }

    @Test
    public void aVoiceLoadsWithoutHoldingTheScreenAndOneThatFailsStops() {
        Store.Member a = server.register("0", 33, "177", "广东", 113.30, 23.10);
        Store.Member b = server.register("1", 24, "161", "广东", 113.31, 23.11);
        String gone = Store.FILES + "gone.amr", voice = Store.FILES + "voice.amr";
        // Loading gone throws IOException; voice lasts 3000 ms and takes 2000 ms to prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("not found"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 2000));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the newest can be checked after preparation.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        server.greet(b.id, a.id, "FJ");
        server.send(b.id, a.id, "VOICE", gone);
        server.send(b.id, a.id, "VOICE", voice);
        ListView list = (ListView) openChat(a, b).findViewById(R.id.chat_xlv);
        waitFor("conversation", () -> list.getChildCount() == 3);

        list.getChildAt(1).findViewById(R.id.item_chat_voice_from_voice).performClick();
        // The voice that failed to load leaves its animation stopped.
        assertFalse(voiceAnimation(list, 1).isRunning());
        long before = SystemClock.uptimeMillis();
        list.getChildAt(2).findViewById(R.id.item_chat_voice_from_voice).performClick();
        // The clock has not moved, so the click returned without waiting out the 2000 ms
        // preparation on the main thread.
        assertEquals(before, SystemClock.uptimeMillis());
        assertTrue(voiceAnimation(list, 2).isRunning());
        // After 2000 ms the newest player is prepared and playing; after the 3000 ms duration the
        // animation has stopped.
        pass(2000);
        assertTrue(players.get(players.size() - 1).isPlaying());
        pass(3000);
        assertFalse(voiceAnimation(list, 2).isRunning());
    }

    private static AnimationDrawable voiceAnimation(ListView list, int row) {
        return (AnimationDrawable) list.getChildAt(row).findViewById(R.id.item_chat_voice_from_animation).getBackground();
    }

    @Test
    public void adminConversationLinksAndAvatarUpload() throws Exception {
        Store.Member a = server.register("0", 29, "172", "上海", 121.47, 31.23);
        ListView inbox = (ListView) tab(homeAs(a), "email").findViewById(R.id.tabemail_lv);
        waitFor("inbox", () -> row(inbox, "管理员") != null);
        inbox.performItemClick(row(inbox, "管理员"), inbox.indexOfChild(row(inbox, "管理员")), 0);
        Activity_ChatMainManger admin = open(Activity_ChatMainManger.class);
        waitFor("welcome", () -> ((ListView) admin.findViewById(R.id.chat_xlv)).getChildCount() == 1);
        TextView welcome = (TextView) admin.findViewById(R.id.item_manger_txt_from_txt);
        // The welcome text starts with the member's nickname and account id.
        assertTrue(welcome.getText().toString().startsWith("HI~欢迎亲爱的" + a.nickName + "。您的注册账号：" + a.id));

        link(welcome, "[完善资料]");
        assertEquals(Activity_NewMyInfo.class.getName(), nextStarted().getComponent().getClassName());
        link(welcome, "[验证手机]");
        assertEquals(PhoneAuthActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A picture from the gallery: Qiniu token, upload, /user/saveUpload; the avatar URL serves it.
        Bitmap picture = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        // A red 400x240 PNG; the avatar is later served at 100x60, a quarter of each side (400/4 =
        // 100, 240/4 = 60).
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        pickFromGallery(welcome, uri);
        waitFor("avatar saved", () -> !server.member(a.id).avatar.isEmpty());
        Bitmap served;
        try (InputStream in = new URL(server.member(a.id).avatar).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals(100, served.getWidth());
        assertEquals(60, served.getHeight());

        // A picture that cannot be read is refused and the avatar stays.
        String avatar = server.member(a.id).avatar;
        // No stream is registered for media 8, so reading fails with the toast and the avatar is
        // unchanged.
        pickFromGallery(welcome, Uri.parse("content://media/external/images/media/8"));
        waitFor("refused", () -> "获取图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(avatar, server.member(a.id).avatar);

        // The picture is read, but the file is gone before the upload sends it.
        Uri gone = Uri.parse("content://media/external/images/media/17");
        shadowOf(app().getContentResolver()).registerInputStream(gone, new FileInputStream(MeTabTest.picture(200, 120)));
        ShadowToast.reset();
        link(welcome, "[上传头像]");
        inDialog(R.id.select_camera_dialog_album).performClick();
        // The album pick is answered by hand. The zip_ files are then removed before the upload
        // sends them, so the upload fails, its wait dialog closes and the avatar stays the same.
        shadowOf(admin).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(gone));
        IntegrityAuthTest.removeUploads();
        IntegrityAuthTest.closes(IntegrityAuthTest.waitDialog(admin, null));
        assertEquals(avatar, server.member(a.id).avatar);

        // The camera's picture reaches the avatar whole.
        link(welcome, "[上传头像]");
        // A camera picture reaches the avatar at its full 1200x900, unlike the gallery picture
        // that came back at 100x60.
        IntegrityAuthTest.takePhoto(admin, 1200, 900);
        waitFor("avatar saved", () -> !avatar.equals(server.member(a.id).avatar));
        IntegrityAuthTest.assertSize(server.member(a.id).avatar, 1200, 900);
    }

    /** "[上传头像]", the album button, and the gallery's answer to the screen that asked for it. */
    private static void pickFromGallery(TextView welcome, Uri uri) {
        Instrumentation.ActivityMonitor monitor = InstrumentationRegistry.getInstrumentation().addMonitor(
                IntentFilter.create(Intent.ACTION_GET_CONTENT, "image/*"),
                new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().setData(uri)), true);
        link(welcome, "[上传头像]");
        inDialog(R.id.select_camera_dialog_album).performClick();
        // One hit shows the album button sent exactly that request; the monitor is removed so it
        // cannot catch later starts.
        assertEquals(1, monitor.getHits());
        InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
    }

    /** Taps the link with this text in a text view. */
    private static void link(TextView view, String label) {
        // The cast needs the text to be Spanned. Each ClickableSpan's covered text is compared
        // with the label, brackets included, and the first match is clicked through onClick.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (label.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(view);
                return;
            }
        }
        // No span covered the label, so the test fails naming it.
        throw new AssertionError("no link " + label);
    }

    /** Home as member a, the mail tab, and b's conversation opened from it. */
    private static Activity_ChatMain openChat(Store.Member a, Store.Member b) {
        // The inbox loads after the tab opens, so b's row is waited for before it is clicked at
        // its child index.
        ListView list = (ListView) tab(homeAs(a), "email").findViewById(R.id.tabemail_lv);
        waitFor("inbox", () -> row(list, b.nickName) != null);
        View row = row(list, b.nickName);
        list.performItemClick(row, list.indexOfChild(row), 0);
        return open(Activity_ChatMain.class);
    }

    /** The view with this id in the latest dialog shown that has one. */
    private static View inDialog(int id) {
        // Searches shown dialogs from newest to oldest; it returns null when none has the id, so a
        // chained performClick then throws.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        return null;
    }

    /**
     * Compares each laid-out child's nickname text with the given text; a row not laid out at the
     * moment is not a child, so null means absent for now.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (text.equals(text(v, R.id.item_private_email_nick))) {
                return v;
            }
        }
        return null;
    }

    /**
     * Throws if the id is missing under parent or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
