package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import torlara.integrality.com.exsystem.activities.LoginActivity;
import torlara.integrality.com.exsystem.activities.MainActivity;
import torlara.integrality.com.exsystem.activities.SplashActivity;

public class LaunchTest extends AppTest {

    /** Launches MainActivity and grants the location permission through DexterActivity. */
    private void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DexterActivity dexter = next(DexterActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        if (request != null) {
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Test
    public void withoutUserTheSplashOpensLogin() {
        launch();
        next(SplashActivity.class);
        assertEquals("You can not use beacon notification service.", ShadowToast.getTextOfLatestToast());
        assertNotNull(next(LoginActivity.class));
    }
}
