/*
 * Fills the screen with a WebView that loads the usage guide page packaged in the app's assets
 * folder; nothing else is shown.
 */
package net.obdefen.myojiGoodLuck;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/*使い方画面*/
public class HowToUseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/howtouse.html");
    }
}
