/*
 * Drives WifiBeijingActivityBak under Robolectric against a local WlanStandInServer. setUp starts
 * that server and sets GPS on with two networks in range through Harness. Each test then opens the
 * activity and moves the main looper's clock with idleFor, so the activity's delayed scan decision
 * and its periodic timer run. It then checks texts, visibilities, started intents, dialogs, toasts
 * and log lines. Work done on other threads, such as the token fetch and the portal login, is
 * awaited with Harness.until rather than idleFor.
 */
package com.syvero.bjt.biz.wifibeijing.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.bjt.biz.wifibeijing.model.WifiBeijingModelBak;
import com.syvero.toon.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Harness;
import standin.WlanStandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiBeijingActivityBakTest {

    /**
     * The two title texts that a scan result decides between; tests compare tv_wifi_title against
     * them.
     */
    private static final String FOUND = "已经发现My-Beijing-WIFI";
    private static final String NOT_FOUND = "你似乎来到了没有WiFi的荒野";

    private WlanStandInServer server;
    private ActivityController<WifiBeijingActivityBak> controller;
    private WifiBeijingActivityBak activity;

    /**
     * This runs before open(), so the activity's first scan already sees GPS on and both networks
     * in range. Harness.start also clears the singletons left by the previous test's activity.
     */
    @Before
    public void setUp() throws Exception {
        server = Harness.start();
        Harness.gps(true);
        Harness.inRange("-MyBeijing-", "ChinaNet");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs create, start and resume. Clearing the started-activity queue drops anything
     * launched during startup, so later getNextStartedActivity checks see only intents that the
     * test itself triggers.
     */
    private void open() {
        controller = Robolectric.buildActivity(WifiBeijingActivityBak.class).setup();
        activity = controller.get();
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due within that span;
     * for example, idleFor(2000) lets the two-second scan decision fire.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Goes to the content view's first child, then to that view's first child, and casts every
     * child of that group to TextView. It returns the child whose text matches and fails the test
     * if none does.
     */
    private TextView header(String text) {
        ViewGroup header = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content)).getChildAt(0);
        header = (ViewGroup) header.getChildAt(0);
        for (int i = 0; i < header.getChildCount(); i++) {
            TextView child = (TextView) header.getChildAt(i);
            if (text.equals(child.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no header text " + text);
    }

    /**
     * Returns the resource id that the ImageView's current drawable was created from, which tells
     * the right arrow from the down arrow.
     */
    private int arrow(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The order matters here. connectTo looks for a configured network with the quoted SSID to set
     * the network id, so it must come after the tap that makes the activity configure that
     * network.
     */
    private void connected() throws Exception {
        open();
        idleFor(2000);
        view(R.id.btn_wifi).performClick();
        Harness.connectTo("-MyBeijing-");
    }

    @Test
    public void opensWithHeaderFaqAndDecidesAfterTwoSeconds() {
        // WLAN is off before opening; the assertion after open() shows that startup turns it back
        // on, while the title stays empty until the two-second decision.
        Harness.wifi().setWifiEnabled(false);
        open();
        assertTrue(Harness.wifi().isWifiEnabled());
        assertEquals("", text(R.id.tv_wifi_title));
        assertTrue(text(R.id.wifi_title_one).replace("\n", "").contains("您可以通过登录-MyBeijing-查询热点页面进行查询"));
        // With GPS on, fine location is requested during startup. The GPS-off test below shows no
        // request at that point.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // After 2000 ms the title becomes FOUND, because "-MyBeijing-" is among the scan results
        // set in setUp.
        idleFor(2000);
        assertEquals(FOUND, text(R.id.tv_wifi_title));
        assertEquals("连接My-Beijing-WIFI", text(R.id.btn_wifi));

        header("反馈");
        header("MyBeijing-Wlan");
        header("返回").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noWifiScreenRescansAndTheTimerReportsEveryTenSeconds() {
        // Only ChinaNet is in range, so the decision gives NOT_FOUND and hides the description.
        Harness.inRange("ChinaNet");
        open();
        idleFor(2000);
        assertEquals(NOT_FOUND, text(R.id.tv_wifi_title));
        assertEquals(View.GONE, view(R.id.wifi_describe).getVisibility());

        // The network is put in range before the tap, so the rescan that the tap starts finds it.
        // The searching animation shows at once, and the title turns FOUND within 1000 ms.
        Harness.inRange("-MyBeijing-");
        view(R.id.btn_wifi).performClick();
        assertEquals(View.VISIBLE, view(R.id.iv_wifi_animation).getVisibility());
        idleFor(1000);
        assertEquals(FOUND, text(R.id.tv_wifi_title));

        // The range is now empty, but the title keeps FOUND until the next timer tick. At 1000 +
        // 9000 = 10000 ms after the tap it has not changed; the further 1000 ms crosses the tick
        // and gives NOT_FOUND.
        Harness.inRange();
        idleFor(9000);
        assertEquals(FOUND, text(R.id.tv_wifi_title));
        idleFor(1000);
        assertEquals(NOT_FOUND, text(R.id.tv_wifi_title));
    }

    @Test
    public void connectJoinsMyBeijingAndLogsInOnThePortal() throws Exception {
        connected();
        // WifiConfiguration keeps the SSID in double quotes, hence the escaped quotes in the
        // expected value.
        List<WifiConfiguration> networks = Harness.wifi().getConfiguredNetworks();
        assertEquals("\"-MyBeijing-\"", networks.get(0).SSID);
        assertTrue(shadowOf(Harness.wifi()).isNetworkEnabled(networks.get(0).networkId));

        assertEquals("已成功连接", text(R.id.wifi_describe));
        assertEquals(View.GONE, view(R.id.btn_wifi).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.break_layout).getVisibility());
        // The login reaches the server's /auth/ path off the main thread; until keeps idling the
        // looper until the success line appears under the activity's log tag, and fails after 10
        // s.
        Harness.until(() -> ShadowLog.getLogsForTag("WifiBeijingActivityBak").stream()
                .anyMatch(log -> log.msg.equals("onSuccess: 认证成功 authok")));
    }

    @Test
    public void safeDisconnectRemovesTheNetworkAndStopsTheTimer() throws Exception {
        connected();
        view(R.id.text_safe_break).performClick();

        assertTrue(Harness.wifi().getConfiguredNetworks().isEmpty());
        assertTrue(shadowOf(Harness.wifi()).wasConfigurationSaved());
        assertEquals(FOUND, text(R.id.tv_wifi_title));
        assertEquals(View.GONE, view(R.id.break_layout).getVisibility());

        // After 11000 ms with nothing in range, a running timer would have turned the title to
        // NOT_FOUND; the title staying FOUND shows the disconnect stopped the timer.
        Harness.inRange();
        idleFor(11000);
        assertEquals(FOUND, text(R.id.tv_wifi_title));
    }

    @Test
    public void wlanOffScreenOpensWlanAndConnects() {
        open();
        idleFor(2000);
        // Turning the radio off changes nothing on screen by itself; the WIFI_STATE_CHANGED
        // broadcast is what the activity reacts to, and the 1000 ms idle lets it redraw.
        Harness.wifi().setWifiEnabled(false);
        Harness.wifiState(WifiManager.WIFI_STATE_DISABLED);
        idleFor(1000);
        assertEquals("WlAN未开启，点击按钮设置开启", text(R.id.tv_wifi_title));
        assertEquals("开启WIAN，连接无线", text(R.id.btn_wifi));

        // A single tap both enables WLAN and configures the network.
        view(R.id.btn_wifi).performClick();
        assertTrue(Harness.wifi().isWifiEnabled());
        assertEquals("\"-MyBeijing-\"", Harness.wifi().getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void feedbackOpensThePageWithAFreshToken() throws Exception {
        open();
        // The token comes from TEMP_TOKEN_URL, which Harness points at the server's /token path,
        // on another thread. The page only opens once that fetch returns, hence until.
        header("反馈").performClick();
        Harness.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        assertTrue(page.toString().startsWith(WifiBeijingModelBak.MYWIFI_FEEDBACK_URL + "?"));
        assertEquals(36, page.getQueryParameter("token").length());
        assertEquals("1", page.getQueryParameter("original"));
    }

    @Test
    public void feedbackFailuresAreToastedAndOpenNothing() throws Exception {
        open();
        // Each address is paired with the toast prefix at the same index: a path the server
        // answers with 404, a path whose body the token parse rejects, and a port where no server
        // is expected to listen.
        String[] addresses = {server.url("/missing"), server.url("/portal"), "http://127.0.0.1:1/token"};
        String[] messages = {"请求异常 code:404", "解析异常", "网络异常:"};
        for (int i = 0; i < addresses.length; i++) {
            WifiBeijingModelBak.TEMP_TOKEN_URL = addresses[i];
            // Without the reset, until would return at once on the previous round's toast.
            ShadowToast.reset();
            header("反馈").performClick();
            Harness.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(messages[i]));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void faqRowsToggleWithTheirArrowsAndTheLinkOpensTheHotspotPage() {
        open();
        int[][] rows = {{R.id.rl_wifi_content_first, R.id.rl_content_first, R.id.vi_arrow_right},
                {R.id.rl_wifi_content_second, R.id.rl_content_second, R.id.vi_arrow_right_second},
                {R.id.rl_wifi_content_third, R.id.rl_content_third, R.id.vi_arrow_right_third}};
        // Each row has a click target, the content it shows, and its arrow. A first tap expands
        // the content and points the arrow down; a second tap collapses it and points the arrow
        // right again.
        for (int[] row : rows) {
            view(row[0]).performClick();
            assertEquals(View.VISIBLE, view(row[1]).getVisibility());
            assertEquals(R.drawable.wifi_arrow_down, arrow(row[2]));
            idleFor(1000);
            view(row[0]).performClick();
            idleFor(1000);
            assertEquals(View.GONE, view(row[1]).getVisibility());
            assertEquals(R.drawable.wifi_arrow_right, arrow(row[2]));
        }

        Spanned faq = (Spanned) ((TextView) view(R.id.wifi_title_one)).getText();
        // Calling the first ClickableSpan's onClick does what a tap on the link would do: it
        // starts a view of the hotspot page.
        faq.getSpans(0, faq.length(), ClickableSpan.class)[0].onClick(view(R.id.wifi_title_one));
        assertEquals(Uri.parse("http://www.mybeijingwlan.com"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void gpsOffAsksThroughTheRouterThenRequestsOnReturn() {
        // With GPS off, startup asks no permission; instead it opens the router dialog, which the
        // AndroidRouter stub builds as an AlertDialog. idleFor(0) runs what the button click
        // posts.
        Harness.gps(false);
        open();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("去开启", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(0, settings.requestCode);
        // Returning from location settings with request code 0 triggers the permission request,
        // whose second entry is coarse location.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void gpsDialogCloseStartsNothing() {
        Harness.gps(false);
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button closes the dialog without opening location settings.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void alreadyOnMyBeijingShowsConnectedAndAuthenticatesAtOnce() throws Exception {
        // Already joined before open(), so the two-second decision shows the connected text and
        // starts login with no tap.
        Harness.connectTo("-MyBeijing-");
        open();
        idleFor(2000);
        assertEquals("已成功连接", text(R.id.wifi_describe));
        Harness.until(() -> ShadowLog.getLogsForTag("WifiBeijingActivityBak").stream()
                .anyMatch(log -> log.msg.equals("onSuccess: 认证成功 authok")));
    }

    @Test
    public void wlanThatStaysOffShowsTheNoWifiScreen() {
        Harness.wifi().setWifiEnabled(false);
        // The assertion below checks that WLAN stays off, so startup cannot turn it back on, and
        // the decision falls to NOT_FOUND.
        shadowOf(Harness.wifi()).setWifiModifiable(false);
        open();
        idleFor(2000);
        assertFalse(Harness.wifi().isWifiEnabled());
        assertEquals(NOT_FOUND, text(R.id.tv_wifi_title));
    }
}
