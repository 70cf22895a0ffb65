/*
 * Runs the app's top screen, which shows two optional notices and a one-time popup taken from
 * server HTML, a page of app links, a banner ad sized to the screen width, and a button leading to
 * the input screen. onCreate wires the views, the ad, the notification permission and channel, and
 * sends the push token to a server. onStart then runs run() on a new thread, whose parsed div
 * texts go into shared fields that handler shows on the main thread, and also starts getPopup. The
 * token save and the popup check share one SharedPreferences file named by a string resource.
 * buttonLinkClick sends a dated button tap through buttonLinkAccessUpdate and hands unconfirmed
 * taps to SqliteData.
 */
package net.obdefen.myojiGoodLuck;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.obdefen.util.network.NetworkUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements Runnable so the activity itself is the body of the worker thread started in onStart.
 */
public class TopActivity extends FragmentActivity implements Runnable {

  private static final String SENDER_ID = "YOUR_SENDER_ID";
  private AdView adView;
  /**
   * Vertical position taken on ACTION_DOWN in the web view touch listener and written back into
   * the later events of the same gesture.
   */
  float m_downY;
  /**
   * Notice text and link filled by run() from divs with ids message and url; an empty message
   * hides the notice, and an empty url makes a tap on it do nothing.
   */
  String message = "";
  String url = "";
  /**
   * Second notice text and link, filled from divs message2 and url2 and treated the same way as
   * the first pair.
   */
  String message2 = "";
  String url2 = "";
  String oldregId = "";
  String unRegCheck = "";
  String appName = "myojiGoodLuck";

