/*
 * Shows a preview of one amulet design with the surname drawn over it in a brush-style font, and
 * sells it as an in-app purchase. onCreate reads the surname and design number from the arguments,
 * creates the BillingManager with an UpdateListener and loads the font. onCreateView builds the
 * preview and wires up the buy button. A confirmed tap starts the purchase flow directly on
 * Android 10 and later, while older versions first need write-storage permission. UpdateListener
 * consumes each completed purchase, and a successful consume shows a dialog whose OK opens
 * MyojiOmamoriCreatedFragment with the same surname, design number and product id.
 */
package net.obdefen.myojiGoodLuck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

import net.obdefen.util.billing.BillingManager;

public class MyojiOmamoriPreviewFragment extends Fragment {
    /**
     * Loaded once in onCreate and applied to the surname view in onCreateView, so onCreate must
     * run first.
     */
    Typeface tKaisho;
    /**
     * These keys must match the ones callers put into the arguments Bundle;
     * MyojiOmamoriSelectFragment uses the same two strings.
     */
    private static final String ARG_MYOJI_KANJI = "myojiKanji";
    private static final String ARG_OMAMORI_ID = "omamoriId";
    private OnFragmentInteractionListener mListener;

    /**
     * Design number, 1 to 8 when opened from the selection screen, or 0 if no arguments were
     * given; it picks the asset image and is passed on after purchase.
     */
    private int omamoriId;
    private String myojiKanji = "";
    private ProgressDialog progressDialog;

    // Google Play BillingClient
    private BillingManager mBillingManager;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    private UpdateListener mUpdateListener;

    // Set once the billing client setup has finished
    boolean isBillingManagerActive = false;
    private static final String BILLING_PUBLIC_KEY =
            "YOUR_BILLING_PUBLIC_KEY";
    /**
     * Product id used to start the purchase, to match completed purchases in onPurchasesUpdated
     * and as the "productId" argument of the created screen; being a String constant lets it serve
     * as a switch case label.
     */
    static final String SKU_OMAMORI = "13202";

    public MyojiOmamoriPreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults "" and 0 stay in place; if the Bundle lacks the surname
        // key, getString returns null and myojiKanji becomes null.
        if (getArguments() != null) {
            myojiKanji = getArguments().getString(ARG_MYOJI_KANJI);
            omamoriId = getArguments().getInt(ARG_OMAMORI_ID);
        }

        // create new listener
        mUpdateListener = new UpdateListener();

        // create new billing manager.
        mBillingManager = new BillingManager(getActivity(), mUpdateListener);

