/*
 * Fills the whole screen with a WebView that loads the about page bundled in the app's assets,
 * with no other views or controls.
 */
package net.obdefen.myojiGoodLuck;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/*このアプリの情報画面*/
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/about.html");
    }
}
