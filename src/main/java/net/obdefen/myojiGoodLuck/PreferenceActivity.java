/*
 * Shows one button filling the screen that opens the system's notification settings page for this
 * app.
 */
package net.obdefen.myojiGoodLuck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

/*共通設定画面*/
public class PreferenceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button notificationButton = new Button(this);
        notificationButton.setText("お知らせ(プッシュ通知)の設定");
        setContentView(notificationButton);

        //このアプリの通知設定画面を開く
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // EXTRA_APP_PACKAGE tells the settings screen which app to show, here this app's
                // own package.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            }
        });
    }
}
