/*
 * The constructor stores none of its arguments.
 */
package com.google.android.gms.common.stats;

import java.util.List;

// Stand-in for the services SDK's WakeLockEvent (its constructor only).
public class WakeLockEvent {
    public WakeLockEvent(int versionCode, long timeMillis, int eventType, String wakeLockName, int wakeLockType,
                         List<String> callingPackages, String eventKey, long elapsedRealtime, int deviceState,
                         String hostPackage, String secondaryWakeLockName, float beginPowerPercentage, long timeout,
                         String codePackage, boolean acquiredWithTimeout) {
    }
}
