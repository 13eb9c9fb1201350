package torlara.integrality.com.exsystem.utils;

public class Constant {
    /**
     * Broadcast action of the screen in front: each screen sets it in onResume and registers its
     * receiver under it, and BeaconMonitoringService broadcasts detected artworks with it.
     */
    public static String notificationId = "com.mainActivity";
}
