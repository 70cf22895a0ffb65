/*
 * Hosts the name charm screens in one container and starts on the design selection fragment.
 */
package net.obdefen.myojiGoodLuck;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/*名字・名前御守画面 フラグメントを R.id.container に表示します。*/
public class MyojiOmamoriActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myoji_omamori);
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding one here again would stack a duplicate. The tag lets the fragment be found by
        // name.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MyojiOmamoriSelectFragment(), "MyojiOmamoriSelectFragment")
                    .commit();
        }
    }
}
