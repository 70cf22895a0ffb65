/*
 * Robolectric tests for the diagnosis flow. They cover the input screen's intent, where the result
 * screen goes when data is missing, and its title, graph and result dialog. Other tests check the
 * result kept across rotation and recreation, the timing of the review request, exact score lists
 * for several surnames, sexes and the date, and the face and caption bands. The rest cover deep
 * links, the hourly/monthly toggle, the menu behind a graph tap and the buttons to related apps
 * and the charm screens. Each diagnosis uses the fixed MARCH_15 date, so the score lists stay the
 * same from run to run.
 */
package net.obdefen.myojiGoodLuck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static net.obdefen.myojiGoodLuck.TestSupport.settle;
import static net.obdefen.myojiGoodLuck.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * Calendar months start at 0, so month argument 2 is March; the deep link test writes the same
     * month as 3.
     */
    private static final Calendar MARCH_15 = new GregorianCalendar(2026, 2, 15);

    private static Intent diagnosis(String myoji, int sex, Calendar date) {
        // Uses the same extras and keys that InputActivity puts on its intent.
        return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("ownMyoji", myoji).putExtra("ownSex", sex).putExtra("date", date);
    }

    private static ResultActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so onCreate's work has
        // already run.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /** The graph and the result dialog come 3 seconds after the start. */
    private static void awaitGraph(ResultActivity... activities) throws Exception {
        for (ResultActivity activity : activities) {
            // Waits until the graph container holds its one graph view.
            waitUntil(() -> ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount() == 1);
        }
    }

    private static ResultActivity diagnose(String myoji, int sex) throws Exception {
        ResultActivity activity = launch(diagnosis(myoji, sex, MARCH_15));
        awaitGraph(activity);
        return activity;
    }

    private static int faceOf(TextView pointTextView) {
        // Index 0 of getCompoundDrawables() is the left drawable; the resource it came from tells
        // which face is shown.
        return shadowOf(pointTextView.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String startedClass(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so calls in a row see launches in
        // order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void inputSendsSurnameSexAndDate() {
        InputActivity input = Robolectric.buildActivity(InputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.ownMyojiEditText)).setText("佐藤");
        // Checking the female button makes ownSex 1.
        input.findViewById(R.id.femaleRadioButton).performClick();
        ((DatePicker) input.findViewById(R.id.datePicker)).updateDate(2026, 2, 15);
        input.findViewById(R.id.diagnoseButton).performClick();

        Intent intent = shadowOf(input).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("佐藤", intent.getStringExtra("ownMyoji"));
        assertEquals(1, intent.getIntExtra("ownSex", -1));
        // Compared in milliseconds, since both calendars are midnight of the same day in the same
        // time zone.
        assertEquals(MARCH_15.getTimeInMillis(), ((Calendar) intent.getSerializableExtra("date")).getTimeInMillis());
    }

    @Test
    public void emptySurnameGoesBackToTopAndALinkWithoutDataToInput() {
        // An empty surname sends the user back to TopActivity; a VIEW intent with no data opens
        // InputActivity instead.
        assertEquals(TopActivity.class.getName(), startedClass(launch(diagnosis("", 0, MARCH_15))));
        assertEquals(InputActivity.class.getName(), startedClass(launch(new Intent(Intent.ACTION_VIEW))));
    }

    @Test
    public void diagnosisShowsTitleGraphAndResultDialog() throws Exception {
        ResultActivity activity = diagnose("佐藤", 0);
        assertEquals("3月15日 佐藤さん(男性)の診断結果は…",
                ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount());

        // The day's average is 62: the fourth face.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("佐藤さんの運勢は…", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        // 62 lies in the 51 to 65 band checked in the face test, which gives smile4 both in the
        // dialog and beside the point text.
        assertEquals(R.drawable.smile4, shadowOf(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.smile4, faceOf(activity.findViewById(R.id.pointTextView)));
        assertTrue(((TextView) dialog.findViewById(R.id.messageTextView)).getText().length() > 0);
    }

    @Test
    public void turningThePhoneKeepsTheResult() throws Exception {
        ActivityController<ResultActivity> controller =
                Robolectric.buildActivity(ResultActivity.class, diagnosis("佐藤", 1, MARCH_15)).setup();
        ResultActivity activity = controller.get();
        awaitGraph(activity);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change keeps the same activity object, so the screen handles rotation
        // itself instead of being rebuilt.
        controller.configurationChange(landscape);
        // 3500 covers more than the 3-second graph delay noted at awaitGraph.
        settle(3500);
        assertSame(activity, controller.get());
        assertEquals("3月15日 佐藤さん(女性)の診断結果は…",
                ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount());

        // Any other recreation, such as after the process was stopped, restores the diagnosis.
        controller.recreate();
        ResultActivity recreated = controller.get();
        awaitGraph(recreated);
        assertEquals("3月15日 佐藤さん(女性)の診断結果は…",
                ((TextView) recreated.findViewById(R.id.titleTextView)).getText().toString());
        // The recreated activity is a new object yet holds equal month averages.
        assertEquals(activity.avarageMonth, recreated.avarageMonth);
    }

    @Test
    public void reviewIsAskedForOnlyFourteenDaysAfterTheFirstOk() throws Exception {
        ResultActivity activity = diagnose("佐藤", 0);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.okButton);
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;

        long before = System.currentTimeMillis();
        ok.performClick();
        long first = prefs.getLong("evalDialogTime", 0);
        assertTrue(first >= before);
        // The first OK only stores the time; no review is requested, so no PlayCore log appears.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty());

        prefs.edit().putLong("evalDialogTime", before - 13 * day).commit();
        ok.performClick();
        // At 13 days old the stored time is left unchanged.
        assertEquals(before - 13 * day, prefs.getLong("evalDialogTime", 0));

        prefs.edit().putLong("evalDialogTime", before - 15 * day).commit();
        ok.performClick();
        assertTrue(prefs.getLong("evalDialogTime", 0) >= before);
        // At 15 days old the time is reset to now and a requestInAppReview log appears, so the
        // cutoff lies between 13 and 15 days.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("requestInAppReview")));
    }

    @Test
    public void scoresFollowTheSurnameKeySexAndDate() throws Exception {
        ResultActivity sato = launch(diagnosis("佐藤", 0, MARCH_15));
        // moneyOneDay holds 25 hourly values. Searched from index 6, the best money hour is 16,
        // because its 96 is the highest of indexes 6 to 24.
        assertEquals(Arrays.asList(4, 37, 70, 3, 27, 60, 93, 17, 50, 83, 7, 40, 73, 6, 30, 63, 96, 20, 53, 86, 10, 43, 76, 9, 33), sato.moneyOneDay);
        // The monthly lists have 34 entries with index 3 as the date: three days before it and
        // thirty after.
        assertEquals(Arrays.asList(14, 0, 77, 63, 49, 26, 12, 98, 75, 61, 47, 33, 10, 96, 82, 59, 45, 31, 8, 94, 99, 85, 71, 48, 34,
                20, 97, 83, 69, 46, 32, 18, 4, 81), sato.moneyMonth);
        assertEquals(Arrays.asList(22, 55, 63, 21, 42, 62, 45, 23, 49, 57, 50, 30, 56, 39, 54, 62, 38, 44, 74, 69, 18, 48, 81, 26, 47),
                sato.avarageOneDay);
        assertEquals(Arrays.asList(45, 23, 58, 62, 59, 35, 35, 51, 70, 71, 49, 40, 31, 60, 63, 58, 45, 74, 25, 43, 48, 51, 55, 71, 37,
                40, 38, 60, 64, 27, 27, 49, 53, 63), sato.avarageMonth);
        // Best hour: from hour 6 on, the earliest of the highest; best day: from index 3 (the date) on.
        assertEquals(Arrays.asList(16, 15, 22, 9), Arrays.asList(sato.moneyTopOneDay, sato.tripTopOneDay, sato.workTopOneDay, sato.matchTopOneDay));
        // moneyTopMonth 20 matches the largest monthly money value, 99 at index 20.
        assertEquals(Arrays.asList(20, 3, 12, 17), Arrays.asList(sato.moneyTopMonth, sato.tripTopMonth, sato.workTopMonth, sato.matchTopMonth));

        ResultActivity female = launch(diagnosis("佐藤", 1, MARCH_15));
        // Only the sex changes here, yet the first hourly money value moves from 4 to 41.
        assertEquals(41, (int) female.moneyOneDay.get(0));
        assertEquals(Arrays.asList(18, 8, 13, 18), Arrays.asList(female.moneyTopOneDay, female.tripTopOneDay, female.workTopOneDay, female.matchTopOneDay));

        // One, three and four characters take the other branches of the key.
        ResultActivity one = launch(diagnosis("林", 0, MARCH_15));
        ResultActivity three = launch(diagnosis("佐々木", 0, MARCH_15));
        ResultActivity four = launch(diagnosis("勅使河原", 0, MARCH_15));
        assertEquals(Arrays.asList(21, 14, 84), Arrays.asList(one.moneyOneDay.get(0), three.moneyOneDay.get(0), four.moneyOneDay.get(0)));
        assertEquals(Arrays.asList(91, 88, 13), Arrays.asList(one.moneyMonth.get(3), three.moneyMonth.get(3), four.moneyMonth.get(3)));
        // Where hour 0 or a day before the date scores highest, the best is still searched from hour 6 and the date on.
        ResultActivity watanabe = launch(diagnosis("渡辺", 0, MARCH_15));
        ResultActivity takahashi = launch(diagnosis("高橋", 0, MARCH_15));
        assertEquals(Arrays.asList(7, 19), Arrays.asList(watanabe.workTopOneDay, takahashi.tripTopMonth));
        // Waits for every launched activity's graph, so no delayed work is left running when the
        // test ends.
        awaitGraph(sato, female, one, three, four, watanabe, takahashi);
    }

    @Test
    public void faceAndMessageFollowTheDaysAverageBands() throws Exception {
        // Each pair sits on either side of a band border: 30/31, 40/41, 50/51 and 65/66.
        int[] averages = {30, 31, 40, 41, 50, 51, 65, 66};
        int[] faces = {R.drawable.smile1, R.drawable.smile2, R.drawable.smile2, R.drawable.smile3,
                R.drawable.smile3, R.drawable.smile4, R.drawable.smile4, R.drawable.smile5};
        ResultActivity[] activities = new ResultActivity[averages.length];
        for (int i = 0; i < averages.length; i++) {
            activities[i] = launch(diagnosis("佐藤", 0, MARCH_15));
            // Index 3 is the date's average. It is set right after launch and before the graph
            // appears, so the face and caption read after the wait reflect it.
            activities[i].avarageMonth.set(3, averages[i]);
            // rand is fixed at 0, so each band's caption is the one listed below.
            activities[i].rand = 0;
        }
        awaitGraph(activities);
        String[] captions = {"忍耐の日", "タイミングに注意", "タイミングに注意", "落ち着く日", "落ち着く日", "願いが叶う", "願いが叶う", "ラッキーな1日"};
        for (int i = 0; i < averages.length; i++) {
            TextView point = activities[i].findViewById(R.id.pointTextView);
            assertEquals("average " + averages[i], faces[i], faceOf(point));
            assertEquals("average " + averages[i], captions[i], point.getText().toString());
        }
    }

    @Test
    public void deepLinkGivesTheSameDiagnosis() throws Exception {
        // The link's query carries ownMyoji, ownSex, oneDay, year, month and day; month=3 here is
        // the same month as the zero-based 2 in MARCH_15.
        ResultActivity linked = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://fortune-site.example/myojiGoodLuckResult.htm?ownMyoji=%E4%BD%90%E8%97%A4&ownSex=1&oneDay=0&year=2026&month=3&day=15")));
        ResultActivity typed = launch(diagnosis("佐藤", 1, MARCH_15));
        assertEquals("3月15日 佐藤さん(女性)の診断結果は…", ((TextView) linked.findViewById(R.id.titleTextView)).getText().toString());
        // Both ways in must give identical daily and monthly averages.
        assertEquals(typed.avarageOneDay, linked.avarageOneDay);
        assertEquals(typed.avarageMonth, linked.avarageMonth);
        awaitGraph(linked, typed);
    }

    @Test
    public void toggleSwitchesBetweenHourlyAndMonthly() throws Exception {
        ResultActivity activity = diagnose("佐藤", 0);
        Button toggle = activity.findViewById(R.id.oneDayMonthButton);
        // A second quick tap is ignored while the first one swaps the graph.
        toggle.performClick();
        toggle.performClick();
        settle(3500);
        // Two taps in a row leave oneDay at 1, not back at 0, because the second is dropped while
        // the first swap runs.
        assertEquals(1, activity.oneDay);
        assertEquals("1日の運勢は？", toggle.getText().toString());
        toggle.performClick();
        waitUntil(() -> activity.oneDay == 0);
        assertEquals("1ヶ月間の運勢は？", toggle.getText().toString());
        // The second timer of each tap ends after 4.5 seconds.
        settle(2000);
    }

    private static AlertDialog tapGraph(ResultActivity activity, float x, float y) {
        View graph = ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildAt(0);
        // The graph is drawn onto a 320 by 200 bitmap before the touch; the coordinates passed in
        // are in that bitmap's pixels.
        graph.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (x, y) is what the test sends as the tap.
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void bestTimeTapOffersDetailsCalendarShareAndLine() throws Exception {
        ResultActivity activity = diagnose("佐藤", 0);
        // The money legend (x 50-90, y 160-200 units; one unit is one pixel on this 320-pixel screen).
        AlertDialog menu = tapGraph(activity, 70, 180);
        assertEquals("もっと詳しく", shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        // Item 0 gives the details; 16 is moneyTopOneDay from the score test.
        assertEquals("金運のいい時間は16時です\n\nこの時間にお金に関することをすると、いいことがあるかも。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(tapGraph(activity, 70, 180)).clickOnItem(1);
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // Item 1 opens a calendar event at the best hour: midnight of the date plus 16 hours,
        // lasting one hour.
        assertEquals(MARCH_15.getTimeInMillis() + 16 * 3600000L, event.getLongExtra("beginTime", 0));
        assertEquals(MARCH_15.getTimeInMillis() + 17 * 3600000L, event.getLongExtra("endTime", 0));
        assertTrue(event.getStringExtra("description").endsWith(
                "ownMyoji=%E4%BD%90%E8%97%A4&ownSex=0&oneDay=0&year=2026&month=3&day=15"));

        // Sharing needs READ_MEDIA_IMAGES, so it is granted before item 2 is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(tapGraph(activity, 70, 180)).clickOnItem(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        shadowOf(tapGraph(activity, 70, 180)).clickOnItem(3);
        // Item 3 reports that the messaging app is not installed, since none is installed in the
        // test.
        assertEquals("LINEがインストールされていません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Monthly: the best money day is index 20, 17 days after the date.
        activity.oneDay = 1;
        shadowOf(tapGraph(activity, 70, 180)).clickOnItem(1);
        Calendar day = (Calendar) MARCH_15.clone();
        // 20 − 3 = 17 because index 3 is the date; the event starts at that day's midnight and
        // ends an hour later.
        day.add(Calendar.DAY_OF_MONTH, 17);
        event = shadowOf(activity).getNextStartedActivity();
        assertEquals(day.getTimeInMillis(), event.getLongExtra("beginTime", 0));
        assertEquals(day.getTimeInMillis() + 3600000L, event.getLongExtra("endTime", 0));
    }

    @Test
    public void relatedAppsOpenWhenInstalledElseTheMarket() throws Exception {
        ResultActivity activity = diagnose("佐藤", 0);
        activity.findViewById(R.id.myojiChemistryButton).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.myoji_chemistry_not_installed), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        // With the other app missing, the confirm button opens its market details page.
        assertEquals("market://details?id=net.obdefen.myojiChemistry", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "net.obdefen.myojiOmikuji";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Once the package is installed, the button launches that app's activity directly, passing
        // the surname and the sex as the string "0".
        shadowOf(activity.getPackageManager()).installPackage(installed);
        activity.findViewById(R.id.ownOmikujiButton).performClick();
        Intent omikuji = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.obdefen.myojiOmikuji.LotteryActivity", omikuji.getComponent().getClassName());
        assertEquals("佐藤", omikuji.getStringExtra("myojiKanji"));
        assertEquals("0", omikuji.getStringExtra("sex"));
    }

    @Test
    public void surnameInfoCharmChoiceAndReview() throws Exception {
        ResultActivity activity = diagnose("佐藤", 0);
        activity.findViewById(R.id.ownButton).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("佐藤さん名字の由来はこちら", shadowOf(list).getItems()[0].toString());
        // Item 1 of the surname list points to another app that is not installed, so its prompt
        // appears.
        shadowOf(list).clickOnItem(1);
        assertEquals(activity.getString(R.string.myoji_seat_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        activity.findViewById(R.id.photoButton).performClick();
        // In the photo button's list, item 0 opens the photo usage guide and item 1 the name charm
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(HowToUsePhotoActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.photoButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MyojiOmamoriActivity.class.getName(), startedClass(activity));

        activity.findViewById(R.id.reviewButton).performClick();
        // The review button opens this app's market details page.
        assertEquals("market://details?id=net.obdefen.myojiGoodLuck", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