  /**
   * Set in getPopup's onPostExecute from divs popupId, popupImageUrl and popupLinkUrl; popupId is
   * compared with the stored lastPopupId to decide whether to show the popup.
   */
  String popupId = "";
  String popupImageUrl = "";
  String popupLinkUrl = "";
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // Loads the AsyncTask class early so its static setup runs here on the main thread; a
      // missing class is ignored.
      Class.forName("android.os.AsyncTask");
    } catch (ClassNotFoundException e) {
    }
    setContentView(R.layout.top);
    Button button = findViewById(R.id.nextButton);
    button.setOnClickListener(nextListener);
    TextView messageTextView = findViewById(R.id.infoTextView);
    TextView message2TextView = findViewById(R.id.info2TextView);
    messageTextView.setOnClickListener(messageTextViewListener);
    message2TextView.setOnClickListener(message2TextViewListener);

    WebView appsWebView = findViewById(R.id.appsWebView);
    // The app list comes from a bundled asset page drawn on a transparent background so the layout
    // behind shows through.
    appsWebView.loadUrl("file:///android_asset/apps.html");
    appsWebView.setBackgroundColor(Color.TRANSPARENT);
    // Every link clicked in the asset page is handed to an outside viewer instead of loading
    // inside the web view; returning true marks it handled, and a null url is dropped without
    // action.
    appsWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) return true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK with MULTIPLE_TASK starts the viewer in a fresh task, even when one for it
        // already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
        return true;
      }
    });
    // Webviewのスクロールバーを非表示にする
    appsWebView.setVerticalScrollBarEnabled(false);
    //押下時の縦位置を保持し、以降のタッチの縦位置をその値に固定する。
    appsWebView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            m_downY = event.getY();
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_MOVE:
          case MotionEvent.ACTION_CANCEL:
            // Rewriting Y to the down position takes vertical motion out of the gesture before the
            // WebView sees it, because returning false below still passes the event on; horizontal
            // motion and taps are kept.
            event.setLocation(event.getX(), m_downY);
            break;
        }
        return false;
      }
    });

    //音量を変更する対象を音楽へ
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // The layout's AdView is only used to find its container; it is swapped for an AdView built in
    // code so the unit id and adaptive size can be set before it is added back to the same
    // container and loaded.
    adView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    ViewGroup adContainer = (ViewGroup) adView.getParent();
    adContainer.removeView(adView);
    adView = new AdView(this);

    // 広告ユニットIDを設定します。
    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    // 画面幅に合わせたバナーのサイズを指定します。
    AdSize adSize = getAdSize();
    // Size comes from getAdSize, which scales a 320 by 100 banner to the current screen width in
    // dp.
    adView.setAdSize(adSize);

    adContainer.addView(adView);
    adView.loadAd(adRequest);

    // On API 33 and later the notification permission is requested only when it is missing and no
    // rationale is due; the result callback is empty, so the user's answer changes nothing else
    // here. Registering in onCreate matters, since the activity result API needs registration
    // before the activity starts.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
      //Android13以上の時は、プッシュ通知許可のダイアログを表示する。
      if (ActivityCompat.checkSelfPermission( this
          , Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        // Permission is not granted
        if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
          registerForActivityResult(new ActivityResultContracts.RequestPermission(),
              isGranted -> {}).launch(Manifest.permission.POST_NOTIFICATIONS);
        }
      }
    }

    // Oreo以降は、通知チャンネルを作らなければならない。
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel has id channelId and default importance, shows publicly on the lock screen,
      // and has its sound cleared, so its notifications are silent.
      NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
      String id = "channelId";
      String name = "お知らせ";
      NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      //プッシュ通知音を無効にする場合はnullを指定します。
      channel.setSound(null, null);
      manager.createNotificationChannel(channel);
    }

    // Topic subscription and token request repeat on every onCreate.
    FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
    FirebaseMessaging.getInstance().getToken()
          .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
              // If the token task fails, nothing is sent or saved.
              if (!task.isSuccessful()) {
                return;
              }
              // Get new FCM registration token
              String regId = task.getResult();
              // The scheme comes from the https string resource, and the path ends in a question
              // mark, ready for the regId and appName parameters passed with it to doGetHttp.
              String url = getText(R.string.https).toString() + "app-site.example/mapp/userPushRegist.htm?";
              try {
                ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
                paramList.add(new BasicNameValuePair("regId", regId));
                paramList.add(new BasicNameValuePair("appName", appName));

                Log.v("regId", "regId POST!");
                NetworkUtil networkUtil = new NetworkUtil();
                // If this call or anything before the commit throws, the exception is printed and
                // the stored oldregId and unRegCheck stay as they were.
                networkUtil.doGetHttp(url, paramList);

                //regIdをpreferenceに保存します。
                SharedPreferences prefs = TopActivity.this.getSharedPreferences(
                    getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("oldregId", regId);
                editor.putString("unRegCheck", "");
                // commit writes synchronously and returns only after the write, unlike apply.
                editor.commit();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
  }

  @Override
  public void onStart() {
    // Runs on every start, so the notices and popup are fetched again each time the screen becomes
    // visible; the notice fetch runs on its own thread and the popup fetch in an AsyncTask.
    super.onStart();
    Thread thread = new Thread(this);
    thread.start();
    getPopup();
  }

  ///////////////////////////////////////////
  /** バックグランドで実行 */
  ///////////////////////////////////////////
  public void run(){
    // Posts to the notice page, parses the body with Jsoup and copies the text of divs with ids
    // message, url, message2 and url2 into the fields, turning CRLF into LF in the messages. Ids
    // missing from the reply leave the earlier values in place.
    Document doc;
    try
    {
      CloseableHttpClient httpClient = HttpClients.createDefault();
      HttpPost httpPost = new HttpPost("http://www.studio.example/android/myojiGoodLuck.html");
      CloseableHttpResponse httpRes = httpClient.execute(httpPost);

      doc = Jsoup.parse(EntityUtils.toString(httpRes.getEntity(), "UTF-8"));

      // div要素を直で取り出す
      Elements elements = doc.select("div");
      if ( elements.size() != 0) {
        for ( Element e : elements ) {
          if ( e.id().equals("message") ) {
            message = e.text().replace("\r\n", "\n");
          } else if ( e.id().equals("url") ) {
            url = e.text();
          } else if ( e.id().equals("message2") ) {
            message2= e.text().replace("\r\n", "\n");
          } else if ( e.id().equals("url2") ) {
            url2 = e.text();
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    // Sent whether the fetch succeeded or threw, so the views always refresh with whatever the
    // fields now hold.
    handler.sendEmptyMessage(0);
  }

  /**
   * Created as a field, so it binds to the looper of the thread that builds the activity, the main
   * thread; run() messages it from the worker thread so the views are touched only here.
   */
  private Handler handler = new Handler(){
    public void handleMessage(Message msg){
      try{
        //取得したメッセージを表示する
        FrameLayout infoLayout = findViewById(R.id.messageFrameLayout);
        TextViewMarquee messageTextView = findViewById(R.id.infoTextView);
        // A non-empty notice becomes a single-line marquee that can take focus in touch mode, with
        // its frame shown and a white background at alpha 170 of 255, about two thirds opaque. An
        // empty one hides both text and frame with GONE, so they take no space.
        if ( message != null && message.length() != 0 ) {
          messageTextView.setFocusableInTouchMode(true);
          messageTextView.setSingleLine();
          messageTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
          infoLayout.setVisibility(FrameLayout.VISIBLE);
          messageTextView.setVisibility(TextView.VISIBLE);
          messageTextView.setText(message);
          messageTextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
        } else {
          infoLayout.setVisibility(FrameLayout.GONE);
          messageTextView.setVisibility(TextView.GONE);
        }

        FrameLayout infoLayout2 = findViewById(R.id.message2FrameLayout);
        TextViewMarquee messageTextView2 = findViewById(R.id.info2TextView);
        if ( message2 != null && message2.length() != 0 ) {
          messageTextView2.setFocusableInTouchMode(true);
          messageTextView2.setSingleLine();
          messageTextView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
          infoLayout2.setVisibility(FrameLayout.VISIBLE);
          messageTextView2.setVisibility(TextView.VISIBLE);
          messageTextView2.setText(message2);
          messageTextView2.setBackgroundColor(Color.argb(170, 255, 255, 255));
        } else {
          infoLayout2.setVisibility(FrameLayout.GONE);
          messageTextView2.setVisibility(TextView.GONE);
        }
      } catch(Exception e){
      }
    }
  };

  View.OnClickListener messageTextViewListener =
      new View.OnClickListener(){
    @Override
    public void onClick(View view) {
      //イベントログに送信:メッセージをタップされた場合
      if ( url == null || url.length() == 0 ) {
        return;
      }
      FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
      bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      startActivity(intent);
    }
  };

  View.OnClickListener message2TextViewListener =
      new View.OnClickListener(){
    @Override
    public void onClick(View view) {
      //イベントログに送信:メッセージをタップされた場合
      if ( url2 == null || url2.length() == 0 ) {
        return;
      }
      FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
      bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      startActivity(intent);
    }
  };

  /////////////////////////////////////////////////////////////////
  /*次に行くボタンが押された時の処理*/
  /////////////////////////////////////////////////////////////////
  View.OnClickListener nextListener =
      new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          // Opens InputActivity on top of this screen.
          Intent intent = new Intent(TopActivity.this, InputActivity.class);
          startActivity(intent);
        }
      };

  /////////////////////////////////////////////////////////////////
  /*ポップアップの取得をする*/
  /////////////////////////////////////////////////////////////////
  void getPopup() {
    AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>(){
      String result;

      protected void onPreExecute() {
      }

      //ポップアップ情報のhtmlを取得します。
      protected Void doInBackground(Void... params) {
        // Keeps the body only on HTTP 200; any other status or any exception returns with result
        // left null.
        try
        {
          HttpClient client = HttpClients.createDefault();
          HttpGet getMethod = new HttpGet("http://www.studio.example/popup/myojiGoodLuckAndroid.html");
          HttpResponse response = client.execute(getMethod);
          int statusCode = response.getStatusLine().getStatusCode();
          if ( statusCode != HttpURLConnection.HTTP_OK ) {
            // エラー処理
            throw new Exception("");
          } else {
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
          }
        } catch (Exception e) {
          return null;
        }
        return null;
      }

      //新しいポップアップであれば表示します。
      protected void onPostExecute(Void v) {
        boolean isNewPopup = false;

        //最後に表示したポップアップのidを保存しているpreferenceを取得します。
        SharedPreferences prefs = TopActivity.this.getSharedPreferences(
            getText(R.string.prefs_name).toString(), MODE_PRIVATE);

        // Any parse failure is printed and leaves isNewPopup false, so no popup appears.
        try {
          Document doc = Jsoup.parse(result);

          // div要素を直で取り出す
          Elements elements = doc.select("div");
          if ( elements.size() != 0) {
            for ( Element e : elements ) {
              if ( e.id().equals("popupId") ) {
                popupId = e.text();
                String lastPopupId = prefs.getString("lastPopupId", "");
                // The popup counts as new only when its id differs from lastPopupId. The id is
                // saved here, before display, so once saved the same id is not shown again even if
                // showing it below fails.
                if ( !lastPopupId.equals(popupId) ) {
                  isNewPopup = true;
                  SharedPreferences.Editor editor = prefs.edit();
                  editor.putString("lastPopupId", popupId);
                  editor.commit();
                }
              } else if ( e.id().equals("popupImageUrl") ) {
                popupImageUrl = e.text();
              } else if ( e.id().equals("popupLinkUrl") ) {
                popupLinkUrl = e.text();
              }
            }
          }
        } catch(Exception e){
          e.printStackTrace();
        }

        // Display waits until the loop ends, so popupImageUrl and popupLinkUrl are set whatever
        // order the divs come in.
        if ( isNewPopup ) {
          try {
            final FrameLayout topFrameLayout = findViewById(R.id.topFrameLayout);
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            // The popup layout is inflated without a parent and laid over the top frame as a new
            // child.
            final FrameLayout newview = (FrameLayout) layoutInflater.inflate(R.layout.popup, null);
            topFrameLayout.addView(newview);

            ImageButton popupImageButton = newview.findViewById(R.id.popupImageButton);
            // The image loads in the background; the button is made visible only when the download
            // task finishes.
            getImageAsync(popupImageUrl, popupImageButton);

            // Fades the overlay in from fully transparent to opaque over 300 ms.
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(300);
            newview.startAnimation(anim);
            topFrameLayout.invalidate();

            ImageButton popupCloseImageButton = newview.findViewById(R.id.popupCloseImageButton);
            popupCloseImageButton.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view) {
                //ポップアップを消します
                topFrameLayout.removeView(newview);
              }
            });

            popupImageButton.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view) {
                // A tap with no link does nothing; otherwise the link opens without the new-task
                // flags used by the notices.
                if ( popupLinkUrl == null || popupLinkUrl.length() == 0 ) return;
                Uri uri = Uri.parse(popupLinkUrl);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
              }
            });


          } catch(Exception e){
            e.printStackTrace();
          }
        }
      }
    };
    //実行
    task.execute();
  }

  /////////////////////////////////////////////////////////////////
  /*画像の取得します。*/
  /////////////////////////////////////////////////////////////////
  public void getImageAsync(String imageUrl, ImageButton imageButton) {
    // Copies the arguments into finals for the anonymous task. Any download or decode failure
    // gives a null bitmap, and onPostExecute still sets it and makes the button visible.
    final String url = imageUrl;
    final ImageButton messageImage = imageButton;
    AsyncTask<String,Integer,Bitmap> task = new AsyncTask<String,Integer,Bitmap>(){
      protected void onPreExecute() {
      }

      protected Bitmap doInBackground(String... params) {
        try {
          URL imageUrl = new URL(url);
          InputStream is = imageUrl.openStream();
          return BitmapFactory.decodeStream(is);
        } catch(Exception e){
          return null;
        }
      }

      protected void onPostExecute(Bitmap result){
        try {
          messageImage.setImageBitmap(result);

          messageImage.setVisibility(ImageButton.VISIBLE);
        } catch (Exception e){
          e.printStackTrace();
        }
      }

    };
    //実行
    task.execute();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  // メニュー作成時の処理
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // xmlに記述したメニューを読み込む
    getMenuInflater().inflate(R.menu.main_menu, menu);
    // Returning true lets the inflated menu be shown.
    return true;
  }

  //メニュー選択時の処理
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // メニュー項目の取得
    int id = item.getItemId();

    // アクティビティの表示
    switch ( id ) {
      //このアプリの説明書
      case R.id.menu_howtouse:
        startActivity(new Intent(this, HowToUseActivity.class));
        break;
      //このアプリの情報
      case R.id.menu_info:
        startActivity(new Intent(this, AboutActivity.class));
        break;
      case R.id.menu_preferences:
        startActivity(new Intent(this, PreferenceActivity.class));
        break;
    }

    // Returns true even for items not matched above, so the superclass handler is never asked.
    return true;
  }

  @Override
  protected void onPause() {
    // The ad is paused before super.onPause and destroyed before super.onDestroy, keeping its
    // lifecycle in step with the activity.
    adView.pause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    adView.destroy();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  /**
   * Records a tap on the named button. The Calendar is read once when the task is built, so the
   * date sent and the date stored agree. Always returns false; the outcome is handled only later,
   * in onPostExecute.
   */
  public boolean buttonLinkClick(String buttonName) {
    AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>(){
      String result = "";
      Calendar cal = Calendar.getInstance();

      protected void onPreExecute() {
      }

      //接続できればサーバーへ送信します。できなければ onPostExecute で端末に一時保存します。
      protected Void doInBackground(Void... params) {

        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Sends only with a connected active network; otherwise result stays empty and fails the
        // success test below. Calendar months count from 0, hence the +1, and fields are not
        // zero-padded, so month index 2 goes out as 3.
        if( ni != null && ni.isConnected() ){
          result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DATE));
        }
        return null;
      }

      //送信に成功しなかった場合は端末に一時保存します。
      protected void onPostExecute(Void v) {
        // Any result other than the exact body success, whether from no network, a null from an
        // HTTP error or another reply, passes the button name and date parts to
        // SqliteData.insertButtonLinkAccessTemp.
        if ( result == null || !result.equals("success") ) {
          SqliteData sqliteData = SqliteData.getInstance(TopActivity.this, getResources().getAssets());
          sqliteData.insertButtonLinkAccessTemp(buttonName
              , cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DATE));
        }
      }
    };
    task.execute();

    return false;
  }

  /**
   * Builds a GET URL from the serverUrl string resource and appends appName, buttonName and
   * accessDate form-encoded in UTF-8, so a button name a b becomes buttonName=a+b. Sends a
   * ClientName header and returns the body on 200, or null for any other status or exception.
   */
  public String buttonLinkAccessUpdate(String buttonName, String accessDate) {
    String apiUrl = "http://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";

    //パラメータのリストを作ります。
    List<NameValuePair> paramList;
    String url;
    try {
      paramList = new ArrayList<NameValuePair>();
      paramList.add(new BasicNameValuePair("appName", "myojiGoodLuck"));
      paramList.add(new BasicNameValuePair("buttonName", buttonName));
      paramList.add(new BasicNameValuePair("accessDate", accessDate));
      String param = URLEncodedUtils.format(paramList, "UTF-8");

      url = apiUrl + param;
      CloseableHttpClient httpClient = HttpClients.createDefault();
      HttpGet httpGet = new HttpGet(url);
      httpGet.setHeader("ClientName", "myojiGoodLuck");
      CloseableHttpResponse response = httpClient.execute(httpGet);

      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        // エラー処理
        throw new Exception("");
      } else {
        // 通信に成功した
        return EntityUtils.toString(response.getEntity(), "UTF-8");
      }
    } catch (Exception e) {
      return null;
    }
  }

  public AdSize getAdSize() {
    // ディスプレイ幅を取得する。
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);

    float density = displayMetrics.density;
    int adWidthPixels = displayMetrics.widthPixels;
    // Width in dp is pixel width divided by density, truncated; height keeps the 320 by 100
    // proportion with integer division. For example, 1080 px at density 2.625 gives 411 dp wide
    // and 411*100/320 = 128 dp tall.
    int adWidth = (int) (adWidthPixels / density);
    // 幅に合わせたバナーのサイズを指定する。
    return new AdSize(adWidth, adWidth * 100 / 320);
  }
}
