/*
 * Shows a fortune reading for a surname, a sex and a day. onCreate takes those inputs from intent
 * extras, from a view URI or from saved state. calcChemistry then turns them into hourly and daily
 * scores for five categories, plus the index of each category's best slot. After a three second
 * wait, a DrawingView plots four of those categories as smoothed curves, and a dialog shows a face
 * and one of ten messages chosen by the selected day's average and the saved random index. A
 * toggle swaps the graph between its 25-hour and 34-day forms using two timed worker threads and
 * the buttonTapped flag, while icon taps open OneDayMonthDialogListener for details, a calendar
 * entry, an image share through saveImage, or a text message. The other buttons open apps by
 * package name or offer their store page, and a banner ad, an in-app review prompt and a click
 * logger complete the screen.
 */
package net.obdefen.myojiGoodLuck;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/*診断結果画面クラス*/
public class ResultActivity extends Activity implements Runnable{

    /**
     * Surname being read; every button label, the titles and the score key in calcChemistry come
     * from it. On a fresh start onCreate sends the user to TopActivity when it is null or empty,
     * before any score is computed.
     */
    String ownMyoji;
    /**
     * 0 is shown as male and any other value as female; the value is also multiplied into every
     * score formula, so the two sexes get shifted curves for the same surname and day.
     */
    int ownSex;
    /**
     * Day the reading is for. It is replaced in onCreate by the extra, the URI fields or the saved
     * state, and every place that steps through days works on a clone, so this value keeps the day
     * it was given.
     */
    Calendar date  = new GregorianCalendar();
    /**
     * Click handlers built in onCreate and attached to their buttons at the end of it; each
     * launches another screen or app, or opens a small choice dialog.
     */
    View.OnClickListener myojiChemistryListener;
    View.OnClickListener namaeListener;
    View.OnClickListener namaeOmikujiListener;
    View.OnClickListener ownOmikujiListener;
    View.OnClickListener ownListener;
    View.OnClickListener jinjaBukkakuListener;
    View.OnClickListener myojiMarriageListener;
    View.OnClickListener photoListener;
    /**
     * Which graph is showing: 0 means the 25 hourly points and 1 the 34 daily points. It starts at
     * 0, only the toggle's delayed swap flips it, and onDraw, the touch hit tests and the calendar
     * link all read it.
     */
    int oneDay;
    /**
     * Hourly lists hold 25 values, where the index is the hour from 0 to 24; calcChemistry
     * replaces every list with a fresh one on each run rather than appending.
     */
    ArrayList<Integer> moneyOneDay = new ArrayList<Integer>();
    /**
     * Daily lists hold 34 values; index i is the day i - 3 from date, so index 3 is date itself
     * and the range runs from three days before to thirty days after.
     */
    ArrayList<Integer> moneyMonth = new ArrayList<Integer>();
    ArrayList<Integer> tripOneDay = new ArrayList<Integer>();
    ArrayList<Integer> tripMonth = new ArrayList<Integer>();
    ArrayList<Integer> workOneDay = new ArrayList<Integer>();
    ArrayList<Integer> workMonth = new ArrayList<Integer>();
    ArrayList<Integer> matchOneDay = new ArrayList<Integer>();
    ArrayList<Integer> matchMonth = new ArrayList<Integer>();
    ArrayList<Integer> healthOneDay = new ArrayList<Integer>();
    ArrayList<Integer> healthMonth = new ArrayList<Integer>();
    /**
     * Index of the best hour in the matching hourly list, always between 6 and 24. It is shown as
     * the hour in the dialogs and also sets the x position of the icon drawn above the graph.
     */
    int moneyTopOneDay;
    /**
     * Index of the best day in the matching daily list, between 3 and 33; subtracting 3 gives the
     * day offset from date, as OneDayMonthDialogListener does.
     */
    int moneyTopMonth;
    int tripTopOneDay;
    int tripTopMonth;
    int workTopOneDay;
    int workTopMonth;
    int matchTopOneDay;
    int matchTopMonth;
    int healthTopOneDay;
    int healthTopMonth;
    /**
     * Per-slot average of the money, trip, work and match scores with integer division, health
     * left out. avarageMonth.get(3), the selected day itself, chooses the face and the message in
     * the start-up result dialog.
     */
    ArrayList<Integer> avarageOneDay = new ArrayList<Integer>();
    ArrayList<Integer> avarageMonth = new ArrayList<Integer>();
    int averageTopOneDay;
    int averageTopMonth;
    int loveFixBackKind = 0;
    String alertTag = "0";
    /**
     * Spinner shared by the start-up wait and by each toggle tap. Each tap replaces it with a new
     * dialog, and the delayed runnables and the handler dismiss whichever one is current.
     */
    private ProgressDialog progressDialog;
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private String ApiKey = "YOUR_API_KEY";
    /**
     * The graph view. It stays null until the delayed start-up runnable adds it to the layout, so
     * the toggle swap and saveImage both depend on that runnable having run.
     */
    View drawingView;
    /**
     * Last bitmap captured from the graph by saveImage, kept as a field after compression.
     */
    Bitmap bmp;
    /**
     * Jingle player. A new one is made at start-up and on each toggle tap; each releases itself
     * when playback completes, or is released at once in silent or vibrate mode.
     */
    MediaPlayer mp;
    /**
     * Random index from 0 to 9 that picks the message pair in the result dialog. It is saved in
     * onSaveInstanceState, so a recreated screen shows the same text as before.
     */
    int rand;
    /**
     * Y position of the last ACTION_DOWN on the apps WebView, replayed onto the later events of
     * the same gesture by the touch listener.
     */
    float m_downY;

    /**
     * Return codes of sdcardWriteReady: external storage is mounted, or only app-private files can
     * be used.
     */
    private static final int SAVE_TO_SD = 0;
    private static final int SAVE_TO_LOCAL = 1;
    private final String RESULT_FAIL = "0";
    private final String RESULT_SUCCESS = "1";

    /**
     * Created on the UI thread in onCreate, so the message sent from the worker thread in run() is
     * handled on the UI thread, where dialogs may be touched.
     */
    private Handler handler;

    /**
     * Banner ad. onCreate replaces the layout's own view with one built in code, and the lifecycle
     * methods pause, resume and destroy whichever one is current.
     */
    private AdView adView;
    /**
     * Where saveImage put the last image: a file path below Android 10 or when storage is not
     * mounted, and a content URI string from Android 10 on. The share branch turns it back into a
     * URI to match.
     */
    String imgFileName;

    /**
     * Request code passed with the storage permission requests made from the share branch.
     */
    static final int REQUEST_CODE = 1;

    /**
     * True from a toggle tap until the swap or the handler clears it; while it is set, further
     * taps on the toggle do nothing, so threads and spinners cannot pile up.
     */
    boolean buttonTapped = false;



