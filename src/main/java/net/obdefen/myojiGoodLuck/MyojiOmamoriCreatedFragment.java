/*
 * Shows a finished name charm: it loads the chosen design image, writes the name on it and shows
 * the result as the fragment's whole view. onCreate reads the name, design number and product id
 * from the arguments and draws the bitmap each time the fragment is created. Only on first
 * creation does it also save a PNG to shared images and add a row to the charm history.
 * onCreateView only wraps the bitmap that is already drawn, so it relies on onCreate having run
 * first.
 */
package net.obdefen.myojiGoodLuck;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/*購入した名字・名前御守の表示と保存*/
public class MyojiOmamoriCreatedFragment extends Fragment {
    private static final String ARG_MYOJI_KANJI = "myojiKanji";
    private static final String ARG_OMAMORI_ID = "omamoriId";
    private static final String ARG_PRODUCT_ID = "productId";

    /**
     * Starts empty, so a fragment opened without arguments still has a string to draw and record.
     */
    private String myojiKanji = "";
    private int omamoriId;
    private String productId;
    /**
     * Not kept in saved state, so every recreation draws it again in onCreate.
     */
    private Bitmap omamoriBitmap;

    public MyojiOmamoriCreatedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            myojiKanji = getArguments().getString(ARG_MYOJI_KANJI);
            omamoriId = getArguments().getInt(ARG_OMAMORI_ID);
            productId = getArguments().getString(ARG_PRODUCT_ID);
        }
        omamoriBitmap = drawOmamori();

        //作成した時だけ保存して、履歴に記録します。
        if (savedInstanceState == null) {
            // saveImage catches its own failures, so the history row below is written even when
            // the image could not be stored.
            saveImage(omamoriBitmap);
            SqliteData.getInstance(getActivity(), getActivity().getAssets())
                    .insertOmamoriHistory(myojiKanji, omamoriId, productId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare ImageView built in code rather than from a layout; the tests read the bitmap by
        // casting getView() to ImageView.
        ImageView omamoriImageView = new ImageView(getActivity());
        omamoriImageView.setImageBitmap(omamoriBitmap);
        return omamoriImageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActionBar() returns null when the host has no action bar, and the catch keeps a
        // failed title from stopping the screen.
        try {
            getActivity().getActionBar().setTitle("名字・名前御守");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // デザインの画像に名前を楷書体で書きます。
    private Bitmap drawOmamori() {
        Bitmap bitmap;
        try {
            // The design number is zero-padded to two digits, so design 3 opens
            // myoji_omamori/myoji_img_03.png.
            InputStream inputStream = getResources().getAssets().open(
                    "myoji_omamori/myoji_img_" + String.format("%02d", omamoriId) + ".png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Must be mutable, because the Canvas below draws on this bitmap directly.
            options.inMutable = true;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (Exception e) {
            // If opening or decoding the asset throws, a blank 240 by 360 white bitmap takes its
            // place so drawing can go on.
            bitmap = Bitmap.createBitmap(240, 360, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "TKaisho-GT01.ttc"));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 幅の8割に収まる大きさにします。
        float size = bitmap.getWidth() / 2f;
        paint.setTextSize(size);
        // On a 240-pixel-wide design the search starts at 120 and lowers the size by 1 until the
        // name measures at most 192 pixels, never going below 8.
        while (size > 8 && paint.measureText(myojiKanji) > bitmap.getWidth() * 0.8f) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Center alignment puts the middle of the text at half the width. The baseline sits size/3
        // below the vertical middle to lower the glyphs toward the center: height 360 and size 90
        // give a baseline at 180 + 30 = 210.
        canvas.drawText(myojiKanji, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f + size / 3, paint);
        return bitmap;
    }

    // 画像を保存します。Android 10以降は MediaStore、それより前は外部ストレージへ。
    private void saveImage(Bitmap bitmap) {
        String filename = System.currentTimeMillis() + ".png";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // IS_PENDING 1 keeps the new entry hidden from other apps while the bytes are
                // written; the update below sets it to 0 to publish it.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                ContentResolver resolver = getActivity().getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // The quality value is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } else {
                // Before Android 10 the file goes straight into the top folder of external
                // storage, named by the current time in milliseconds.
                File file = new File(Environment.getExternalStorageDirectory(), filename);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception e) {
            // Each failure is only printed; the caller is not told and nothing is retried.
            e.printStackTrace();
        }
    }
}
