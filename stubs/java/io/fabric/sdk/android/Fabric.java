// Stand-in for Fabric's kit registry (not served by any registry). Crash reporting is a service
// out of reach, so the kits are only kept.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private final List<Kit> mKits;

    private Fabric(Kit... kits) {
        mKits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