        // 漢字フォントの読み込み
        AssetManager assets = getActivity().getAssets();
        // Typeface.createFromAsset reads the font file from the app's assets; it is done once per
        // fragment instance and reused by each view created later.
        tKaisho = Typeface.createFromAsset(assets, "TKaisho-GT01.ttc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.myoji_omamori_preview, container, false);

        ImageView omamoriImageView = rootView.findViewById(R.id.omamoriImageView);

        // If the asset is missing or cannot be decoded, the exception is swallowed, the image view
        // stays empty and the rest of the screen is still built.
        try {
            // The number is zero-padded to two digits, so omamoriId 3 gives
            // "myoji_omamori/myoji_img_03_preview.png", the preview variant of the selection
            // screen's image.
            String fileName = "myoji_omamori/myoji_img_" + String.format("%02d", omamoriId) + "_preview.png";
            InputStream inputStream = getResources().getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // The local variable bitmap still holds a strong reference, so get() returns the
            // decoded bitmap here.
            SoftReference<Bitmap> refBtm = new SoftReference<Bitmap>(bitmap);
            omamoriImageView.setImageBitmap(refBtm.get());
            inputStream.close();
        } catch (Exception e){
        }
        FontFitTextView myojiTextView = rootView.findViewById(R.id.myojiTextView);
        myojiTextView.setTypeface(tKaisho);
        // Shows the surname exactly as it was passed in, which may be empty.
        myojiTextView.setText(myojiKanji);

        ImageButton omamoriImageButton = rootView.findViewById(R.id.omamoriImageButton);
        omamoriImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog for the paid purchase; the cancel button has a null
                // listener, so it only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("名字・名前御守を作成")
                        .setMessage("名字・名前御守を作成しますか？(300円)")
                        .setPositiveButton("作成する", new DialogInterface.OnClickListener() {
                            // Below Android 10 there are three outcomes: if permission is granted
                            // the purchase starts; if it was denied before, an explanation dialog
                            // offers the app's system settings page; otherwise the system
                            // permission prompt is shown with REQUEST_CODE.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Android 10以降なら権限処理なし
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    mBillingManager.initiatePurchaseFlow(SKU_OMAMORI, BillingClient.SkuType.INAPP);
                                } else {
                                    // 権限の確認
                                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        // 承認済みの場合
                                        mBillingManager.initiatePurchaseFlow(SKU_OMAMORI, BillingClient.SkuType.INAPP);
                                    } else {
                                        // 許可されていない場合
                                        // 以前に拒否されている場合
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            // 説明ダイアログ表示
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("お知らせ")
                                                    .setMessage("ストレージへのアクセスを許可してください")
                                                    .setNegativeButton("キャンセル", null)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // システムの設定画面を起動する
                                                            Intent intent = new Intent();
                                                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            // The "package:" URI combined with
                                                            // ACTION_APPLICATION_DETAILS_SETTINGS opens the
                                                            // details page of this app, where the user can grant
                                                            // storage access by hand.
                                                            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                                            intent.setData(uri);
                                                            startActivity(intent);
                                                        }
                                                    })
                                                    .show();
                                        }
                                        // 初回のみ
                                        else {
                                            // 許可を求める
                                            requestPermissions(
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    REQUEST_CODE);
                                        }
                                    }
                                }
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
            }
        });

        return rootView;
    }

    /**
     * Request code for the storage permission request
     */
    static final int REQUEST_CODE = 1;

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment is no longer attached to its activity.
        mListener = null;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        try {
            // getActionBar returns null when the activity has no framework action bar, so the call
            // can throw; the exception is caught and only logged, leaving the title unchanged.
            getActivity().getActionBar().setTitle("名字・名前御守プレビュー");
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Handles the OK button of the purchase-complete dialog. Only BUTTON_NEUTRAL is acted on and
     * any other button value is ignored. The replacement reads myojiKanji and omamoriId from the
     * enclosing fragment and goes on the back stack, so Back returns to this preview.
     */
    public class CompletedListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    MyojiOmamoriCreatedFragment myojiOmamoriCreatedFragment = new MyojiOmamoriCreatedFragment();
                    // 引数のセット
                    Bundle args = new Bundle();
                    args.putString("myojiKanji", myojiKanji);
                    args.putInt("omamoriId", omamoriId);
                    args.putString("productId", SKU_OMAMORI);
                    myojiOmamoriCreatedFragment.setArguments(args);
                    transaction.replace(R.id.container, myojiOmamoriCreatedFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    break;
            }
        }
    }

    // 購入処理
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        /**
         * BillingManager calls this once its client is connected; the flag records that the
         * connection is ready.
         */
        @Override
        public void onBillingClientSetupFinished() {
            // Billing関連の準備が完了した時に呼ばれる
            isBillingManagerActive = true;
        }

        /**
         * Purchases that are not yet PURCHASED (for example pending ones) are skipped. Each
         * completed purchase of SKU_OMAMORI is consumed so the same product can be bought again,
         * and the result is reported later to onConsumeFinished.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {

            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Only the first product id of each purchase is checked, and ids other than
                // SKU_OMAMORI fall through without action.
                switch (purchase.getSkus().get(0)) {
                    case SKU_OMAMORI:
                        // Consume
                        mBillingManager.consumeAsync(purchase.getPurchaseToken());

                        break;
                }
            }
        }

        /**
         * The billing callback is not guaranteed to run on the main thread, so both branches post
         * their dialog through runOnUiThread, because dialogs must be built on the UI thread.
         */
        @Override
        public void onConsumeFinished(String token, int result) {
            if (result == BillingClient.BillingResponseCode.OK) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ここに書いたコードはメインスレッドで実行される
                        CompletedListener completedListener = new CompletedListener();
                        // The dialog cannot be cancelled by Back or an outside touch, so pressing
                        // OK is the only way to close it, and that is what opens the
                        // created-amulet screen.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("完了")
                                .setMessage("御守を購入しました。")
                                .setNeutralButton("OK", completedListener)
                                .setCancelable(false)
                                .show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                });

            } else {
                // For any result other than OK, a notice dialog is shown, and its button rebuilds
                // this preview screen with the same surname and design.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("お知らせ")
                                .setMessage("処理中です")
                                .setPositiveButton("次へ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        // A new instance creates its own BillingManager in
                                        // onCreate, while this one releases its manager in
                                        // onDestroy.
                                        MyojiOmamoriPreviewFragment myojiOmamoriPreviewFragment = new MyojiOmamoriPreviewFragment();
                                        // 引数のセット
                                        Bundle args = new Bundle();
                                        args.putString("myojiKanji", myojiKanji);
                                        args.putInt("omamoriId", omamoriId);
                                        myojiOmamoriPreviewFragment.setArguments(args);
                                        // Uses the same tag as the selection screen gives to this
                                        // fragment, and the transaction is added to the back
                                        // stack.
                                        transaction.replace(R.id.container, myojiOmamoriPreviewFragment, "MyojiOmamoriPreviewFragment");
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection owned by this fragment; the null check covers the case
        // where onCreate never assigned the manager.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
