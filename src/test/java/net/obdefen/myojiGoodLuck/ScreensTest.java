/*
 * Robolectric checks of the secondary screens and one network helper. The options menu of the top
 * and result screens starts the how-to-use, about and preferences screens in that order. Each text
 * screen loads its own asset page into a WebView. The preferences screen opens this package's
 * notification settings. NetworkUtil's GET call with name/value pairs reaches the stub server.
 */
package net.obdefen.myojiGoodLuck;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.obdefen.util.network.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cz.msebera.android.httpclient.message.BasicNameValuePair;
import server.StubServer;

import static net.obdefen.myojiGoodLuck.TestSupport.startServer;
import static net.obdefen.myojiGoodLuck.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Picks each menu item and returns the screens it starts. */
    private static String[] menu(Activity activity) {
        // Clears the queue of started activities so the reads below see only what the clicks
        // start. A result screen without data has already started the input screen during setup.
        shadowOf(activity).clearNextStartedActivities();
        String[] started = new String[3];
        // The order here must match the expected array in the test: how-to-use, info, then
        // preferences.
        int[] items = {R.id.menu_howtouse, R.id.menu_info, R.id.menu_preferences};
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // Each click must start an activity. If one starts nothing, getNextStartedActivity
            // gives null and this line throws instead of failing the assertion.
            started[i] = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        }
        return started;
    }

    @Test
    public void menusOpenHowToUseAboutAndPreferences() {
        String[] expected = {HowToUseActivity.class.getName(), AboutActivity.class.getName(), PreferenceActivity.class.getName()};
        assertEquals(Arrays.asList(expected), Arrays.asList(menu(Robolectric.buildActivity(TopActivity.class).setup().get())));
        // A result screen without data sends the user to input, and keeps its menu.
        assertEquals(Arrays.asList(expected), Arrays.asList(menu(Robolectric.buildActivity(ResultActivity.class).setup().get())));
    }

    @Test
    public void textScreensShowTheirPages() {
        Class<?>[] screens = {HowToUseActivity.class, AboutActivity.class, HowToUsePhotoActivity.class};
        String[] pages = {"howtouse.html", "about.html", "howtouse_photo.html"};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // Assumes the WebView is the first child of the content frame, as it is when the
            // screen passes it straight to setContentView.
            WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void preferencesOpenTheAppsNotificationSettings() {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click on the content root's first child must start exactly the settings intent,
        // which is the next one queued.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The extra must name this app's package literally, so renaming the package breaks this
        // check.
        assertEquals("net.obdefen.myojiGoodLuck", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void networkUtilSendsTheParametersUrlEncoded() throws Exception {
        StubServer server = startServer();
        try {
            new NetworkUtil().doGetHttp("http://app-site.example/mapp/userPushRegist.htm?",
                    Arrays.asList(new BasicNameValuePair("regId", "a b&c"), new BasicNameValuePair("appName", "名字")));
            // The request can finish after doGetHttp returns, so waitUntil polls up to 400 rounds
            // of a looper pass plus 25 ms before failing with "timed out".
            waitUntil(() -> server.calls.contains("/mapp/userPushRegist.htm?regId=a b&c&appName=名字"));
        } finally {
            // Stopping in finally frees ports 80 and 443 even when the wait fails, so later tests
            // can start their own server.
            server.stop();
        }
    }
}