    //起動時に呼び出される
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);

        // The bottom WebView loads a bundled HTML page, and its transparent background lets the
        // layout behind it show through.
        WebView appsWebView = findViewById(R.id.appsWebView);
        appsWebView.loadUrl("file:///android_asset/apps.html");
        appsWebView.setBackgroundColor(Color.TRANSPARENT);

        //ページ内リンクを外部ブラウザで開く
        appsWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is swallowed. Any other link is handed to an external app through
                // ACTION_VIEW, and returning true stops the WebView from loading it itself.
                if(url == null) return true;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK together with MULTIPLE_TASK starts the target in a task of its own
                // instead of stacking it on this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
                return true;
            }
        } );

        appsWebView.setVerticalScrollBarEnabled(false);

        appsWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // For move, up and cancel events the y coordinate is pinned to the down position,
                // so the WebView sees only horizontal motion within a gesture. Returning false
                // still lets the WebView handle the altered event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        event.setLocation(event.getX(), m_downY); // 縦方向の位置を押下時に戻す
                        break;
                }
                return false;
            }
        });

        //ハンドラ作成
        handler = new Handler() {
            // Runs on the UI thread for the empty message that run() sends 4.5 seconds after a
            // toggle tap. It closes the spinner if the swap left it up and re-enables the toggle;
            // the message contents are never read.
            @Override
            public void handleMessage(Message msg){
                //ProgressDialogを閉じる
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                buttonTapped = false;
                if(alertTag.equals(RESULT_SUCCESS)){
                }
            }
        };

        // Hardware volume keys adjust the music stream while this screen is in front, rather than
        // the ringer volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //起動前の画面から来た場合
        if(savedInstanceState == null || savedInstanceState.isEmpty()){

            //他アプリ名字からの場合
            if(getIntent().hasExtra("othersMyoji") || getIntent().hasExtra("date")) {
                // Extras path: the surname, the sex and a Calendar passed as a serializable extra.
                // This path is taken when either othersMyoji or date is present, but only
                // ownMyoji, ownSex and date are read.
                ownMyoji = getIntent().getExtras().getString("ownMyoji");
                ownSex = getIntent().getExtras().getInt("ownSex");
                date = (Calendar) getIntent().getExtras().get("date");
            }
            //ほかアプリからの場合
            else if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
                // View-intent path: the values come from the URI query. With no data at all,
                // InputActivity is opened and the rest of setup is skipped by the return.
                Uri uri = getIntent().getData();
                //データがない場合
                if(uri == null){
                    Intent intent = new Intent(this, InputActivity.class);
                    startActivity(intent);
                    return;
                }
                this.ownMyoji = uri.getQueryParameter("ownMyoji");
                // Integer.parseInt throws NumberFormatException when a parameter is missing or is
                // not a number, and nothing in onCreate catches it.
                ownSex = Integer.parseInt(uri.getQueryParameter("ownSex"));
                int year = Integer.parseInt(uri.getQueryParameter("year"));
                int month = Integer.parseInt(uri.getQueryParameter("month"));
                int day = Integer.parseInt(uri.getQueryParameter("day"));
                // Calendar months are zero-based, so the 1-based month from the URI is reduced by
                // one. A calendar built from year, month and day holds midnight of that day.
                date = new GregorianCalendar(year, month-1, day);
            }else{
                // Any other launch brings no inputs, so InputActivity is opened and setup stops
                // here.
                Intent intent = new Intent(this, InputActivity.class);
                startActivity(intent);
                return;
            }

            // The empty-surname check runs only on this fresh-start branch, before calcChemistry
            // reads charAt(0), which needs at least one character.
            if(ownMyoji == null || ownMyoji.length() == 0) {
                Intent intent = new Intent(this, TopActivity.class);
                startActivity(intent);
                return;
            }

            // Spinner for the staged three second wait; the delayed runnable further down closes
            // it when the graph and the result dialog appear.
            progressDialog = new ProgressDialog(this, R.style.dialog_bg);
            progressDialog.setTitle("");
            progressDialog.setMessage("診断中…");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            //ダイアログ外をクリックしても終了しない
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor a tap outside can close it, so only the code dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Math.random() returns a value in [0, 1), so rand is 0 to 9, one slot of each
            // ten-entry message array.
            rand = (int)(10 * Math.random());
            // Fills every score list and top index before the delayed runnable reads them; the
            // restore branch makes the same call.
            calcChemistry();

            mp = MediaPlayer.create(this, R.raw.canon);
            try {
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                int mode = am.getRingerMode();
                // The jingle plays only in normal ringer mode; silent and vibrate skip it and
                // release the player at once. Otherwise it releases itself when playback completes.
                if (mode == AudioManager.RINGER_MODE_SILENT
                        || mode == AudioManager.RINGER_MODE_VIBRATE) {
                    mp.release();
                } else {
                    //再生する
                    mp.start();
                    //終了を検知するリスナー
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            //再生が終了したらリソースを開放する
                            mp.release();
                        }
                    });
                }
            } catch (Exception e) {
                // Audio errors are only logged, so a failed jingle does not stop the reading from
                // showing.
                e.printStackTrace();
            }

        }
        //作り直された場合は保存した診断を戻して計算し直す
        else{
            // Recreated screen: the inputs and rand come back from onSaveInstanceState, and the
            // scores are recomputed, since calcChemistry gives the same output for the same
            // inputs. No spinner or jingle is made here, but the delayed graph and result dialog
            // below still run.
            ownMyoji = savedInstanceState.getString("ownMyoji");
            ownSex = savedInstanceState.getInt("ownSex");
            date = (Calendar) savedInstanceState.getSerializable("date");
            rand = savedInstanceState.getInt("rand");
            calcChemistry();
        }

        // Labels embed the surname, so they are set only after ownMyoji is known on either branch.
        Button myojiChemistryButton = findViewById(R.id.myojiChemistryButton);
        myojiChemistryButton.setText(ownMyoji + "さんの恋愛運は?");

        Button namaeButton = findViewById(R.id.namaeButton);
        namaeButton.setText(ownMyoji + "さんの字画診断は?");

        Button ownButton = findViewById(R.id.ownButton);
        ownButton.setText(ownMyoji + "さん名字情報");

        String sex = "";
        if(ownSex == 0){
            sex = "男性";
        }else{
            sex = "女性";
        }

        //タイトルメッセージ
        TextView titleTextView = this.findViewById(R.id.titleTextView);
        // MONTH is zero-based, hence the +1. The addition happens before any string is involved
        // because it is the leftmost operation, so this yields the month number and not a joined
        // string.
        String dateStr = date.get(Calendar.MONTH)+1 + "月" + date.get(Calendar.DAY_OF_MONTH)+"日 ";
        titleTextView.setText(dateStr + ownMyoji + "さん(" +sex +")の診断結果は…");

        // Captured so the worker thread can call runOnUiThread on this activity.
        final Activity activity = this;
        // Waits 3 seconds off the UI thread, then builds the graph and the result dialog on the UI
        // thread, the only thread allowed to touch views. The lists read here are filled by
        // calcChemistry, which runs earlier in both branches above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Staged wait that keeps the spinner on screen; an interrupt only shortens it.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //グラフ
                        LinearLayout layout = findViewById(R.id.linearLayout);
                        // The graph view is created only now, so drawingView is null during the
                        // first three seconds after start.
                        drawingView = new DrawingView(ResultActivity.this);
                        layout.addView(drawingView);
                        drawingView.refreshDrawableState();
                        drawingView.setBackgroundColor(Color.WHITE);
                        drawingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                        //ProgressDialogを終了する。
                        if(progressDialog != null) {
                            // Null on the recreated branch, where no spinner was created.
                            progressDialog.dismiss();
                        }

                        final Dialog dialog = new Dialog(ResultActivity.this);
                        dialog.setContentView(R.layout.result_dialog);
                        String title = ownMyoji + "さんの運勢は…";
                        // The window title is the month and day; the surname title goes into the
                        // layout's own title view further down.
                        dialog.setTitle(date.get(Calendar.MONTH)+1 + "月" + date.get(Calendar.DAY_OF_MONTH)+"日 ");

                        // Found in the activity layout, not in the dialog: it receives the short
                        // headline with the same face icon beside it, so the result stays visible
                        // after the dialog closes.
                        TextView pointTextView = findViewById(R.id.pointTextView);

                        String message = "";
                        //表情画像
                        int weatherImage = R.drawable.smile1;
                        if(avarageMonth.get(3) > 65) {
                            weatherImage = R.drawable.smile5;
                            pointTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.smile5, 0, 0, 0);
                            String[] messageArray = new String[10];
                            messageArray[0] = "いいことがいっぱい起こりそう";
                            messageArray[1] = "幸せな気分になれる";
                            messageArray[2] = "何もかも満たされる日";
                            messageArray[3] = "自然にいいことが起きる日";
                            messageArray[4] = "何でも最高の日";
                            messageArray[5] = "刺激的なことがありそう";
                            messageArray[6] = "何をしても楽しくなれる予感";
                            messageArray[7] = "感覚が鋭くなる予感";
                            messageArray[8] = "自然と気持ちが高まる";
                            messageArray[9] = "理想通りに事が運ぶ";

                            String[] messageArray2 = new String[10];
                            messageArray2[0] = "ラッキーな1日";
                            messageArray2[1] = "ハッピーな1日";
                            messageArray2[2] = "満たされる日";
                            messageArray2[3] = "いいことが起きる";
                            messageArray2[4] = "最高の1日!!";
                            messageArray2[5] = "刺激的な日";
                            messageArray2[6] = "楽しい1日";
                            messageArray2[7] = "感覚が研ぎ澄まされる";
                            messageArray2[8] = "気持ちが高まる";
                            messageArray2[9] = "理想通りになる日";

                            // The same rand index picks both the long dialog message and the
                            // headline, so the two texts always belong together. The four bands
                            // below follow the same pattern.
                            message = messageArray[rand];
                            pointTextView.setText(messageArray2[rand]);

                        }else if(avarageMonth.get(3) > 50) {
                            weatherImage = R.drawable.smile4;
                            pointTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.smile4, 0, 0, 0);

                            String[] messageArray = new String[10];
                            messageArray[0] = "願いが叶いそう";
                            messageArray[1] = "心にゆとりが生まれそう";
                            messageArray[2] = "積極的になれる日";
                            messageArray[3] = "不思議な力が働く";
                            messageArray[4] = "素直になれる予感";
                            messageArray[5] = "信頼関係が生まれる日";
                            messageArray[6] = "思い通りになる日";
                            messageArray[7] = "楽しい時間が過ごせそう";
                            messageArray[8] = "気分良く過ごせる日";
                            messageArray[9] = "人の気持ちがよくわかる日";


                            String[] messageArray2 = new String[10];
                            messageArray2[0] = "願いが叶う";
                            messageArray2[1] = "ゆとりが持てる";
                            messageArray2[2] = "積極的になれる";
                            messageArray2[3] = "不思議な力が";
                            messageArray2[4] = "素直になれる";
                            messageArray2[5] = "信頼しあえる";
                            messageArray2[6] = "思い通りになる";
                            messageArray2[7] = "楽しい時間";
                            messageArray2[8] = "気分がいい";
                            messageArray2[9] = "人の気持ちがわかる";

                            message = messageArray[rand];
                            pointTextView.setText(messageArray2[rand]);
                        }else if(avarageMonth.get(3) > 40) {
                            weatherImage = R.drawable.smile3;
                            pointTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.smile3, 0, 0, 0);
                            String[] messageArray = new String[10];
                            messageArray[0] = "落ち着いて考えられる";
                            messageArray[1] = "気分がはずみそう";
                            messageArray[2] = "直感に従ってみて";
                            messageArray[3] = "微妙な駆け引きが楽しめそう";
                            messageArray[4] = "気持ちがうまく伝わる日";
                            messageArray[5] = "気持ちのいい日";
                            messageArray[6] = "気持ちが高まりそう";
                            messageArray[7] = "テンションが上がりそう";
                            messageArray[8] = "笑顔になれる日";
                            messageArray[9] = "自信が持てそうな日";

                            String[] messageArray2 = new String[10];
                            messageArray2[0] = "落ち着く日";
                            messageArray2[1] = "気分がはずむ";
                            messageArray2[2] = "直感がさえる";
                            messageArray2[3] = "微妙な駆け引きが";
                            messageArray2[4] = "気持ちが伝わる";
                            messageArray2[5] = "気持ちのいい日";
                            messageArray2[6] = "気持ちが高まる日";
                            messageArray2[7] = "テンションが上がる";
                            messageArray2[8] = "笑顔になれる日";
                            messageArray2[9] = "自信が持てそう";

                            message = messageArray[rand];
                            pointTextView.setText(messageArray2[rand]);
                        }
                        else if(avarageMonth.get(3) > 30) {
                            weatherImage = R.drawable.smile2;
                            pointTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.smile2, 0, 0, 0);
                            String[] messageArray = new String[10];
                            messageArray[0] = "タイミングには気をつけて";
                            messageArray[1] = "会話を大切にして";
                            messageArray[2] = "心にゆとりをもって";
                            messageArray[3] = "落ち着いて考えて";
                            messageArray[4] = "自分を信じましょう";
                            messageArray[5] = "すれ違いが多くなりそう";
                            messageArray[6] = "つらい思いをするかも";
                            messageArray[7] = "イライラに注意して";
                            messageArray[8] = "まわりを振り回してしまいそう";
                            messageArray[9] = "心の余裕を持ちましょう";

                            String[] messageArray2 = new String[10];
                            messageArray2[0] = "タイミングに注意";
                            messageArray2[1] = "会話を大切に";
                            messageArray2[2] = "心にゆとりを";
                            messageArray2[3] = "落ち着いて";
                            messageArray2[4] = "自分を信じて";
                            messageArray2[5] = "すれ違いに注意";
                            messageArray2[6] = "つらいことも";
                            messageArray2[7] = "イライラに注意";
                            messageArray2[8] = "まわりを振り回さないで";
                            messageArray2[9] = "心の余裕を持とう";

                            message = messageArray[rand];
                            pointTextView.setText(messageArray2[rand]);
                        }

                        else {
                            weatherImage = R.drawable.smile1;
                            pointTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.smile1, 0, 0, 0);
                            String[] messageArray = new String[10];
                            messageArray[0] = "気持ちを抑えることも必要かも";
                            messageArray[1] = "ウワサに惑わされないで";
                            messageArray[2] = "自分を信じてみて";
                            messageArray[3] = "警戒心が強くなりそう";
                            messageArray[4] = "素直になってみて";
                            messageArray[5] = "意地を張らないで";
                            messageArray[6] = "発言に気をつけて";
                            messageArray[7] = "悲観的になってしまいそう";
                            messageArray[8] = "冷静になりましょう";
                            messageArray[9] = "自分を見つめなおして";

                            String[] messageArray2 = new String[10];
                            messageArray2[0] = "忍耐の日";
                            messageArray2[1] = "ウワサに注意";
                            messageArray2[2] = "自分を信じる";
                            messageArray2[3] = "警戒しすぎに注意";
                            messageArray2[4] = "素直になって";
                            messageArray2[5] = "意地を張らない";
                            messageArray2[6] = "発言に注意";
                            messageArray2[7] = "悲観的な気持ちに注意";
                            messageArray2[8] = "冷静になって";
                            messageArray2[9] = "見つめなおす日";

                            message = messageArray[rand];
                            pointTextView.setText(messageArray2[rand]);
                        }

                        // These lookups go through dialog.findViewById, unlike pointTextView,
                        // because these views live in the result_dialog layout.
                        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                        titleTextView.setText(title);

                        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                        messageTextView.setText(message);

                        ImageView imageView = dialog.findViewById(R.id.imageView);
                        imageView.setImageResource(weatherImage);

                        View okButton = dialog.findViewById(R.id.okButton);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //ダイアログを終了
                                dialog.dismiss();

                                // Review prompt timing, kept in shared preferences. The first OK
                                // stores the current time; a later OK asks for an in-app review
                                // once more than 14 days have passed and then restarts the clock.
                                // 14 * 24 * 60 * 60 * 1000 is 1,209,600,000, which still fits in
                                // an int before it is added to the long.
                                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                //1回目 ここを通過
                                long now = System.currentTimeMillis();
                                if(prefs.getLong("evalDialogTime", 0) == 0){
                                    //今回実行
                                    editor.putLong("evalDialogTime", now);
                                    // commit() writes synchronously, so the stored time is on disk
                                    // before the click returns.
                                    editor.commit();
                                }else if(prefs.getLong("evalDialogTime", 0) + 14 * 24 * 60 * 60 * 1000 < now){
                                    //2週間たったら
                                    ReviewManager manager = ReviewManagerFactory.create(ResultActivity.this);
                                    Task<ReviewInfo> request = manager.requestReviewFlow();
                                    request.addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                            ReviewInfo reviewInfo = task.getResult();
                                            Task<Void> flow = manager.launchReviewFlow(ResultActivity.this, reviewInfo);
                                            flow.addOnCompleteListener(task2 -> {
                                            });
                                        }
                                    });
                                    editor.putLong("evalDialogTime", now);
                                    editor.commit();
                                }
                            }
                        });
                        dialog.show();
                    }
                });

            }
        }).start();

        // Each launcher here checks for its target app with getApplicationInfo, which throws
        // NameNotFoundException when the package is absent; that case shows a prompt offering the
        // store page. The PackageManager is fetched once, when the listener is built.
        myojiMarriageListener = new View.OnClickListener() {
            PackageManager pm = getPackageManager();

            @Override
            public void onClick(View view) {

                try {
                    pm.getApplicationInfo("net.obdefen.myojiMarriage", 0);
                    Intent intent = new Intent();
                    intent.setClassName("net.obdefen.myojiMarriage", "net.obdefen.myojiMarriage.TopActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketMyojiMarriage();
                }
            }
        };

        // Same pattern for net.obdefen.myojiChemistry, opening its TopActivity by explicit class
        // name, with the store prompt as fallback.
        myojiChemistryListener = new View.OnClickListener() {
            PackageManager pm = getPackageManager();

            @Override
            public void onClick(View view) {

                try {
                    pm.getApplicationInfo("net.obdefen.myojiChemistry", 0);
                    Intent intent = new Intent();
                    intent.setClassName("net.obdefen.myojiChemistry", "net.obdefen.myojiChemistry.TopActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketMyojiChemistry();
                }
            }
        };

        // Same pattern for net.namae_yurai.namaeAndroid and its TopActivity.
        namaeListener = new View.OnClickListener() {
            PackageManager pm = getPackageManager();

            @Override
            public void onClick(View view) {

                try {
                    pm.getApplicationInfo("net.namae_yurai.namaeAndroid", 0);
                    Intent intent = new Intent();
                    intent.setClassName("net.namae_yurai.namaeAndroid", "net.namae_yurai.namaeAndroid.TopActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketNamaeAndroid();
                }
            }
        };

        // Same pattern, but it opens NamaeOmikujiActivity directly instead of a top screen.
        namaeOmikujiListener = new View.OnClickListener() {
            PackageManager pm = getPackageManager();

            @Override
            public void onClick(View view) {

                try {
                    pm.getApplicationInfo("net.namae_yurai.namaeOmikuji", 0);
                    Intent intent = new Intent();
                    intent.setClassName("net.namae_yurai.namaeOmikuji", "net.namae_yurai.namaeOmikuji.NamaeOmikujiActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketNamaeOmikuji();
                }
            }
        };

        // Opens LotteryActivity with this reading's surname and sex. The sex goes as a String
        // extra made with Integer.toString, not as an int.
        ownOmikujiListener = new View.OnClickListener() {
            PackageManager pm = getPackageManager();

            @Override
            public void onClick(View view) {

                try {
                    pm.getApplicationInfo("net.obdefen.myojiOmikuji", 0);
                    Intent intent = new Intent();
                    intent.setClassName("net.obdefen.myojiOmikuji", "net.obdefen.myojiOmikuji.LotteryActivity");
                    intent.putExtra("myojiKanji", ownMyoji);
                    intent.putExtra("sex", Integer.toString(ownSex));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketMyojiOmikuji();
                }
            }
        };

        ownListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Two choices; OwnListDialogListener maps index 0 to the surname lookup screen and
                // index 1 to the seat app, so the order here must match it.
                CharSequence[] items = new CharSequence[] {ownMyoji+"さん名字の由来はこちら", ownMyoji+"さんと相性のいい席は？"};

                DialogInterface.OnClickListener lstnr = new OwnListDialogListener();
                AlertDialog.Builder ibuilder = new AlertDialog.Builder(ResultActivity.this);
                ibuilder.setTitle(ownMyoji+"さんの名字情報")
                        .setItems(items, lstnr)
                        .setCancelable(true);

                AlertDialog idialog = ibuilder.create();
                idialog.show();

            }
        };

        jinjaBukkakuListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the others, this one asks the package for its launcher intent instead of
                // naming an activity class.
                PackageManager pm = getPackageManager();
                try {
                    pm.getApplicationInfo("net.jinja_bukkaku.jinja", 0);
                    Intent intent = pm.getLaunchIntentForPackage("net.jinja_bukkaku.jinja");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketJinja();

                }
            }
        };

        photoListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CharSequence[] items = new CharSequence[] {"パワースポット御守", "名字・名前御守"};

                AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                builder.setTitle("開運御守りを選択")
                        .setItems(items, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 opens the photo help screen and index 1 the surname
                                // charm screen; the item order above decides which is which.
                                if(which == 0){
                                    Intent intent = new Intent(ResultActivity.this, HowToUsePhotoActivity.class);
                                    startActivity(intent);
                                }else if(which == 1){
                                    Intent intent = new Intent(ResultActivity.this, MyojiOmamoriActivity.class);
                                    startActivity(intent);
                                }
                            }
                        })
                        .setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        };

        // Listeners are attached only after all of them are built. oneDayMonthListener is a field
        // initializer, so it already exists by the time onCreate runs.
        Button oneDayMonthButton = findViewById(R.id.oneDayMonthButton);
        oneDayMonthButton.setOnClickListener(oneDayMonthListener);

        myojiChemistryButton.setOnClickListener(myojiChemistryListener);

        namaeButton.setOnClickListener(namaeListener);

        Button namaeOmikujiButton = findViewById(R.id.namaeOmikujiButton);
        namaeOmikujiButton.setOnClickListener(namaeOmikujiListener);

        Button ownOmikujiButton = findViewById(R.id.ownOmikujiButton);
        ownOmikujiButton.setOnClickListener(ownOmikujiListener);

        ownButton.setOnClickListener(ownListener);

        Button jinjaButton = findViewById(R.id.jinjaBukkakuButton);
        jinjaButton.setOnClickListener(jinjaBukkakuListener);

        Button myojiMarriageButton = findViewById(R.id.myojiMarriageButton);
        myojiMarriageButton.setOnClickListener(myojiMarriageListener);

        Button photoButton = findViewById(R.id.photoButton);
        photoButton.setOnClickListener(photoListener);

        this.findViewById(R.id.reviewButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Opens this app's own store listing through the market: scheme.
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiGoodLuck");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });

        //レイアウトオブジェクトの取得
        adView = findViewById(R.id.adView);
        //AdViewのRequest作成
        AdRequest adRequest = new AdRequest.Builder().build();
        //再度AdViewのObjectを生成
        ViewGroup parent = (ViewGroup)adView.getParent();
        // The AdView from the layout is removed and a new one is built in code, given the unit id
        // and the size from getAdSize, then appended to the same parent.
        parent.removeView(adView);
        adView = new AdView(this);
        //unit_idを入力していく
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        //バナーサイズ取得メソッド
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        //再度AdViewを追加する。
        parent.addView(adView);
        // Loading starts only after the new view has been sized and attached.
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart(){
        super.onStart();
    }


    @Override
    public void onStop(){
        super.onStop();
    }

    //作り直しに備えて診断を保存する
    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Stores only the inputs and rand; the scores are rebuilt from them in onCreate. oneDay is
        // not saved, so a recreated screen starts on the hourly graph.
        super.onSaveInstanceState(outState);
        outState.putString("ownMyoji", ownMyoji);
        outState.putInt("ownSex", ownSex);
        outState.putSerializable("date", date);
        outState.putInt("rand", rand);
    }


    /**
     * Worker body started by the toggle. After 4.5 seconds it sends an empty message, so the
     * handler closes the spinner and clears buttonTapped on the UI thread, after the three second
     * swap has normally done the same.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(4500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //ここで、他の処理を実行します。
        handler.sendEmptyMessage(0);
    }

    //---------------
    //ダイアログ呼び出し
    //---------------
    @Override
    protected Dialog onCreateDialog(int id){
        // Id 0 builds a spinner with its own message and stores it in progressDialog; any other id
        // falls back to the default dialog.
        Dialog dialog = super.onCreateDialog(id);
        if(id == 0) {
            progressDialog = new ProgressDialog(this, R.style.dialog_bg);
            progressDialog.setMessage("本日、日本中で最も恋愛運の良い名字は…");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            return progressDialog;
        }
        return dialog;
    }

    //=======================
    // 運勢計算
    //=======================
    private void calcChemistry(){
        //===名字からキーを計算===
        int key = 0;
        // The key sums character codes reduced by small moduli, so it lies between 0 and 96, at
        // most 36 + 50 + 6 + 4 with four or more characters. A one-character name adds its only
        // code twice under different moduli; code 100, for example, gives 26 + 7 = 33. An empty
        // surname would fail at charAt(0), so callers must supply at least one character.
        if(ownMyoji.length() > 0) {
            key += ownMyoji.charAt(0) % 37;
        }
        if(ownMyoji.length() > 1) {
            key += ownMyoji.charAt(1) % 51;
        }else{
            key += ownMyoji.charAt(0) % 31;
        }
        if(ownMyoji.length() > 2) {
            key += ownMyoji.charAt(2) % 7;
        }else if(ownMyoji.length() > 1) {
            // A two-character name reuses its second character with modulus 5 in place of a
            // missing third one.
            key += ownMyoji.charAt(1) % 5;
        }
        if(ownMyoji.length() > 3) {
            key += ownMyoji.charAt(3) % 5;
        }
        //1日計算
        moneyOneDay = new ArrayList<Integer>();
        tripOneDay = new ArrayList<Integer>();
        workOneDay = new ArrayList<Integer>();
        matchOneDay = new ArrayList<Integer>();
        healthOneDay = new ArrayList<Integer>();
        avarageOneDay = new ArrayList<Integer>();
        moneyTopOneDay = tripTopOneDay = workTopOneDay = matchTopOneDay = healthTopOneDay = 6;
        // 25 passes for hours 0 to 24. Year, month and day are the same in every pass; the only
        // term that changes with i is i * key reduced by each formula's own modulus, so the
        // hour-to-hour shape comes from that term alone.
        for(int i=0; i<25; i++) {
            int nengapiInt = date.get(Calendar.YEAR);//年
            int tukiInt = date.get(Calendar.MONTH) + 1;//1ヶ月足す必要あり
            int niti = date.get(Calendar.DAY_OF_MONTH);//日
            //===金運===
            int money = (nengapiInt * key * 23 - tukiInt * key % 37 - niti * key * 59 + i * key % 109 + ownSex* 37) % 100;
            moneyOneDay.add(money);
            //===旅行運：旅行運===
            int trip = (nengapiInt * key * 19 - tukiInt * key % 29 - niti * key * 73 + i * key % 151 + ownSex* 29) % 100;
            tripOneDay.add(trip);
            //===仕事運:仕事モチベーション===
            int work = (nengapiInt * key * 13 - tukiInt * key % 43 - niti * key * 53 + i * key % 127 + ownSex* 43) % 100;
            workOneDay.add(work);
            //===勝負運:勝負勘===
            int match = (nengapiInt * key * 11 - tukiInt * key % 41 - niti * key * 61 + i * key % 113 + ownSex* 41) % 100;
            matchOneDay.add(match);
            //===健康運:健康モチベーション===
            int health = (nengapiInt * key * 29 - tukiInt * key % 47 - niti * key * 71 + i * key % 131 + ownSex* 47) % 100;
            healthOneDay.add(health);


            // Integer division truncates: 10 + 20 + 30 + 41 = 101 gives 25.
            avarageOneDay.add(((money + trip + work + match)/4));

            // Only hours 6 to 24 can become the best: each top field starts at hour 6, and a later
            // hour replaces it only with a higher score. The strict > keeps the earliest index on
            // ties.
            if(i >= 6) {
                // At i = 6 the list already holds this same value at the top index, so the
                // comparison is with itself and the index stays 6.
                if (money > moneyOneDay.get(moneyTopOneDay)) {
                    moneyTopOneDay = i;
                }
                if (trip > tripOneDay.get(tripTopOneDay)) {
                    tripTopOneDay = i;
                }
                if (work > workOneDay.get(workTopOneDay)) {
                    workTopOneDay = i;
                }
                if (match > matchOneDay.get(matchTopOneDay)) {
                    matchTopOneDay = i;
                }
                if (health > healthOneDay.get(healthTopOneDay)) {
                    healthTopOneDay = i;
                }
            }
        }

        //1ヶ月計算
        moneyMonth = new ArrayList<Integer>();
        tripMonth = new ArrayList<Integer>();
        workMonth = new ArrayList<Integer>();
        matchMonth = new ArrayList<Integer>();
        healthMonth = new ArrayList<Integer>();
        avarageMonth = new ArrayList<Integer>();
        // Daily tops start at index 3, the selected date, so earlier days can never be reported as
        // the best.
        moneyTopMonth = tripTopMonth = workTopMonth = matchTopMonth = healthTopMonth = 3;

        // Working copy that starts three days before date, so date itself stays untouched; adding
        // one day per pass lets Calendar roll over month and year ends.
        Calendar targetMonth = (Calendar)date.clone();
        targetMonth.add(Calendar.DAY_OF_MONTH, -3);
        // 34 passes, where index i is date + (i - 3) days, from three days before to thirty days
        // after.
        for(int i=0; i<34; i++){

            int nengapiInt = targetMonth.get(Calendar.YEAR);//年
            int tukiInt = targetMonth.get(Calendar.MONTH)+1;//1ヶ月足す必要あり
            int niti = targetMonth.get(Calendar.DAY_OF_MONTH);//日
            //===金運===
            int money = (nengapiInt * key * 23 - tukiInt * key % 37 - niti * key * 59 + niti * key % 109 + ownSex* 37)%100;
            moneyMonth.add(money);
            //===旅行運：最長旅行運===
            int trip = (nengapiInt * key * 19 - tukiInt * key % 29 - niti * key * 73 + niti * key % 151 + ownSex* 29)%100;
            tripMonth.add(trip);
            //===仕事運:仕事モチベーション===
            int work = (nengapiInt * key * 13 - tukiInt * key % 43 - niti * key * 53 + niti * key % 127 + ownSex* 43)%100;
            workMonth.add(work);
            //===勝負運:勝負勘===
            int match = (nengapiInt * key * 11 - tukiInt * key % 41 - niti * key * 61 + niti * key % 113 + ownSex* 41)%100;
            matchMonth.add(match);
            //===健康運:健康モチベーション===
            int health = (nengapiInt * key * 29 - tukiInt * key % 47 - niti * key * 71 + niti * key % 131 + ownSex* 47)%100;
            healthMonth.add(health);


            // Advanced only after the five scores are computed, so each pass scores the day that
            // belongs to its own index.
            targetMonth.add(Calendar.DAY_OF_MONTH,1);

            avarageMonth.add(((money + trip + work + match)/4));

            // Only days from date onwards (index 3 and later) can become the best: each top field
            // starts at index 3. The same tie rule applies as in the hourly loop.
            if(i >= 3) {
                if (money > moneyMonth.get(moneyTopMonth)) {
                    moneyTopMonth = i;
                }
                if (trip > tripMonth.get(tripTopMonth)) {
                    tripTopMonth = i;
                }
                if (work > workMonth.get(workTopMonth)) {
                    workTopMonth = i;
                }
                if (match > matchMonth.get(matchTopMonth)) {
                    matchTopMonth = i;
                }
                if (health > healthMonth.get(healthTopMonth)) {
                    healthTopMonth = i;
                }
            }

        }
    }


    //================
    // 1日・1ヶ月ボタンクリックリスナー
    //================
    View.OnClickListener oneDayMonthListener = new View.OnClickListener() {

        // The swap is staged: a spinner names the graph about to appear, the jingle plays, and two
        // threads start. swapGraph flips oneDay and redraws after 3 seconds; run() closes the
        // spinner again and clears the flag after 4.5 seconds.
        @Override
        public void onClick(View v) {
            // buttonTapped blocks a second tap until the graph has been swapped. It is cleared
            // again after the swap, 3 seconds on, and by the handler after 4.5 seconds.
            if(buttonTapped) {
                //連打対策
            }else {
                buttonTapped = true;
                final Activity activity = ResultActivity.this;
                // Replaces the shared spinner. oneDay still holds the old view, so 1 (daily graph
                // showing) announces the hourly view and 0 announces the daily one.
                progressDialog = new ProgressDialog(ResultActivity.this, R.style.dialog_bg);
                progressDialog.setTitle("");
                if (oneDay == 1) {
                    progressDialog.setMessage("1日の運勢は？");
                } else {
                    progressDialog.setMessage("1ヶ月間の運勢は？");
                }
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                // A fresh player for each tap, handled the same way as the start-up jingle: played
                // in normal ringer mode, released at once otherwise.
                mp = MediaPlayer.create(ResultActivity.this, R.raw.canon);
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int mode = am.getRingerMode();
                    if (mode == AudioManager.RINGER_MODE_SILENT
                            || mode == AudioManager.RINGER_MODE_VIBRATE) {
                        mp.release();
                    } else {
                        //再生する
                        mp.seekTo(0);
                        mp.start();
                        //終了を検知するリスナー
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                //再生が終了したらリソースを開放する
                                mp.release();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Starts the 4.5 second worker in run(); its message re-enables the toggle even if
                // the swap has already done so.
                new Thread(ResultActivity.this).start();

                Runnable swapGraph = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //3秒後の処理
                                loveFixBackKind = 0;
                                Button oneDayMonthButton = ResultActivity.this.findViewById(R.id.oneDayMonthButton);
                                if (oneDay == 1) {
                                    oneDayMonthButton.setText("1ヶ月間の運勢は？");
                                    oneDay = 0;
                                } else {
                                    oneDayMonthButton.setText("1日の運勢は？");
                                    oneDay = 1;
                                }
                                // invalidate() makes onDraw run again, and onDraw reads the new
                                // oneDay to pick the step size, the labels and the lists.
                                drawingView.invalidate();
                                ScrollView scrollView1 = ResultActivity.this.findViewById(R.id.scrollView1);
                                scrollView1.scrollTo(0, 0);
                                progressDialog.dismiss();
                                buttonTapped = false;
                            }
                        });
                    }
                };
                new Thread(swapGraph).start();
            }
        }
    };




    //===========================
    // 1日・1ヶ月のトップを知らせるリスナー
    //===========================
    public class OneDayMonthDialogListener implements DialogInterface.OnClickListener
    {
        /**
         * Slot selector: 0 to 4 mean money, trip, work, match and health for the best hour, and 10
         * to 14 the same categories for the best day. Any other value leaves the texts empty and
         * both times at 0.
         */
        int kind;
        /**
         * Event start and end in epoch milliseconds, passed to the calendar app.
         */
        long begin;
        long end;
        String dialogTitle = "";
        String dialogMessage = "";
        String scheduleTitle = "";
        String twitterMessage = "";
        String facebookMessage = "";

        /**
         * Builds every text and time up front from the top indices of the latest calcChemistry
         * run, so the dialog reflects the values as they were when the menu opened.
         */
        public OneDayMonthDialogListener(int kind){
            this.kind = kind;
            Calendar targetMonth = (Calendar)date.clone();
            switch(kind){
                case 0: // 金運 1日
                    dialogTitle = "金運のいい時間は" + moneyTopOneDay + "時です";
                    dialogMessage = "この時間にお金に関することをすると、いいことがあるかも。";
                    scheduleTitle = "金運のいい時間";
                    // The hour offset is added to date's own time, so the event starts at that
                    // hour only when date holds midnight, as it does on the URI path. For hour 9,
                    // begin is date + 32,400,000 ms and end is one hour later; 25 * 3,600,000
                    // still fits in an int.
                    begin = date.getTimeInMillis()+(moneyTopOneDay*3600*1000);
                    end = date.getTimeInMillis()+((moneyTopOneDay+1)*3600*1000);
                    break;
                case 1: // 旅行運 1日
                    dialogTitle = "旅行運のいい時間は" + tripTopOneDay + "時です";
                    dialogMessage = "この時間に出かけると、いいことがあるかも。";
                    scheduleTitle = "旅行運のいい時間";
                    begin = date.getTimeInMillis()+(tripTopOneDay*3600*1000);
                    end = date.getTimeInMillis()+((tripTopOneDay+1)*3600*1000);
                    break;
                case 2: // 仕事運 1日
                    dialogTitle = "仕事運のいい時間は" + workTopOneDay + "時です";
                    dialogMessage = "この時間に大事な仕事をすると、いいことがあるかも。";
                    scheduleTitle = "仕事運のいい時間";
                    begin = date.getTimeInMillis()+(workTopOneDay*3600*1000);
                    end = date.getTimeInMillis()+((workTopOneDay+1)*3600*1000);
                    break;
                case 3: // 勝負運 1日
                    dialogTitle = "勝負運のいい時間は" + matchTopOneDay + "時です";
                    dialogMessage = "この時間に勝負事をすると、いいことがあるかも。";
                    scheduleTitle = "勝負運のいい時間";
                    begin = date.getTimeInMillis()+(matchTopOneDay*3600*1000);
                    end = date.getTimeInMillis()+((matchTopOneDay+1)*3600*1000);
                    break;
                case 4: // 健康運 1日
                    dialogTitle = "健康運のいい時間は" + healthTopOneDay + "時です";
                    dialogMessage = "この時間は健康に過ごせるかも。";
                    scheduleTitle = "健康運のいい時間";
                    begin = date.getTimeInMillis()+(healthTopOneDay*3600*1000);
                    end = date.getTimeInMillis()+((healthTopOneDay+1)*3600*1000);
                    break;
                case 10: // 金運 1ヶ月
                    // Undoes the three-day lead of the daily lists: a top index of 10 moves the
                    // copy 7 days past date. The event is one hour long, starting at date's time
                    // of day.
                    targetMonth.add(Calendar.DAY_OF_MONTH, moneyTopMonth-3);
                    dialogTitle = "金運のいい日は"+(targetMonth.get(Calendar.MONTH)+1)+"月"+targetMonth.get(Calendar.DAY_OF_MONTH)+"日です";
                    dialogMessage = "この日にお金に関することをすると、いいことがあるかも。";
                    scheduleTitle = "金運のいい日";
                    begin = targetMonth.getTimeInMillis();
                    end = targetMonth.getTimeInMillis()+(3600*1000);
                    break;
                case 11: // 旅行運 1ヶ月
                    targetMonth.add(Calendar.DAY_OF_MONTH, tripTopMonth-3);
                    dialogTitle = "旅行運のいい日は"+(targetMonth.get(Calendar.MONTH)+1)+"月"+targetMonth.get(Calendar.DAY_OF_MONTH)+"日です";
                    dialogMessage = "この日にどこかお出かけすると、いいことがあるかも。";
                    scheduleTitle = "旅行運のいい日";
                    begin = targetMonth.getTimeInMillis();
                    end = targetMonth.getTimeInMillis()+(3600*1000);
                    break;
                case 12: // 仕事運 1ヶ月
                    targetMonth.add(Calendar.DAY_OF_MONTH, workTopMonth-3);
                    dialogTitle = "仕事運のいい日は"+(targetMonth.get(Calendar.MONTH)+1)+"月"+targetMonth.get(Calendar.DAY_OF_MONTH)+"日です";
                    dialogMessage = "この日に仕事をすると、いいことがあるかも。";
                    scheduleTitle = "仕事運のいい日";
                    begin = targetMonth.getTimeInMillis();
                    end = targetMonth.getTimeInMillis()+(3600*1000);
                    break;
                case 13: // 勝負運 1ヶ月
                    targetMonth.add(Calendar.DAY_OF_MONTH, matchTopMonth-3);
                    dialogTitle = "勝負運のいい日は"+(targetMonth.get(Calendar.MONTH)+1)+"月"+targetMonth.get(Calendar.DAY_OF_MONTH)+"日です";
                    dialogMessage = "この日に勝負事をすると、いいことがあるかも。";
                    scheduleTitle = "勝負運の良い日";
                    begin = targetMonth.getTimeInMillis();
                    end = targetMonth.getTimeInMillis()+(3600*1000);
                    break;
                case 14: // 健康運 1ヶ月
                    targetMonth.add(Calendar.DAY_OF_MONTH, healthTopMonth-3);
                    dialogTitle = "健康運のいい日は"+(targetMonth.get(Calendar.MONTH)+1)+"月"+targetMonth.get(Calendar.DAY_OF_MONTH)+"日です";
                    dialogMessage = "この日は1日健康に過ごせそう。";
                    scheduleTitle = "健康運のいい日";
                    begin = targetMonth.getTimeInMillis();
                    end = targetMonth.getTimeInMillis()+(3600*1000);
                    break;
            }
            twitterMessage = "【名字由来net】「名字で開運」アプリで、今日の運勢を診断しました。開運の結果は…こちら　";
            twitterMessage += " https://play.google.com/store/apps/details?id=net.obdefen.myojiGoodLuck #名字由来 #占い";
            facebookMessage = "【名字由来net】「名字で開運」アプリで、今日の運勢を診断しました。開運の結果は…こちら　";
            facebookMessage += "https://play.google.com/store/apps/details?id=net.obdefen.myojiGoodLuck";
        }

        /**
         * which follows the item order set by the touch handler: 0 details, 1 calendar, 2 share
         * image, 3 text message.
         */
        public void onClick(DialogInterface dialog, int which)
        {
            if(which == 0){
                new AlertDialog.Builder(ResultActivity.this)
                        .setMessage(dialogTitle+"\n\n"+dialogMessage)
                        .setNeutralButton("OK",null)
                        .show();
            }else if(which == 1){
                try{
                    int year = date.get(Calendar.YEAR);
                    int month = date.get(Calendar.MONTH)+1;
                    int day = date.get(Calendar.DAY_OF_MONTH);
                    // ACTION_EDIT with the event item type asks a calendar app to create an event
                    // prefilled from these extras. With no such app, startActivity throws and the
                    // outer catch shows a notice instead.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    //タイトル
                    intent.putExtra("title", scheduleTitle);
                    //メモ
                    try {
                        // The description carries a link with the surname URL-encoded as UTF-8 and
                        // the current oneDay, year, 1-based month and day. Java guarantees UTF-8
                        // support, so the inner catch is not expected to run.
                        intent.putExtra("description", "by 名字で開運\nhttp://fortune-site.example/myojiGoodLuckResult.htm?ownMyoji="+URLEncoder.encode(ownMyoji, "UTF-8")+"&ownSex="+ownSex+"&oneDay="+oneDay
                                +"&year="+year
                                +"&month="+month
                                +"&day="+day
                        );
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("beginTime", begin);
                    intent.putExtra("endTime", end);
                    startActivity(intent);
                }catch(Exception e) {
                    new AlertDialog.Builder(ResultActivity.this).setTitle("お知らせ")
                            .setMessage("カレンダーアプリが見つかりません。").setNeutralButton("OK",null)
                            .show();
                }
            }else if(which == 2){
                try {
                    // Read permission to check: READ_MEDIA_IMAGES from Android 13,
                    // READ_EXTERNAL_STORAGE before it.
                    String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    }
                    // Below Android 10 the image is written to shared storage directly, so write
                    // permission is checked first. Without it, the user either sees an explanation
                    // leading to this app's settings page or gets the system request, and nothing
                    // is shared on this tap.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if(ActivityCompat.checkSelfPermission(ResultActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            if (ActivityCompat.shouldShowRequestPermissionRationale(ResultActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                new AlertDialog.Builder(ResultActivity.this).setTitle("お知らせ")
                                        .setMessage("ストレージへのアクセスを許可してください")
                                        .setNegativeButton("キャンセル",null)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.parse("package:" + getPackageName());
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }).show();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
                            }
                            return;
                        }
                    }
                    // Same handling for the read permission; a missing grant again ends this tap
                    // without sharing.
                    if(ActivityCompat.checkSelfPermission(ResultActivity.this, permission) != PackageManager.PERMISSION_GRANTED){
                        if(ActivityCompat.shouldShowRequestPermissionRationale(ResultActivity.this, permission)){
                            new AlertDialog.Builder(ResultActivity.this).setTitle("お知らせ")
                                    .setMessage("ストレージへのアクセスを許可してください")
                                    .setNegativeButton("キャンセル",null)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    }).show();
                            return;
                        }else{
                            requestPermissions(new String[]{permission},REQUEST_CODE);
                            return;
                        }
                    }


                    // Shares only when saveImage reports success. From Android 10, imgFileName is
                    // already a content URI string; earlier it is a file path, turned into a
                    // content URI through the app's FileProvider authority so the receiving app
                    // can read it.
                    if(saveImage()) {
                        ShareCompat.IntentBuilder intent = ShareCompat.IntentBuilder.from(ResultActivity.this);
                        intent.setChooserTitle("共有");
                        intent.setSubject("【名字由来net】「名字で開運」アプリで、今日の運勢を診断しました。開運の結果は…こちら");
                        intent.setText("【名字由来net】「名字で開運」アプリで、今日の運勢を診断しました。開運の結果は…こちら" + " https://play.google.com/store/apps/details?id=net.obdefen.myojiGoodLuck");
                        intent.setType("image/jpeg");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            intent.addStream(Uri.parse(imgFileName));
                        }else {
                            File image = new File(imgFileName);
                            Uri uri = FileProvider.getUriForFile(ResultActivity.this.getApplicationContext(), "net.obdefen.myojiGoodLuck.fileprovider", image);
                            intent.addStream(uri);
                        }
                        intent.startChooser();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if(which == 3){
                PackageManager pm = getPackageManager();
                try {
                    pm.getApplicationInfo("jp.naver.line.android", 0);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("line://msg/text/【名字由来net】「名字で開運」アプリで、今日の運勢を診断しました。開運の結果は…こちら　https://play.google.com/store/apps/details?id=net.obdefen.myojiGoodLuck"));
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    new AlertDialog.Builder(ResultActivity.this).setTitle("")
                        .setMessage("LINEがインストールされていません")
                        .setPositiveButton("OK", null)
                        .show();
                }
            }
        } //onClick
    }




    //描画クラス
    public class DrawingView extends View{

        /**
         * Scale from the 320-unit design width to real pixels, widthPixels / 320, for example
         * 3.375 on a 1080-pixel-wide screen. It is set in onDraw, so it is 0 until the first draw,
         * and the touch hit tests rely on a draw having happened.
         */
        float viewDensity = 0;
        public DrawingView( Context context )
        {
            super(context);
            // Keeps a drawing cache, which saveImage reads to capture the rendered graph.
            this.setDrawingCacheEnabled( true );

        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw( canvas );

            // All coordinates are in 320-unit design space multiplied by viewDensity. The plot
            // runs from x 50 to 300 and from y 30, a score of 100, down to y 130, a score of 0.
            DisplayMetrics metrics= new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int vw = metrics.widthPixels;
            viewDensity = vw/320f;

            float size = 0;
            int limit = 0;
            // Hourly view: 10 units per step, so 24 steps span 240 units from x 50 to 290. Daily
            // view: 7 units per step, so 33 steps span 231 units, ending at x 281.
            if(oneDay == 0){
                size = 10*viewDensity;
                limit = moneyOneDay.size();
            }else{
                size = 7*viewDensity;
                limit = moneyMonth.size();
            }

            Paint paint = new Paint();
            paint.setARGB( 255, 0, 0, 0 );
            paint.setStyle( Paint.Style.STROKE );
            paint.setStrokeWidth( 2*viewDensity );
            //y座標
            canvas.drawLine(50*viewDensity, 30*viewDensity, 50*viewDensity, 130*viewDensity, paint);


            Paint paintx = new Paint();
            paintx.setARGB( 255, 0, 0, 0 );
            paintx.setStyle( Paint.Style.STROKE );
            paintx.setStrokeWidth( 2*viewDensity );
            //x座標
            canvas.drawLine(50*viewDensity, 130*viewDensity, 300*viewDensity, 130*viewDensity, paintx);

            Paint paintHalfLineY = new Paint();
            paintHalfLineY.setARGB( 255, 127, 127, 127 );
            paintHalfLineY.setStyle( Paint.Style.STROKE );
            paintHalfLineY.setStrokeWidth( 1*viewDensity );
            //中央値
            canvas.drawLine(50*viewDensity, 80* viewDensity, 300* viewDensity, 80*viewDensity, paintHalfLineY);

            Paint paintHalfLineX = new Paint();
            paintHalfLineX.setARGB( 255, 127, 127, 127 );
            paintHalfLineX.setStyle( Paint.Style.STROKE );
            paintHalfLineX.setStrokeWidth( 1*viewDensity );
            //マス目
            for(int i=1;i<limit;i++){
                canvas.drawLine(50*viewDensity+i*size, 127*viewDensity, 50*viewDensity+i*size, 130*viewDensity, paintHalfLineX);
            }

            //目盛
            if(oneDay == 0){
                // Hour labels go on every second slot, 0, 2 and so on up to 24, starting 5 units
                // left of their tick.
                for(int i=0; i< moneyOneDay.size(); i++) {
                    if(i %2 == 0) {
                        Paint textPaint = new Paint();
                        textPaint.setARGB(255, 0, 0, 0);
                        textPaint.setTextSize(8 * viewDensity);
                        textPaint.setAntiAlias(true);
                        canvas.drawText(i + "時", 45 * viewDensity + i * size, 145 * viewDensity, textPaint);
                    }

                }
            }else{
                // Date labels go where i + 2 is divisible by 5, that is indices 3, 8, 13 and so
                // on, so the first one falls on the selected date. Each label recovers its day as
                // date + (i - 3), the same mapping calcChemistry used.
                for(int i=0; i< moneyMonth.size(); i++) {
                    if((i+2) %5 == 0) {
                        Calendar targetMonth = (Calendar)date.clone();
                        targetMonth.add(Calendar.DAY_OF_MONTH, i-3);

                        Paint textPaint = new Paint();
                        textPaint.setARGB(255, 0, 0, 0);
                        textPaint.setTextSize(8 * viewDensity);
                        textPaint.setAntiAlias(true);
                        canvas.drawText((targetMonth.get(Calendar.MONTH)+1) + "/" + targetMonth.get(Calendar.DAY_OF_MONTH), 45 * viewDensity + i * size, 145 * viewDensity, textPaint);
                    }

                }
            }

            //凡例

            Paint paint1Y = new Paint();
            // The legend colours match drawSpline's rel values 0 to 3, and its icon x positions
            // match the legend hit boxes in onTouchEvent.
            paint1Y.setARGB( 255, 223, 118, 8 );
            paint1Y.setStyle( Paint.Style.STROKE );
            paint1Y.setStrokeWidth( 2*viewDensity );
            canvas.drawLine(50*viewDensity, 155*viewDensity, 80*viewDensity, 155*viewDensity, paint1Y);

            Paint text1Paint = new Paint();
            text1Paint.setARGB(255, 0, 0, 0);
            text1Paint.setTextSize(8 * viewDensity);
            text1Paint.setAntiAlias(true);
            canvas.drawText("金運", 85 * viewDensity, 160 * viewDensity, text1Paint);

            Paint paint2Y = new Paint();
            paint2Y.setARGB( 255, 255, 0, 0 );
            paint2Y.setStyle( Paint.Style.STROKE );
            paint2Y.setStrokeWidth( 2*viewDensity );
            canvas.drawLine(110*viewDensity, 155*viewDensity, 140*viewDensity, 155*viewDensity, paint2Y);

            Paint text2Paint = new Paint();
            text2Paint.setARGB(255, 0, 0, 0);
            text2Paint.setTextSize(8 * viewDensity);
            text2Paint.setAntiAlias(true);
            canvas.drawText("旅行運", 145 * viewDensity, 160 * viewDensity, text2Paint);

            Paint paint3Y = new Paint();
            paint3Y.setARGB( 255, 0, 255, 0 );
            paint3Y.setStyle( Paint.Style.STROKE );
            paint3Y.setStrokeWidth( 2*viewDensity );
            canvas.drawLine(180*viewDensity, 155*viewDensity, 210*viewDensity, 155*viewDensity, paint3Y);

            Paint text3Paint = new Paint();
            text3Paint.setARGB(255, 0, 0, 0);
            text3Paint.setTextSize(8 * viewDensity);
            text3Paint.setAntiAlias(true);
            canvas.drawText("仕事運", 215 * viewDensity, 160 * viewDensity, text3Paint);

            Paint paint4Y = new Paint();
            paint4Y.setARGB( 255, 0, 0, 255 );
            paint4Y.setStyle( Paint.Style.STROKE );
            paint4Y.setStrokeWidth( 2*viewDensity );
            canvas.drawLine(250*viewDensity, 155*viewDensity, 280*viewDensity, 155*viewDensity, paint4Y);

            Paint text4Paint = new Paint();
            text4Paint.setARGB(255, 0, 0, 0);
            text4Paint.setTextSize(8 * viewDensity);
            text4Paint.setAntiAlias(true);
            canvas.drawText("勝負運", 285 * viewDensity, 160 * viewDensity, text4Paint);

            // A face bitmap with score labels at the 100, 50 and 0 levels, which line up with y
            // 30, 80 and 130.
            Bitmap bitmapSmile = BitmapFactory.decodeResource(getResources(), R.drawable.smile);
            canvas.drawBitmap( bitmapSmile, 10*viewDensity, 25*viewDensity, null );
            Paint textPaint1 = new Paint();
            textPaint1.setARGB(255, 0, 0, 0);
            textPaint1.setTextSize(8*viewDensity);
            textPaint1.setAntiAlias(true);
            canvas.drawText("100点", 25*viewDensity, 35*viewDensity, textPaint1);
            canvas.drawBitmap( bitmapSmile, 10*viewDensity, 70*viewDensity, null );
            canvas.drawText("50点", 30*viewDensity, 80*viewDensity, textPaint1);
            canvas.drawBitmap( bitmapSmile, 10*viewDensity, 120*viewDensity, null );
            canvas.drawText("0点", 35*viewDensity, 130*viewDensity, textPaint1);


            //---グラフ本体---
            //1日
            if(oneDay == 0){
                // Four series are plotted, money, trip, work and match, and rel picks each one's
                // colour.
                drawSpline(moneyOneDay, size, 0, canvas);
                drawSpline(tripOneDay, size, 1, canvas);
                drawSpline(workOneDay, size, 2, canvas);
                drawSpline(matchOneDay, size, 3, canvas);
            }
            else{
                drawSpline(moneyMonth, size, 0, canvas);
                drawSpline(tripMonth, size, 1, canvas);
                drawSpline(workMonth, size, 2, canvas);
                drawSpline(matchMonth, size, 3, canvas);
            }


            //アイコン表示
            drawIcons(size, canvas);

            this.setDrawingCacheBackgroundColor(Color.WHITE);
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Ignores the parent's measure specs: the width is exactly the screen width and the
            // height exactly 200 design units, for example 675 pixels when viewDensity is 3.375.
            DisplayMetrics metrics= new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int vw = metrics.widthPixels;
            float viewDensity = vw/320f;

            super.onMeasure( MeasureSpec.makeMeasureSpec( vw, MeasureSpec.EXACTLY ),
                    MeasureSpec.makeMeasureSpec( (int)(200*viewDensity), MeasureSpec.EXACTLY ) );
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Acts only on finger lift. Each branch matches either the icon above a best slot, 30
            // units wide from 40 + top * step and from y 0 to 30, or the legend icon at y 160 to
            // 200. Branches run match, work, trip, money, the reverse of the drawing order, so
            // where boxes overlap the top-most icon wins.
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                int pressX = (int)motionEvent.getX();
                int pressY = (int)motionEvent.getY();

                if(oneDay == 0) {
                    // The step of 10 here, and of 7 in the daily branch, mirror the size values
                    // that onDraw uses for each view.
                    if (pressX > (40 + matchTopOneDay * 10) * viewDensity && pressX < (40 + matchTopOneDay * 10 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 250 * viewDensity && pressX < 290 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 勝負運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        // The item order matters: OneDayMonthDialogListener.onClick reads the
                        // index as details, calendar, share and message. Kind 3 selects match for
                        // the best hour.
                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(3);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("勝負運のいい時間")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (pressX > (40 + workTopOneDay * 10) * viewDensity && pressX < (40 + workTopOneDay * 10 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 180 * viewDensity && pressX < 220 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 仕事運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(2);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("仕事運のいい時間")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (pressX > (40 + tripTopOneDay * 10) * viewDensity && pressX < (40 + tripTopOneDay * 10 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 110 * viewDensity && pressX < 150 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 旅行運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(1);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("旅行運のいい時間")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (pressX > (40 + moneyTopOneDay * 10) * viewDensity && pressX < (40 + moneyTopOneDay * 10 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 50 * viewDensity && pressX < 90 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 金運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("金運のいい時間")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                else if(oneDay == 1){
                    // The daily view uses kinds 10 to 13, so the listener reports a day instead of
                    // an hour.
                    if (pressX > (40 + matchTopMonth * 7) * viewDensity && pressX < (40 + matchTopMonth * 7 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 250 * viewDensity && pressX < 290 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 勝負運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(13);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("勝負運のいい日")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (pressX > (40 + workTopMonth * 7) * viewDensity && pressX < (40 + workTopMonth * 7 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 180 * viewDensity && pressX < 220 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 仕事運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(12);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("仕事運のいい日")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (pressX > (40 + tripTopMonth * 7) * viewDensity && pressX < (40 + tripTopMonth * 7 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 110 * viewDensity && pressX < 150 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 旅行運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(11);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("旅行運のいい日")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (pressX > (40 + moneyTopMonth * 7) * viewDensity && pressX < (40 + moneyTopMonth * 7 + 30) * viewDensity && pressY > 0 && pressY < 30 * viewDensity
                            || pressX > 50 * viewDensity && pressX < 90 * viewDensity && pressY > 160 * viewDensity && pressY < 200 * viewDensity  //アイコン
                    ) {
                        // 金運
                        CharSequence[] items = new CharSequence[]{"もっと詳しく", "時間になったら知らせる", "共有", "LINE"};

                        DialogInterface.OnClickListener listener = new OneDayMonthDialogListener(10);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                        builder.setTitle("金運のいい日")
                                .setItems(items, listener)
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }

            // Consumes every event, downs included; a view has to accept the down to receive the
            // later lift.
            return true;
        }



        //spline描画
        public void drawSpline(ArrayList<Integer> point, float size, int rel, Canvas canvas){
            // rel picks the colour: 0 money, 1 trip, 2 work, 3 match; any other value falls back
            // to red.
            Paint splinePaint = new Paint();
            splinePaint.setAntiAlias(true);
            if(rel == 0)//money
                splinePaint.setARGB(255, 223, 118, 8);
            else if(rel == 1)
                splinePaint.setARGB(255, 255, 0, 0);
            else if(rel == 2)
                splinePaint.setARGB(255, 0, 255, 0);
            else if(rel == 3)
                splinePaint.setARGB(255, 0, 0, 255);
            else
                splinePaint.setARGB(255, 255, 0, 0);

            splinePaint.setStrokeWidth(1*viewDensity);

            // The curve starts at x 50 and maps score p to y = 130 - p design units; the first
            // point is drawn on its own because the sampling loop skips segment boundaries.
            float startX = 50*viewDensity;
            float startY = (130-point.get(0))*viewDensity;
            canvas.drawPoint(startX, startY, splinePaint);

            // The arrays have one spare slot past the last point. s keeps 0 there, and that slot
            // is read when the d loop reaches the last index.
            double[] h = new double[point.size()+1];
            double[] s = new double[point.size()+1];
            double[] d = new double[point.size()+1];

            h[0] = 0;
            d[0] = 0;
            d[point.size()-1] = 0;

            // h is the constant step in pixels and s is the pixel slope of each segment. For
            // example, scores of 40 then 60 with viewDensity 3 and a step of 30 give s = 60 / 30 =
            // 2.
            for(int i=1; i < point.size(); i++) {
                h[i] = size;
                s[i] = (point.get(i) - point.get(i - 1))*viewDensity/h[i];
            }
            // d estimates the second derivative at each point from the slopes on either side; d[0]
            // keeps its 0.
            for(int i=1; i < point.size(); i++) {
                d[i] = (s[i + 1] - s[i]) / (2 * size);
            }
            int j = 1;
            // Walks the x offset in 0.1-pixel steps. j is the current segment, covering [(j - 1) *
            // size, j * size); reaching a boundary advances j and skips that one sample, and the
            // loop stops before the last point's x.
            for(double i=0; i < (point.size()-1)*size; i=i+0.1){
                if(i >= j*size){
                    j++;
                }
                else {
                    double jprime = j*size;
                    double Ca = d[j-1]/(6*h[j]);
                    double Cb = (jprime-i)*(jprime-i)*(jprime-i);
                    double jx = (j-1)*size;
                    double Cc = d[j]/(6*h[j]);
                    double Cd = ((i-jx)*(i-jx)*(i-jx));
                    double Ce = point.get(j-1)*viewDensity/h[j];
                    double Cf = h[j]*d[j-1]/6;
                    double Cg = (i-jx);
                    double Ch = point.get(j)*viewDensity/h[j];
                    double Ci = h[j]*d[j]/6;
                    // Cubic segment formula. Two terms weight the end curvatures d by the cubed
                    // distance to the far end, and two linear terms blend the end values corrected
                    // by h * d / 6. The sum is a height in pixels, subtracted from the axis at 130
                    // units.
                    double y = 130*viewDensity - (Ca*Cb + Cc*Cd + (jprime-i)*(Ce-Cf) + Cg*(Ch-Ci));
                    canvas.drawPoint((float)i + startX, (float)y, splinePaint);
                }
            }

        }



        //アイコン描画
        public void drawIcons(float size, Canvas canvas){
            //money
            Bitmap bitmapMoney = BitmapFactory.decodeResource(getResources(), R.drawable.money);
            // Each icon sits 10 units left of its data x, 50 + top * step, at the top edge, which
            // matches the touch boxes. A second copy forms the legend row at y 160.
            if(oneDay == 0)
                canvas.drawBitmap( bitmapMoney, 40*viewDensity+moneyTopOneDay*size, 0*viewDensity, null );
            else
                canvas.drawBitmap( bitmapMoney, 40*viewDensity+moneyTopMonth*size, 0*viewDensity, null );
            canvas.drawBitmap( bitmapMoney, 50* viewDensity, 160* viewDensity, null );

            //trip
            Bitmap bitmapTrip = BitmapFactory.decodeResource(getResources(), R.drawable.trip);
            if(oneDay == 0)
                canvas.drawBitmap( bitmapTrip, 40*viewDensity+tripTopOneDay*size, 0*viewDensity, null );
            else
                canvas.drawBitmap( bitmapTrip, 40*viewDensity+tripTopMonth*size, 0*viewDensity, null );
            canvas.drawBitmap( bitmapTrip, 110*viewDensity, 160* viewDensity, null );

            //work
            Bitmap bitmapWork = BitmapFactory.decodeResource(getResources(), R.drawable.work);
            if(oneDay == 0)
                canvas.drawBitmap( bitmapWork, 40*viewDensity+workTopOneDay*size, 0*viewDensity, null );
            else
                canvas.drawBitmap( bitmapWork, 40*viewDensity+workTopMonth*size, 0*viewDensity, null );
            canvas.drawBitmap( bitmapWork, 180* viewDensity, 160* viewDensity, null );

            //match
            Bitmap bitmapMatch = BitmapFactory.decodeResource(getResources(), R.drawable.match);
            if(oneDay == 0)
                canvas.drawBitmap( bitmapMatch, 40*viewDensity+matchTopOneDay*size, 0*viewDensity, null );
            else
                canvas.drawBitmap( bitmapMatch, 40*viewDensity+matchTopMonth*size, 0*viewDensity, null );
            canvas.drawBitmap( bitmapMatch, 250*viewDensity, 160*viewDensity, null );

        }



    } //クラス

    //========================
    //ボタンリンククリックの記録
    //=======================
    public boolean buttonLinkClick(String buttonName){

        // Records a button tap without blocking the UI. When online it calls
        // buttonLinkAccessUpdate. Offline, or on any result other than "success", onPostExecute
        // writes one row to the local SQLite table on the UI thread. The method always returns
        // false.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Stays empty when offline. The Calendar below is read when the task object is built,
            // so the logged day is the day of the tap even if the upload finishes later.
            String result = "";
            //今日の日付を取得
            Calendar cal = Calendar.getInstance();
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Void doInBackground(Void... params) {
                // getActiveNetworkInfo returns null when there is no network, which the check
                // below treats as offline.
                ConnectivityManager connectivity = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();

                // ネットワークに接続中かどうかを表すbool値
                if(info != null && info.isConnected()==true ){
                    // The date string is year-month-day with a 1-based month and no zero padding,
                    // so month 3, day 7 ends in -3-7.
                    result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void param) {
                //成功時
                if(result != null && result.equals("success")){
                }
                //ローカルのテーブルに保存
                else {
                    // Local fallback row, with the same date split into year, 1-based month and
                    // day.
                    SqliteData sd = SqliteData.getInstance(ResultActivity.this, getResources().getAssets());
                    sd.insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
                }
            }
        };

        //実行
        task.execute();

        return false;
    }


    //==================
    //Web通信 リンクボタンクリック時のアクセスアップデート
    //================
    public String buttonLinkAccessUpdate(String buttonName, String date){
        // Builds a GET URL from the server host in resources plus the URL-encoded appName,
        // buttonName and accessDate. A non-200 status or any exception yields null; otherwise the
        // method returns the body as UTF-8 text.
        String path = "http://"+getText(R.string.serverUrl)+"/mapp/buttonLinkAccessUpdate.htm?";
        try{
            //Web通信
            //パラメータ
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appName", "myojiGoodLuck"));
            params.add(new BasicNameValuePair("buttonName", buttonName));
            params.add(new BasicNameValuePair("accessDate", date));
            String paramsStr = URLEncodedUtils.format(params, "UTF-8");

            HttpGet request =  new HttpGet(path+paramsStr);
            //リクエストヘッダ設定
            request.setHeader("ClientName", "myojiAndroid");

            HttpClient client = HttpClients.createDefault();
                //通信を実行し、返ってきた結果を取得する。
                HttpResponse response =  client.execute(request);

                //コミュニケーションエラーの場合
                if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    // Thrown only to reach the catch below, so a non-200 reply and a network error
                    // end the same way.
                    throw new Exception("");
                }

                return EntityUtils.toString(response.getEntity(),"UTF-8");
        }catch(Exception e){
        }
        return null;
    }



    //======================
    //Jinja
    //======================
    private void confirmMarketJinja(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Yes opens the store page of net.jinja_bukkaku.jinja; No only closes the prompt. The
        // title and message come from string resources.
        dialog.setTitle(R.string.jinja_not_installed);
        dialog.setMessage(R.string.jinja_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.jinja_bukkaku.jinja");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }

    //======================
    //MarketMyojiAndroid
    //======================
    private void confirmMarketMyojiAndroid(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Prompt for net.obdefen.myojiAndroid, used by the surname lookup choice in
        // OwnListDialogListener; Yes opens its store page.
        dialog.setTitle(R.string.myoji_android_not_installed);
        dialog.setMessage(R.string.myoji_android_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }

    //======================
    //MarketNamaeAndroid
    //======================
    private void confirmMarketNamaeAndroid(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Prompt for net.namae_yurai.namaeAndroid, shown when namaeListener finds the package
        // missing.
        dialog.setTitle(R.string.namae_Android_not_installed);
        dialog.setMessage(R.string.namae_Android_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.namae_yurai.namaeAndroid");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }

    //======================
    //MarketMyojiChemistry
    //======================
    private void confirmMarketMyojiChemistry(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Prompt for net.obdefen.myojiChemistry, shown by myojiChemistryListener.
        dialog.setTitle(R.string.myoji_chemistry_not_installed);
        dialog.setMessage(R.string.myoji_chemistry_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiChemistry");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }

    //======================
    //MarketMyojiSeat
    //======================
    private void confirmMarketMyojiSeat(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Prompt for net.obdefen.myojiSeat, the fallback for the second choice in
        // OwnListDialogListener.
        dialog.setTitle(R.string.myoji_seat_not_installed);
        dialog.setMessage(R.string.myoji_seat_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSeat");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }

    //======================
    //MarketMyojiMarriage
    //======================
    private void confirmMarketMyojiMarriage(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Prompt for net.obdefen.myojiMarriage, shown by myojiMarriageListener.
        dialog.setTitle(R.string.myoji_marriage_not_installed);
        dialog.setMessage(R.string.myoji_marriage_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiMarriage");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }

    //======================
    //MarketNamaeOmikuji
    //======================
    private void confirmMarketNamaeOmikuji(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Prompt for net.namae_yurai.namaeOmikuji, shown by namaeOmikujiListener.
        dialog.setTitle(R.string.namae_omikuji_not_installed);
        dialog.setMessage(R.string.namae_omikuji_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.namae_yurai.namaeOmikuji");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }
    //======================
    //MarketMyojiOmikuji
    //======================
    private void confirmMarketMyojiOmikuji(){
        // マーケットへの誘導
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Prompt for net.obdefen.myojiOmikuji, shown by ownOmikujiListener.
        dialog.setTitle(R.string.myoji_omikuji_not_installed);
        dialog.setMessage(R.string.myoji_omikuji_confirm_goto_market);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiOmikuji");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        dialog.setPositiveButton(R.string.yes, listener);
        dialog.setNegativeButton(R.string.no, null);
        AlertDialog alertDialog = dialog.create();
        // 表示
        alertDialog.show();

    }




    /**
     * Captures the graph as a JPEG and records its location in imgFileName for sharing. With
     * external storage mounted, it writes a file in the storage root at quality 60 below Android
     * 10, or a MediaStore image at quality 80 from Android 10 on. Otherwise it writes an
     * app-private file at quality 60, and imgFileName holds its full path. File names are the
     * current time in milliseconds.
     */
    private boolean saveImage(){
        //書き込み状態チェック
        if(sdcardWriteReady()==SAVE_TO_SD) {
            //毎回固有のファイル名となるようにする
            long now = System.currentTimeMillis();

            // Below Android 10 the JPEG goes straight into the root of external storage, which
            // needs the write permission checked in the share branch.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                //保存処理開始
                //保存先のファイルパスを作成
                File cDir = new File(Environment.getExternalStorageDirectory().getPath() + "/");
                //ディレクトリが存在しない場合は作成する
                if (!cDir.exists()) {
                    cDir.mkdir();
                }
                String strFilePath = cDir.getAbsolutePath() + "/" + now + ".jpg";
                File file = new File(strFilePath);
                //固有ファイル名のファイルが重複する事は無いはずだが一応作ってみた
                while (file.exists()) {
                    // The name is taken again from the clock until it is free; the loop ends once
                    // the millisecond value has moved to a name not yet used.
                    strFilePath = cDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    file = new File(strFilePath);
                }
                try {
                    //グラフの画像をキャプチャ
                    drawingView.setDrawingCacheEnabled(true);
                    // The bitmap is taken while the drawing cache is enabled, and the cache is
                    // switched off again right after.
                    bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
                    drawingView.setDrawingCacheEnabled(false);

                    //画像のフォーマットとクオリティ、出力先を指定
                    FileOutputStream fos = new FileOutputStream(strFilePath);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.flush();
                    fos.close();

                    // The stored path is what the share branch passes to FileProvider.
                    imgFileName = strFilePath;
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            //if Android Q 以上
            else{

                //=======新しく追加されたストレージ
                //ファイル名
                String filename = System.currentTimeMillis() + ".jpg";

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);   // ファイル名
                values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");   // ファイルタイプ(MIME TYPE)
                // IS_PENDING set to 1 hides the new entry from other apps while the bytes are
                // written; it is set back to 0 after the stream closes.
                values.put(MediaStore.Images.Media.IS_PENDING,1);

                ContentResolver resolver = getApplicationContext()
                        .getContentResolver();
                // Inserted into the images collection of the primary external volume; insert
                // returns the content URI that the stream below writes to.
                Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri uri = resolver.insert(collection, values);

                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    //グラフの画像をキャプチャ
                    drawingView.setDrawingCacheEnabled(true);
                    bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
                    drawingView.setDrawingCacheEnabled(false);
                    drawingView.setBackgroundColor(Color.TRANSPARENT);

                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);   // 保存
                    imgFileName = uri.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Publishing step; it runs after the try-with-resources block has closed the
                // stream.
                resolver.update(uri,values,null,null);
            }
        }else if(sdcardWriteReady()==SAVE_TO_LOCAL){
            //保存に使用するファイル名を作成
            String filename = System.currentTimeMillis() + ".jpg";

            // Fallback when external storage is not mounted: an app-private file written through
            // openFileOutput, with its full path from getFileStreamPath stored for sharing.
            try{
                //グラフの画像をキャプチャ
                drawingView.setDrawingCacheEnabled(true);
                bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
                drawingView.setDrawingCacheEnabled(false);

                //画像のフォーマットとクオリティ、出力先を指定
                FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                fos.close();
                //書き込み成功！
                imgFileName = getFileStreamPath(filename).getPath();
                return true;

            }catch(Exception e){
                //失敗
                return false;
            }
        }
        // Reached after the MediaStore branch completes, or when neither storage check matches on
        // the second call.
        return true;
    }


    //================================
    // SDカードの書き込み可否を返す
    // 返す数値とその意味:0=SDカードへ書き込み可能/1=書き込み不可能
    //================================
    private int sdcardWriteReady() {
        // Reads the storage state on every call, so the two calls in saveImage can see different
        // states.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //書き込み可能
            return SAVE_TO_SD;
        }
        //書き込み不可能
        return SAVE_TO_LOCAL;
    }

    //---------------------------------
    // 名字情報の選択肢 選択
    //---------------------------------
    public class OwnListDialogListener implements DialogInterface.OnClickListener
    {
        /**
         * Index 0 opens the net.obdefen.myojiAndroid search result screen with the surname as
         * myojiKanji; index 1 opens the net.obdefen.myojiSeat top screen. Each falls back to its
         * own store prompt when the package is missing.
         */
        public void onClick(DialogInterface dialog, int which)
        {
            PackageManager pm = getPackageManager();
            if(which == 0){
                try {
                    pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
                    Intent intent = new Intent();
                    intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                    intent.putExtra("myojiKanji", ownMyoji);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketMyojiAndroid();
                }
            }
            else if(which == 1){

                try {
                    pm.getApplicationInfo("net.obdefen.myojiSeat", 0);
                    Intent intent = new Intent();
                    intent.setClassName("net.obdefen.myojiSeat", "net.obdefen.myojiSeat.TopActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    //アプリがインストールされていなかった場合
                    confirmMarketMyojiSeat();
                }
            }
        } // onClick
    } // クラス OwnListDialogListener

    //================
    // アプリのメニュー作成
    // リソースファイル：main_menu.xml
    //================
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {

        // res/menu/main_menu.xml にある定義をインフレートする。
        MenuInflater menuInflater = getMenuInflater();
        // Inflates main_menu into the options menu; returning true lets it be shown.
        menuInflater.inflate(R.menu.main_menu, pMenu);

        return true;
    }

    //================
    // アプリのメニュー選択
    // リソースファイル：main_menu.xml
    // itemエレメントのid属性で項目を識別する
    //================
    @Override
    public boolean onOptionsItemSelected(MenuItem pMenuItem) {

        // 選択した項目のIDを取得する。
        int id = pMenuItem.getItemId();
        Intent intent;

        // Each listed id opens its screen; any other id does nothing, and true is returned in
        // every case.
        switch (id) {
            case R.id.menu_preferences:
                // 共通設定ボタンが選択された場合
                intent = new Intent(this, PreferenceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_info:
                // このアプリボタンが選択された場合
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_howtouse:
                // 使い方ボタンが選択された場合
                intent = new Intent(this, HowToUseActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }


    public class EvalListener implements DialogInterface.OnClickListener
    {
        /**
         * Only the positive button opens this app's store page; any other button just closes the
         * dialog.
         */
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE)
            {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiGoodLuck");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        }
    }


    public class GoToPreferenceListener implements DialogInterface.OnClickListener
    {
        /**
         * The positive button opens PreferenceActivity; any other button does nothing.
         */
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE)
            {
                Intent intent = new Intent(ResultActivity.this, PreferenceActivity.class);
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onPause() {
        // The ad pauses before the activity pauses, resumes after it resumes, and is destroyed
        // before teardown, always checking for a view first.
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }

    /**
     * Full-width banner: the width in dp is widthPixels / density and the height is width * 100 /
     * 320 with integer division. For example, 1080 pixels at density 3 gives 360 by 112.
     */
    public AdSize getAdSize(){
        //Display情報取得
        Display display = getWindowManager().getDefaultDisplay();
        //DisplayMetrics型インスタンスの作成
        DisplayMetrics metrics = new DisplayMetrics();
        //ディスプレイ情報をmetricsに入れる
        display.getMetrics(metrics);
        //幅の取得 -> 端末の幅をdensityで割ってdpに換算する
        int adWidth = (int)(metrics.widthPixels / metrics.density);
        //AdSizeにて計算、指定されるサイズを返す
        return new AdSize(adWidth,adWidth*100/320);
    }

}
