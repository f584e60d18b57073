/*
 * Bound service whose every bind returns a new BatteryStatsService created with this service as
 * its context.
 */
package lib3c.battery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.battery.BatteryStatsService;

public class lib3c_battery_service extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new BatteryStatsService(this);
    }
}
