/*
 * Concrete binder service whose only role is holding the Context that the stub's transaction
 * handlers need.
 */
package app.battery;

import android.content.Context;

public class BatteryStatsService extends IBatteryService.BatteryServiceStub {

    public Context context;
    
    public BatteryStatsService(Context context) {
        this.context = context;
    }
    
}
