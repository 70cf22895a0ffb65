/*
 * Fills the screen with a WebView showing the packaged usage guide for the power-spot charm,
 * loaded from the app's assets folder.
 */
package net.obdefen.myojiGoodLuck;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/*パワースポット御守の使い方画面*/
public class HowToUsePhotoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/howtouse_photo.html");
    }
}
