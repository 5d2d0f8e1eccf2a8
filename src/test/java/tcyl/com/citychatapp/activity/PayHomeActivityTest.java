/*
 * Drives PayHomeActivity through the app's own screens against the in-process test server. The
 * first test opens it from each of the four VIP centre rows, checking the title and the promo URL
 * built from the member's id and login days. It then exercises the WebView's clients, the refresh
 * button and the JavaScript bridge. The second test reaches the same activity from the three-day
 * offer dialog shown after leaving a profile. PayTask and AuthTask keep a preset next result that
 * a test may set, so the After method clears both.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.SPStorage;

/** VIP centre offers in PayHomeActivity and its Alipay bridge; the three-day offer through the pay host. */
public class PayHomeActivityTest extends AppTestBase {

    /**
     * Runs after every test, pass or fail; setNextResult is a static call, so a result set in one
     * test would otherwise carry over to the next test's payment.
     */
    @After
    public void billingUnpaidAgain() {
        PayTask.setNextResult(null);
        AuthTask.setNextResult(null);
    }

    @Test
    public void vipCentreOffersOpenTheirPagesAndOnlyTheStandInsAnswerDecidesTheResult() throws Exception {
        // The registered member's id and loginDays are written into every pay URL checked below.
        Store.Member m = server.register("0", 30, "175", "广东", 113.3, 23.1);
        Activity me = tab(homeAs(m), "me");
        me.findViewById(R.id.tabme_vip_center).performClick();
        Activity_AboutVipCenter vip = open(Activity_AboutVipCenter.class);

        // The three arrays are parallel: row i must open a page titled titles[i] that loads
        // pages[i], so reordering one without the others breaks the loop's assertions.
        int[] rows = {R.id.about_vip_rl_1, R.id.about_vip_rl_2, R.id.about_vip_rl_3, R.id.about_vip_rl_4};
        String[] titles = {"购买金豆", "写信包月", "购买vip会员", "收信宝"};
        String[] pages = {"promo.html?&type=beans&", "promo.html?", "promovip.html?", "promosxb.html?"};
        PayHomeActivity pay = null;
        // Each click starts a new PayHomeActivity, and pay ends as the fourth row's screen, which
        // the rest of the test uses.
        for (int i = 0; i < rows.length; i++) {
            vip.findViewById(rows[i]).performClick();
            pay = open(PayHomeActivity.class);
            assertEquals(titles[i], ((TextView) pay.findViewById(R.id.tv_middle)).getText().toString());
            String url = shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://pay.example/v2/" + pages[i] + "user_bm=" + m.id + "&days_login=" + m.loginDays + "&channel_bm="));
            assertTrue(url, url.endsWith("&sex=1"));
        }

        // The page's progress is tracked, and refresh reloads the page now shown.
        WebView web = (WebView) pay.findViewById(R.id.webView);
        ProgressBar progress = (ProgressBar) pay.findViewById(R.id.pb);
        String next = "https://pay.example/v2/promosxb.html#alipay";
        // The clients are called directly, as the WebView would call them; refresh is then
        // expected to load this address, not the URL the loop loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, next);
        assertEquals(View.GONE, progress.getVisibility());
        pay.findViewById(R.id.tv_right).performClick();
        assertEquals(next, shadowOf(web).getLastLoadedUrl());

        // The page hands a WeChat payment to its app; without that app installed the page stays.
        shadowOf(app()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1001"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Switched off again so later activity starts in this test are not rejected.
        shadowOf(app()).checkActivities(false);

        // The page pays and authorises through the bridge; the Alipay stand-in answers unpaid.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Arguments are strings, as the page's JavaScript passes them, and their count must match
        // the bridge method's parameters or the reflective call fails.
        page(bridge, "payZFB", "alipay.trade.app.pay", "c2lnbg%3D%3D", "T1001", "收信宝", "30天", "30.00");
        // The answer is not immediate, so the test polls for the toast; with no next result set,
        // PayTask answers unpaid.
        waitFor("the pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        page(bridge, "authZFB", "apiname=com.alipay.account.auth", "sign=c2lnbg%3D%3D");
        waitFor("the auth answer", () -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));

        // From here the next pay call returns a map whose resultStatus is 9000, which the activity
        // reports with the paid toast; even so, neither end time on the server changes.
        PayTask.setNextResult(Collections.singletonMap("resultStatus", "9000"));
        page(bridge, "payZFB", "alipay.trade.app.pay", "c2lnbg%3D%3D", "T1002", "收信宝", "30天", "30.00");
        waitFor("the paid answer", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the server's own state grants anything.
        assertEquals("", server.member(m.id).vipEndTime);
        assertEquals("", server.member(m.id).mailEndTime);
    }

    @Test
    public void threeDayOfferFromAProfileIsReportedAndUnpaidOpensTheMonthlyPage() {
        // m has mianmi set on the server, and a second member with sex "1" gives the fate grid
        // someone to show.
        Store.Member m = server.register("0", 31, "176", "湖南", 112.9, 28.2);
        server.register("1", 27, "160", "湖南", 112.9, 28.2);
        server.setMianmi(m.id, true);
        Activity fate = tab(homeAs(m), "fate");
        XRecyclerView list = (XRecyclerView) fate.findViewById(R.id.tablove_xrv);
        // The test clicks child 1, so it waits until the grid has at least two children.
        waitFor("the fate grid", () -> list.getChildCount() > 1);
        SPStorage storage = new SPStorage(app());
        // The three-day flag is set locally before the profile opens, and it is checked again at
        // the end, after the unpaid page.
        assertTrue(storage.getThreeDays());
        list.getChildAt(1).performClick();
        Activity_UserFiles files = open(Activity_UserFiles.class);

        // Leaving the profile by its back button is what makes the server record a pay intercept
        // for m, and the offer dialog follows.
        files.findViewById(R.id.user_files_reback).performClick();
        waitFor("the pay intercept", () -> server.payIntercepts().contains(m.id));
        // Submitting the offer shows a loading dialog, captured before the pay screen opens so the
        // test can check that it was dismissed.
        ShadowDialog.getLatestDialog().findViewById(R.id.three_day_dialog_subit).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        PayHomeActivity pay = open(PayHomeActivity.class);
        assertFalse(loading.isShowing());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // The member's token went with the api calls before it, but not to the pay host.
        assertFalse(server.payHeaders().containsKey("token"));
        // The unpaid offer lands on the monthly page over plain http with type=month_time, and
        // here, unlike the VIP-centre URLs, channel_bm is compared exactly with the stored channel
        // id.
        assertEquals("写信包月", pay.getIntent().getStringExtra("extra_title"));
        assertEquals("http://pay.example/v2/promo.off.html?type=month_time&user_bm=" + m.id + "&days_login=" + m.loginDays
                        + "&channel_bm=" + storage.getFromChanelId() + "&sex=1",
                shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl());
        // Collections.frequency counts m's id in the intercept list, so a second record from any
        // step of this flow fails here.
        assertEquals(1, Collections.frequency(server.payIntercepts(), m.id));
        assertTrue(storage.getThreeDays());
        assertEquals("", server.member(m.id).vipEndTime);
    }

    /** Calls a method of the page's bridge as its JavaScript would: only those marked for JavaScript. */
    private static void page(Object bridge, String name, String... args) throws Exception {
        // getMethods lists public methods, inherited ones included. The first one with a matching
        // name that carries @JavascriptInterface is invoked, and an unannotated method of the same
        // name is skipped, as a WebView would not expose it. Overloads are not told apart, so that
        // first match must take exactly args.length String parameters.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                // The cast to Object[] spreads args as the parameter list instead of passing the
                // array as a single argument.
                method.invoke(bridge, (Object[]) args);
                return;
            }
        }
        // Reached only when no annotated method of that name exists.
        fail("the page's bridge has no " + name);
    }
}
