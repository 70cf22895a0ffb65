/*
 * Robolectric tests that drive the name charm screens: the design list and the history, the
 * preview after a name and design are picked, and three purchase outcomes. These are unpaid, paid
 * and consumed, and a refused consume. BillingClient.paidForTest decides whether a purchase counts
 * as paid and is reset after each test. History checks compare row counts before and after, so
 * rows left by earlier actions don't change the result. The preview and create helpers take a test
 * to the preview and through the confirmation dialog.
 */
package net.obdefen.myojiGoodLuck;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.List;

import static net.obdefen.myojiGoodLuck.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyojiOmamoriTest {

    @After
    public void unpaid() {
        // Resets the static flag so a paid purchase in one test can't carry over into the next.
        BillingClient.paidForTest = false;
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment now in the activity's container, which is the screen the user sees.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<ContentValues> history(FragmentActivity activity) {
        return SqliteData.getInstance(activity, activity.getAssets()).getOmamoriHistory();
    }

    /** Opens the charm screen, enters the name and picks the third design. */
    private static FragmentActivity preview(String name) throws Exception {
        // Builds a fresh activity on each call, so callers get a new one rather than the one they
        // had.
        FragmentActivity activity = Robolectric.buildActivity(MyojiOmamoriActivity.class).setup().get();
        settle(0);
        // Child index 2 is the third design; the first test expects it to open the preview with
        // omamoriId 3.
        Fragment select = shown(activity);
        ((EditText) select.getView().findViewById(R.id.myojiKanjiEditText)).setText(name);
        ((LinearLayout) select.getView().findViewById(R.id.linearLayout1)).getChildAt(2).performClick();
        settle(0);
        return activity;
    }

    /** Taps create and confirms; the billing answers come on the main looper. */
    private static void create(FragmentActivity activity) throws Exception {
        shown(activity).getView().findViewById(R.id.omamoriImageButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation shows the price before anything is bought.
        assertEquals("名字・名前御守を作成しますか？(300円)", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    @Test
    public void selectShowsEightDesignsOpensPreviewAndHistory() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MyojiOmamoriActivity.class).setup().get();
        settle(0);
        Fragment select = shown(activity);
        assertTrue(select instanceof MyojiOmamoriSelectFragment);
        LinearLayout designs = select.getView().findViewById(R.id.linearLayout1);
        // The select screen lists eight designs, each with its image loaded.
        assertEquals(8, designs.getChildCount());
        for (int i = 0; i < 8; i++) {
            assertNotNull(((ImageView) designs.getChildAt(i).findViewById(R.id.omamoriImageView)).getDrawable());
        }
        select.getView().findViewById(R.id.historyButton).performClick();
        settle(0);
        // The history button replaces the select screen with the history list in the same
        // container.
        assertTrue(shown(activity) instanceof OmamoriHistoryFragment);

        // preview builds a new activity, so the variable now points at that one.
        activity = preview("佐藤");
        Fragment preview = shown(activity);
        assertTrue(preview instanceof MyojiOmamoriPreviewFragment);
        assertEquals(3, preview.getArguments().getInt("omamoriId"));
        FontFitTextView name = preview.getView().findViewById(R.id.myojiTextView);
        assertEquals("佐藤", name.getText().toString());
        assertNotNull(name.getTypeface());
        assertNotNull(((ImageView) preview.getView().findViewById(R.id.omamoriImageView)).getDrawable());
    }

    @Test
    public void unpaidPurchaseStaysOnThePreview() throws Exception {
        FragmentActivity activity = preview("佐藤");
        int before = history(activity).size();
        create(activity);
        // Without payment the preview stays, the latest dialog still has the create title rather
        // than the completion title 完了, and no history row is added.
        assertTrue(shown(activity) instanceof MyojiOmamoriPreviewFragment);
        assertEquals("名字・名前御守を作成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(before, history(activity).size());
    }

    @Test
    public void paidPurchaseIsConsumedThenTheCharmIsMadeSavedAndListed() throws Exception {
        BillingClient.paidForTest = true;
        FragmentActivity activity = preview("佐藤");
        int before = history(activity).size();
        create(activity);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("完了", shadowOf(done).getTitle().toString());
        // The completion dialog's neutral button opens the created charm screen.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle(0);

        Fragment created = shown(activity);
        assertTrue(created instanceof MyojiOmamoriCreatedFragment);
        // The purchase's product id must reach the created fragment's arguments.
        assertEquals("13202", created.getArguments().getString("productId"));
        assertNotNull(((BitmapDrawable) ((ImageView) created.getView()).getDrawable()).getBitmap());

        List<ShadowContentResolver.InsertStatement> saved = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The last insert into the content resolver is the MediaStore row from saveImage; its PNG
        // type shows the Android 10 and later path ran.
        ContentValues image = saved.get(saved.size() - 1).getContentValues();
        assertEquals("image/png", image.getAsString(MediaStore.Images.Media.MIME_TYPE));

        List<ContentValues> made = history(activity);
        assertEquals(before + 1, made.size());
        // The new row comes first because the history is read newest first.
        assertEquals("佐藤", made.get(0).getAsString("myoji_kanji"));
        assertEquals(3, (int) made.get(0).getAsInteger("omamori_id"));

        // The history lists it.
        FragmentActivity again = Robolectric.buildActivity(MyojiOmamoriActivity.class).setup().get();
        shown(again).getView().findViewById(R.id.historyButton).performClick();
        settle(0);
        // Child 0 of the ScrollView is the list layout, and in each row child 1 is the name, after
        // the preview image.
        LinearLayout rows = (LinearLayout) ((android.view.ViewGroup) shown(again).getView()).getChildAt(0);
        assertEquals(before + 1, rows.getChildCount());
        assertEquals("佐藤", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void refusedConsumeShowsTheNotice() throws Exception {
        FragmentActivity activity = preview("佐藤");
        settle(0);
        // Delivers a purchase straight to the billing listener without the create dialog; the test
        // expects its consume to be refused.
        BillingClient.deliverForTest(Collections.singletonList(new Purchase("13202", "not-sold", Purchase.PurchaseState.PURCHASED)));
        settle(100);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // A refused consume shows this notice. Closing it leaves the preview in place, and no
        // created fragment is added.
        assertEquals("処理中です", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertTrue(shown(activity) instanceof MyojiOmamoriPreviewFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MyojiOmamoriCreatedFragment"));
    }
}
