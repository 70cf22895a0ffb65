/*
 * Robolectric tests of the top screen. They cover the asset page and its outside links, the banner
 * size, the notification permission and channel, push registration, the two news bars, the
 * once-per-id popup, the next button, and link-tap reporting. Tests that need the backend start
 * the stub server on ports 80 and 443 and keep it in a field that @After stops. App threads post
 * results to the main looper, so the tests settle or poll with waitUntil rather than asserting at
 * once.
 */
package net.obdefen.myojiGoodLuck;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

import static net.obdefen.myojiGoodLuck.TestSupport.linkTapRows;
import static net.obdefen.myojiGoodLuck.TestSupport.settle;
import static net.obdefen.myojiGoodLuck.TestSupport.startServer;
import static net.obdefen.myojiGoodLuck.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    /**
     * Null in tests that never start a server, and reset to null once checkLinkTaps stops its own
     * server, so stopServer never stops one twice.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs create, start, resume and visible through setup, then gives posted start-up work 300
     * ms. It clears the intents queued during start-up so each test reads only the ones its own
     * actions cause.
     */
    private TopActivity start() throws Exception {
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        settle(300);
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    private SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The preference file name comes from the prefs_name string resource, so these reads
        // follow that resource.
        return app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsTheAppsPageTheBannerAndAsksForNotifications() throws Exception {
        TopActivity activity = start();
        WebView apps = activity.findViewById(R.id.appsWebView);
        assertEquals("file:///android_asset/apps.html", shadowOf(apps).getLastLoadedUrl());
        // A link in the page opens outside the WebView.
        assertTrue(shadowOf(apps).getWebViewClient().shouldOverrideUrlLoading(apps, "market://details?id=net.obdefen.myojiSeat"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=net.obdefen.myojiSeat", link.getDataString());

        // The banner from the layout is replaced by one of the screen's width (320 dp here).
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.nextButton).getParent();
        // Depends on the layout order: the banner's container is the last child of the next
        // button's parent, and the AdView is that container's first child.
        View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(320, banner.getWidth());
        // With the 320 dp width from the comment above, the expected height is 100.
        assertEquals(100, banner.getHeight());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The notification permission must be the first entry of the most recent permission
        // request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("お知らせ", manager.getNotificationChannel("channelId").getName());
    }

    @Test
    public void pushRegistrationSavesTheToken() throws Exception {
        server = startServer();
        start();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Registration finishes in the background, so this polls until the token from
        // FirebaseMessaging is stored under "oldregId".
        waitUntil(() -> token.equals(prefs().getString("oldregId", null)));
        // After registration "unRegCheck" must hold an empty string, not be absent.
        assertEquals("", prefs().getString("unRegCheck", null));
        String call = "/mapp/userPushRegist.htm?regId=" + token + "&appName=myojiGoodLuck";
        // The expected path puts the raw token and the fixed app name in the query.
        waitUntil(() -> server.calls.contains(call));
    }

    @Test
    public void newsBarsShowTheMessagesAndOpenTheirLinks() throws Exception {
        server = startServer();
        TopActivity activity = start();
        TextView info = activity.findViewById(R.id.infoTextView);
        TextView info2 = activity.findViewById(R.id.info2TextView);
        // Both bars start hidden and become visible only after the news fetch from the stub server
        // lands on the main looper.
        waitUntil(() -> info.getVisibility() == View.VISIBLE && info2.getVisibility() == View.VISIBLE);
        assertEquals("名字で開運からのお知らせ：今月の運勢グラフを見てみましょう", info.getText().toString());
        assertEquals("新しい名字・名前御守のデザインが加わりました", info2.getText().toString());

        // Clearing the log makes get(0) the first analytics entry caused by this click.
        ShadowLog.clear();
        info2.performClick();
        assertEquals("http://www.studio.example/android/news2.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Message2"));
        // Each getNextStartedActivity call takes one intent off the queue, so each read straight
        // after its click matches that bar's link.
        info.performClick();
        assertEquals("http://www.studio.example/android/news1.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsBarsAreHiddenWithoutNews() throws Exception {
        // Only create runs here, so the bars can be forced visible before start. A later GONE then
        // proves the activity hid them, not the layout default.
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).create();
        TopActivity activity = controller.get();
        View bar = activity.findViewById(R.id.messageFrameLayout);
        View bar2 = activity.findViewById(R.id.message2FrameLayout);
        bar.setVisibility(View.VISIBLE);
        bar2.setVisibility(View.VISIBLE);
        controller.start().resume().visible();
        // No stub server is started in this test, and the bars are expected to end up GONE.
        waitUntil(() -> bar.getVisibility() == View.GONE && bar2.getVisibility() == View.GONE);
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.infoTextView).performClick();
        // Tapping the hidden news text must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popupShowsOncePerIdClosesAndOpensItsLink() throws Exception {
        server = startServer();
        TopActivity activity = start();
        FrameLayout top = activity.findViewById(R.id.topFrameLayout);
        // The popup button is added to the top frame at run time, so the test waits for it to
        // appear and then for its image to load.
        waitUntil(() -> top.findViewById(R.id.popupImageButton) != null);
        ImageButton image = top.findViewById(R.id.popupImageButton);
        waitUntil(() -> image.getDrawable() != null);
        // Showing the popup stores its id, here "1", under "lastPopupId".
        assertEquals("1", prefs().getString("lastPopupId", null));

        image.performClick();
        assertEquals("http://www.studio.example/popup/campaign.html", shadowOf(activity).getNextStartedActivity().getDataString());
        top.findViewById(R.id.popupCloseImageButton).performClick();
        // Closing removes the popup button from the view tree, not just hides it.
        assertNull(top.findViewById(R.id.popupImageButton));

        // The same popupId is not shown again.
        TopActivity again = start();
        // A visible news bar shows the second screen's fetches have landed. The extra second gives
        // the popup time to appear; it must not, because the stored id matches.
        waitUntil(() -> again.findViewById(R.id.infoTextView).getVisibility() == View.VISIBLE);
        settle(1000);
        assertNull(again.findViewById(R.id.popupImageButton));
    }

    @Test
    public void nextButtonOpensInput() throws Exception {
        TopActivity activity = start();
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(InputActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonLinkClickSendsOrKeepsTheTapOnBothScreens() throws Exception {
        TopActivity top = start();
        // checkLinkTaps runs once per screen. Each run starts its own server and stops it partway
        // through, which frees the ports for the next run.
        checkLinkTaps(top, top::buttonLinkClick);
        // A result screen without data still counts its taps.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        checkLinkTaps(result, result::buttonLinkClick);
    }

    /**
     * Covers three cases in order: a sent tap adds no local row, a tap with the server down adds
     * one, and a tap with no network adds one more. Counts are relative to the starting row count
     * because earlier runs can leave rows in the table.
     */
    private void checkLinkTaps(android.app.Activity activity, java.util.function.Consumer<String> buttonLinkClick) throws Exception {
        server = startServer();
        long rows = linkTapRows();
        String name = activity.getClass().getSimpleName();

        // Sent: the server records it and nothing is kept.
        buttonLinkClick.accept(name);
        waitUntil(() -> server.calls.stream().anyMatch(c -> c.contains("buttonName=" + name)));
        // The extra 200 ms shows that no row is written after a successful send.
        settle(200);
        assertEquals(rows, linkTapRows());
        // The call must carry appName before buttonName and end its known part with the accessDate
        // key.
        assertTrue(server.calls.stream().anyMatch(c -> c.startsWith(
                "/mapp/buttonLinkAccessUpdate.htm?appName=myojiGoodLuck&buttonName=" + name + "&accessDate=")));

        // Server down: one row.
        server.stop();
        server = null;
        // With the ports closed the send fails, and the tap is kept as one row: rows + 1.
        buttonLinkClick.accept("y");
        waitUntil(() -> linkTapRows() == rows + 1);

        // No network: one row.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        buttonLinkClick.accept("z");
        waitUntil(() -> linkTapRows() == rows + 2);
        settle(300);
        // Waiting again and rechecking shows that the offline tap was stored once, not twice.
        assertEquals(rows + 2, linkTapRows());
        // Restores the saved network so the second checkLinkTaps run, which reuses this
        // application, is online again.
        shadowOf(cm).setActiveNetworkInfo(online);
    }
}
