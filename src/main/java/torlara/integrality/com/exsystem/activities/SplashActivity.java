package torlara.integrality.com.exsystem.activities;

import android.os.Bundle;

import torlara.integrality.com.exsystem.R;
import torlara.integrality.com.exsystem.application.RJunction;

/**
 * Started by MainActivity once the permission and Bluetooth checks are done; RJunction decides
 * which screen comes next.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RJunction.init(this);
        RJunction.start();
    }
}
