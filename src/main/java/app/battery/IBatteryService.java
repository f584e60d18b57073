/*
 * Defines a binder interface whose stub handles incoming transactions by code. Code 1 collects app
 * statistics through lib3c_stats_service and returns them as an optional parcelable. Codes 2 and 3
 * look up average power for one name or an array of names through PowerProfileReader. Codes 4 and
 * 5 load the platform's hidden PowerProfile class by reflection and ask it for power at a given
 * index. Each handler checks the interface token, reads its arguments in a fixed order, and writes
 * a no-exception header before its result. Handlers for codes 1 to 5 cast this to
 * BatteryStatsService to get a Context, so the stub must be subclassed by that class.
 */
package app.battery;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import ccc71.powerstats.PowerProfileReader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import lib3c.battery.lib3c_apps_stats;
import lib3c.battery.lib3c_stats_service;

public interface IBatteryService extends IInterface {

    /**
     * The abstract stub runs on the service side and turns parcels into calls. Subclasses supply
     * state, and BatteryStatsService supplies the Context.
     */
    abstract class BatteryServiceStub extends Binder implements IBatteryService {

        public BatteryServiceStub() {
            // Registers this object under the descriptor, so a caller in the same process gets the
            // object back from queryLocalInterface. The same string is checked by every
            // enforceInterface below and must match the token callers write.
            this.attachInterface(this, "lib3c.battery.ilib3c_battery_service");
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so no proxy is involved on this side.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // method and powerprofile are filled only by the reflection blocks of codes 4 and 5.
            // They stay null if loading fails, and the later invoke then throws into its catch.
            Method method = null;
            Object powerprofile = null;
            String profclass = "com.android.internal.os.PowerProfile";
            switch (code) {
                // Descriptor query from the binder framework; it carries no token, so
                // enforceInterface is not called here.
                case INTERFACE_TRANSACTION:
                    reply.writeString("lib3c.battery.ilib3c_battery_service");
                    return true;
                case 2:
                    // Throws SecurityException when the caller's token is not this descriptor,
                    // before any argument is read.
                    data.enforceInterface("lib3c.battery.ilib3c_battery_service");
                    String name = data.readString();
                    // A new PowerProfileReader is built for each call, and the name is passed
                    // through unchanged.
                    double power = new PowerProfileReader(((BatteryStatsService) this).context).getAveragePower(name);
                    reply.writeNoException();
                    // Reply layout is the exception header followed by one double; the caller must
                    // read them in that order.
                    reply.writeDouble(power);
                    return true;
                case 3:
                    data.enforceInterface("lib3c.battery.ilib3c_battery_service");
                    String[] names = data.createStringArray();
                    double[] result = null;
                    // A null request stays null, and writeDoubleArray encodes it as length -1, so
                    // callers can tell it apart from an empty request, which gets a zero-length
                    // array.
                    if (names == null) {
                        result = null;
                    } else if (names.length == 0) {
                        result = new double[0];
                    } else {
                        result = new double[names.length];
                        // One reader serves the whole batch, and result[i] always matches
                        // names[i]: for {"screen.on", "cpu.idle"} the reply holds two doubles in
                        // that order.
                        PowerProfileReader profile = new PowerProfileReader(((BatteryStatsService) this).context);
                        for (int i = 0; i < result.length; i += 1) {
                            result[i] = profile.getAveragePower(names[i]);
                        }
                    }
                    reply.writeNoException();
                    reply.writeDoubleArray(result);
                    return true;
                case 4:
                    data.enforceInterface("lib3c.battery.ilib3c_battery_service");
                    String powerName = data.readString();
                    int freqIndex = data.readInt();
                    // Starts at 0 so that a reply is still written when any reflection step below
                    // fails.
                    double fPower = 0;
                    Context context = ((BatteryStatsService) this).context;
                    String[] powerNames = {"none", "cpu.idle", "cpu.awake", "cpu.active", "wifi.scan", "wifi.on",
                            "wifi.active", "gps.on", "bluetooth.on", "bluetooth.active", "bluetooth.at",
                            "screen.on", "radio.on", "radio.scanning", "radio.active", "screen.full",
                            "dsp.audio", "dsp.video", "cpu.speeds", "wifi.controller.idle",
                            "wifi.controller.rx", "wifi.controller.tx", "wifi.controller.tx_levels",
                            "wifi.controller.voltage"};

                    try {
                        // Loads the hidden framework class named by profclass and builds an
                        // instance through its public Context constructor.
                        Class<?> mPowerProfile = Class.forName(profclass);
                        Constructor<?> constructor = mPowerProfile.getConstructor(Context.class);
                        powerprofile = constructor.newInstance(context);

                        try {
                            // Only the (String, int) overload is kept in method; the other lookups
                            // here just make methods accessible. A missing getBatteryCapacity
                            // throws after method is already set, so the invoke below can still
                            // work.
                            mPowerProfile.getDeclaredMethod("getAveragePower", String.class).setAccessible(true);
                            method = mPowerProfile.getDeclaredMethod("getAveragePower", String.class, int.class);
                            method.setAccessible(true);
                            mPowerProfile.getDeclaredMethod("getBatteryCapacity").setAccessible(true);

                            // Set when a CPU-related lookup fails. Its only effect is the method
                            // listing logged at the end of this branch.
                            boolean using_internals = false;
                            // Before M the profile has one speed-step count. From M on, the code
                            // probes the per-cluster methods instead, and a miss there only logs a
                            // warning.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                mPowerProfile.getDeclaredMethod("getNumSpeedSteps").setAccessible(true);
                            } else {
                                try {
                                    mPowerProfile.getDeclaredMethod("getNumSpeedStepsInCpuCluster", int.class).setAccessible(true);
                                } catch (Exception e) {
                                    Log.w("3c.stats", "No getNumSpeedStepsInCpuCluster method in power profile in API "+Build.VERSION.SDK_INT+"!", e);
                                    using_internals = true;
                                }

                                try {
                                    mPowerProfile.getDeclaredMethod("getNumCpuClusters").setAccessible(true);
                                } catch (Exception e) {
                                    Log.w("3c.stats", "No getNumCpuClusters method in power profile in API "+Build.VERSION.SDK_INT+"!", e);
                                    using_internals = true;
                                }

                                // Up to O the code probes getAveragePowerForCpu. After O the
                                // cluster and core methods are probed only if this app targets
                                // below P, and if it targets P or higher nothing further is
                                // checked.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                                    try {
                                        mPowerProfile.getDeclaredMethod("getAveragePowerForCpu", int.class, int.class).setAccessible(true);
                                    } catch (Exception e) {
                                        Log.w("3c.stats", "No getAveragePowerForCpu method in power profile in API "+Build.VERSION.SDK_INT+"!", e);
                                        using_internals = true;
                                    }
                                } else if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.P) {
                                    try {
                                        mPowerProfile.getDeclaredMethod("getAveragePowerForCpuCluster", int.class).setAccessible(true);
                                        mPowerProfile.getDeclaredMethod("getAveragePowerForCpuCore", int.class, int.class).setAccessible(true);
                                    } catch (Exception e) {
                                        // Sets the flag without logging a warning, unlike the
                                        // sibling probes.
                                        using_internals = true;
                                    }
                                }
                                // getMethods lists public methods only, including inherited ones,
                                // and just their names are logged, at verbose level.
                                if (using_internals) {
                                    // Display what we got
                                    Method[] methods = mPowerProfile.getMethods();
                                    for (Method current : methods)
                                        Log.v("3c.stats", "Found method: " + current.getName());
                                }
                            }

                        } catch (Exception e) {
                            // Catches lookup failures after the instance exists. The outer catch
                            // below, with the same message, covers class loading and construction.
                            Log.e("3c.stats", "Failed to create PowerProfile object", e);
                        }
                    } catch (Exception e) {
                        Log.e("3c.stats", "Failed to create PowerProfile object", e);
                    }

                    try {
                        // Calls getAveragePower(powerName, freqIndex), for example ("cpu.active",
                        // 2), and unboxes the result. A null method raises NullPointerException
                        // here, which the catch turns into a reply of 0.
                        fPower = (double) method.invoke(powerprofile, powerName, freqIndex);
                    } catch (Exception e) {
                        Log.w("3c.stats", "Failed to get average power", e);
                    }
                    // No exception is ever reported, so a caller cannot tell a reflection failure
                    // from a real power of 0.
                    reply.writeNoException();
                    reply.writeDouble(fPower);
                    return true;
                case 5:
                    data.enforceInterface("lib3c.battery.ilib3c_battery_service");
                    // Reads the names array and then the index array, matching the caller's write
                    // order.
                    String[] profileNames = data.createStringArray();
                    int[] profileValues = data.createIntArray();
                    // Reuses the result variable declared under code 3, since switch cases share
                    // one scope; it is assigned here before any use.
                    result = null;
                    if (profileNames == null) {
                        result = null;
                    } else if (profileNames.length == 0) {
                        result = new double[0];
                    } else {
                        Context serviceContext = ((BatteryStatsService) this).context;
                        // Pairs are taken up to the shorter array: 3 names and 2 indices give a
                        // result of 2 entries, and the extra name is ignored.
                        int length = Math.min(profileNames.length, profileValues.length);
                        result = new double[length];
                        String[] varNames = {"none", "cpu.idle", "cpu.awake", "cpu.active", "wifi.scan", "wifi.on",
                                "wifi.active", "gps.on", "bluetooth.on", "bluetooth.active", "bluetooth.at",
                                "screen.on", "radio.on", "radio.scanning", "radio.active", "screen.full",
                                "dsp.audio", "dsp.video", "cpu.speeds", "wifi.controller.idle",
                                "wifi.controller.rx", "wifi.controller.tx", "wifi.controller.tx_levels",
                                "wifi.controller.voltage"};

                        // Repeats the reflection setup of code 4 on every call; nothing is cached
                        // between transactions.
                        try {
                            Class<?> mPowerProfile = Class.forName(profclass);
                            Constructor<?> constructor = mPowerProfile.getConstructor(Context.class);
                            powerprofile = constructor.newInstance(serviceContext);

                            try {
                                mPowerProfile.getDeclaredMethod("getAveragePower", String.class).setAccessible(true);
                                method = mPowerProfile.getDeclaredMethod("getAveragePower", String.class, int.class);
                                method.setAccessible(true);
                                mPowerProfile.getDeclaredMethod("getBatteryCapacity").setAccessible(true);

                                boolean using_internals = false;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    mPowerProfile.getDeclaredMethod("getNumSpeedSteps").setAccessible(true);
                                } else {
                                    try {
                                        mPowerProfile.getDeclaredMethod("getNumSpeedStepsInCpuCluster", int.class).setAccessible(true);
                                    } catch (Exception e) {
                                        Log.w("3c.stats", "No getNumSpeedStepsInCpuCluster method in power profile in API "+Build.VERSION.SDK_INT+"!", e);
                                        using_internals = true;
                                    }

                                    try {
                                        mPowerProfile.getDeclaredMethod("getNumCpuClusters").setAccessible(true);
                                    } catch (Exception e) {
                                        Log.w("3c.stats", "No getNumCpuClusters method in power profile in API "+Build.VERSION.SDK_INT+"!", e);
                                        using_internals = true;
                                    }

                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                                        try {
                                            mPowerProfile.getDeclaredMethod("getAveragePowerForCpu", int.class, int.class).setAccessible(true);
                                        } catch (Exception e) {
                                            Log.w("3c.stats", "No getAveragePowerForCpu method in power profile in API "+Build.VERSION.SDK_INT+"!", e);
                                            using_internals = true;
                                        }
                                    } else if (serviceContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.P) {
                                        try {
                                            mPowerProfile.getDeclaredMethod("getAveragePowerForCpuCluster", int.class).setAccessible(true);
                                            mPowerProfile.getDeclaredMethod("getAveragePowerForCpuCore", int.class, int.class).setAccessible(true);
                                        } catch (Exception e) {
                                            using_internals = true;
                                        }
                                    }
                                    if (using_internals) {
                                        // Display what we got
                                        Method[] methods = mPowerProfile.getMethods();
                                        for (Method current : methods)
                                            Log.v("3c.stats", "Found method: " + current.getName());
                                    }
                                }

                            } catch (Exception e) {
                                Log.e("3c.stats", "Failed to create PowerProfile object", e);
                            }
                        } catch (Exception e) {
                            Log.e("3c.stats", "Failed to create PowerProfile object", e);
                        }

                        // Each pair is invoked on its own, so a failure zeroes only that entry. If
                        // method is null, every entry comes back 0.0.
                        for (int i = 0; i < result.length; i += 1) {
                            try {
                                result[i] = (double) method.invoke(powerprofile, profileNames[i], profileValues[i]);
                            } catch (Exception e) {
                                Log.w("3c.stats", "Failed to get average power", e);
                                result[i] = 0.0;
                            }
                        }
                    }
                    reply.writeNoException();
                    // Writes the per-pair powers, or the -1 null marker when no names were sent.
                    reply.writeDoubleArray(result);
                    return true;
                case 1:
                    data.enforceInterface("lib3c.battery.ilib3c_battery_service");
                    // Three ints are read in order (time type, time value, stats mode) and passed
                    // unchanged to collectStats.
                    int timeType = data.readInt();
                    int timeValue = data.readInt();
                    int statsMode = data.readInt();
                    lib3c_apps_stats _result = lib3c_stats_service.collectStats(((BatteryStatsService) this).context, timeType, timeValue, statsMode);
                    reply.writeNoException();
                    // A presence flag comes before the parcelable: 1 followed by the data, or 0
                    // alone when collectStats returns null. The caller must read the flag first.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Codes with no case here, including the framework's own, fall back to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }
}
