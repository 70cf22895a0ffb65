/*
 * Lets the user type a surname and pick one of eight amulet designs, then opens
 * MyojiOmamoriPreviewFragment for the chosen one. onCreateView fills the text field from the
 * optional argument, hides the keyboard when Enter is pressed, wires a button to the history
 * screen and adds one tappable row per design to linearLayout1. A tap on a row reads the field's
 * current text, not the original argument, and passes it with that row's design number as the
 * preview screen's arguments.
 */
package net.obdefen.myojiGoodLuck;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public class MyojiOmamoriSelectFragment extends Fragment {
    private static final String ARG_MYOJI_KANJI = "myojiKanji";
    private OnFragmentInteractionListener mListener;

    String yuraiStr;
    String str;

    private String myojiKanji = "";
    String selectId = "0";

    private ProgressDialog progressDialog;

    public MyojiOmamoriSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the surname stays ""; a Bundle lacking the key yields null, which the
        // check in onCreateView handles.
        if (getArguments() != null) {
            myojiKanji = getArguments().getString(ARG_MYOJI_KANJI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.myoji_omamori_select, container, false);

        EditText myojiKanjiEditText = rootView.findViewById(R.id.myojiKanjiEditText);
        // The text is set only when there is a non-empty surname, so a null value never reaches
        // setText and an empty one leaves the field as laid out.
        if (myojiKanji != null && myojiKanji.length() != 0){
            myojiKanjiEditText.setText(myojiKanji);
        }

        // キーボード改行ボタンのクリックリスナー
        myojiKanjiEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter is handled, so one press hides the keyboard
                // once; returning true consumes the event so the field does not process Enter
                // itself.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // キーボードを隠す
                    InputMethodManager inputMethodManager =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        Button historyButton = rootView.findViewById(R.id.historyButton);
        // Opens the history screen in the same container under the tag "OmamoriHistoryFragment",
        // on the back stack so Back returns here.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                OmamoriHistoryFragment omamoriHistoryFragment = new OmamoriHistoryFragment();
                transaction.replace(R.id.container, omamoriHistoryFragment, "OmamoriHistoryFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });



        // Rows are inflated with a null parent, so layout params set on the row's root in XML are
        // not applied and addView gives each row linearLayout1's default params.
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout linearLayout1 = rootView.findViewById(R.id.linearLayout1);
        // i runs from 1 to 8 inclusive, giving eight rows whose numbers are the omamoriId values
        // the preview screen expects.
        for (int i = 1; i <= 8; i++) {
            View layout = layoutInflater.inflate(R.layout.kamon_omamori_select_list, null);

            ImageView omamoriImageView = layout.findViewById(R.id.omamoriImageView);
            try {
                // For i = 5 this opens "myoji_omamori/myoji_img_05.png", while the preview screen
                // loads the "_preview" file with the same number; a failed load leaves that row's
                // image empty.
                String fileName = "myoji_omamori/myoji_img_" + String.format("%02d", i) + ".png";
                InputStream inputStream = getResources().getAssets().open(fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                SoftReference<Bitmap> refBtm = new SoftReference<Bitmap>(bitmap);
                omamoriImageView.setImageBitmap(refBtm.get());
                inputStream.close();
            } catch (Exception e){
            }

            // The anonymous listener cannot capture the changing loop variable, so each row keeps
            // its own final copy of its number.
            final int position = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager inputMethodManager =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // The field is looked up again when the row is tapped, so the text the user
                    // typed is sent; it may be empty.
                    EditText myojiKanjiEditText = getView().findViewById(R.id.myojiKanjiEditText);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    MyojiOmamoriPreviewFragment myojiOmamoriPreviewFragment = new MyojiOmamoriPreviewFragment();
                    // 引数のセット
                    Bundle args = new Bundle();
                    args.putString("myojiKanji", myojiKanjiEditText.getText().toString());
                    args.putInt("omamoriId", position);
                    myojiOmamoriPreviewFragment.setArguments(args);
                    transaction.replace(R.id.container, myojiOmamoriPreviewFragment, "MyojiOmamoriPreviewFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            linearLayout1.addView(layout);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
            // Sets the screen title; with no framework action bar the call throws, and the
            // exception is only logged.
            getActivity().getActionBar().setTitle("名字・名前御守を作る");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
