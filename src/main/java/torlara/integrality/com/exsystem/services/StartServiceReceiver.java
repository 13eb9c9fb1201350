/*
 * Starts BeaconMonitoringService on any broadcast it receives, without reading the intent; the
 * service itself decides whether to keep running.
 */
package torlara.integrality.com.exsystem.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, BeaconMonitoringService.class);
        context.startService(myIntent);
    }
}
