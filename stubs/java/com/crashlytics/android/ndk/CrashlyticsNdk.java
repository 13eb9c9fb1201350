// Stand-in for the Crashlytics NDK kit: crash reporting is a service out of reach.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
