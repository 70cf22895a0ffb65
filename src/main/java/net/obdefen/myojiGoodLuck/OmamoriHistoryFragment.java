/*
 * Each time its view is created, builds a scrolling list of the charms in the history table,
 * newest first, one row per charm. Each row shows a small preview of the design and the name
 * written on it. Rows come from SqliteData.getOmamoriHistory() at that moment, so the list shows
 * the database as it was when the view was made.
 */
package net.obdefen.myojiGoodLuck;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

/*作成した御守の一覧*/
public class OmamoriHistoryFragment extends Fragment {

    public OmamoriHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout listLayout = new LinearLayout(getActivity());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes one direct child, so every row goes into this vertical layout.
        scrollView.addView(listLayout);

        SqliteData sqliteData = SqliteData.getInstance(getActivity(), getActivity().getAssets());
        for (ContentValues omamori : sqliteData.getOmamoriHistory()) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setGravity(Gravity.CENTER_VERTICAL);
            // These padding values are raw pixels, not dp.
            row.setPadding(16, 16, 16, 16);

            //デザイン
            ImageView omamoriImageView = new ImageView(getActivity());
            try {
                // Uses the _preview variant of the design file, zero-padded to two digits, so id 3
                // opens myoji_img_03_preview.png.
                InputStream inputStream = getResources().getAssets().open("myoji_omamori/myoji_img_"
                        + String.format("%02d", omamori.getAsInteger("omamori_id")) + "_preview.png");
                omamoriImageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                inputStream.close();
            } catch (Exception e) {
            }
            // If the preview asset is missing, the empty catch leaves the ImageView blank and the
            // row still shows the name. setMaxHeight takes effect only with adjustViewBounds on,
            // capping the preview at 160 pixels.
            omamoriImageView.setAdjustViewBounds(true);
            omamoriImageView.setMaxHeight(160);
            row.addView(omamoriImageView);

            //名前
            TextView myojiTextView = new TextView(getActivity());
            myojiTextView.setText(omamori.getAsString("myoji_kanji"));
            // The size is in sp, the default unit of setTextSize(float).
            myojiTextView.setTextSize(24);
            myojiTextView.setPadding(32, 0, 0, 0);
            row.addView(myojiTextView);

            listLayout.addView(row);
        }
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActionBar() may return null; the catch keeps a missing action bar from stopping the
        // screen.
        try {
            getActivity().getActionBar().setTitle("作成した御守");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
