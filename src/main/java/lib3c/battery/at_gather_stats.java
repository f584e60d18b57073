/*
 * Runs as a bound service that answers a message request with the device's battery statistics,
 * serialized into bytes. On bind it creates a Messenger around a StatsHandler; on unbind it drops
 * the Messenger and stops itself. For a request with what 1, the handler loads the stats, writes
 * the internal stats object into a Parcel through reflection, then sends the byte count, then
 * 1024-byte chunks, and sends a what 4 failure message whenever any step fails.
 */
package lib3c.battery;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import ccc71.powerstats.BatteryStats;

import java.lang.reflect.Method;

@SuppressLint("Registered")
public class at_gather_stats extends Service {
    /**
     * Created lazily on the first bind and reused while bound, so repeated binds share one
     * handler.
     */
    public Messenger messenger = null;

    @Override
    public IBinder onBind(Intent intent) {
        if (messenger == null) {
            messenger = new Messenger(new StatsHandler(this));
        }
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        messenger = null;
        stopSelf();
        // Returning false means onRebind is not called; a later bind goes through onBind and
        // builds a new Messenger.
        return false;
    }

    /**
     * Static, and holds only the application context, so it keeps no reference to the service
     * instance.
     */
    public static class StatsHandler extends Handler {
        public Context context;

        public StatsHandler(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Needs msg.replyTo to be set; if sending still fails, the error is only logged.
         */
        public final void sendFailure(Message msg) {
            Message reply = obtainMessage();
            reply.what = 4;
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                Log.e("3c.stats", "Failed to send failure information", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored and get no reply.
            if (msg.what == 1) {
                // Gather stats
                BatteryStats bs = new BatteryStats(context, null, -1L);
                Parcel temp = null;
                // load() is called only when the constructor left no stats object; if it is still
                // null, no bytes are produced and a failure is sent.
                if (bs.statsImpl == null) {
                    bs.load();
                }
                if (bs.statsImpl != null) {
                    try {
                        ClassLoader classloader = bs.context.getClassLoader();
                        // The internal class is looked up by name at run time, so any lookup or
                        // invoke error lands in the catch below.
                        Class<?> dataClass = classloader.loadClass("com.android.internal.os.BatteryStatsImpl");
                        Method writeToParcelMethod = dataClass.getMethod("writeToParcel", new Class[]{Parcel.class, int.class});
                        temp = Parcel.obtain();
                        writeToParcelMethod.invoke(bs.statsImpl, temp, 0);
                    } catch (Exception e) {
                        Log.e("3c.stats", "Failed to save battery stats references", e);
                        // A half-written parcel is recycled and set to null, so the reply code
                        // treats this case like missing stats.
                        if (temp != null) {
                            temp.recycle();
                        }
                        temp = null;
                    }
                }

                // Prepare reply
                Bundle b = new Bundle();
                byte[] bytes = null;
                if (temp != null) {
                    // The bytes are copied out before recycle, so the reply does not depend on the
                    // recycled parcel.
                    bytes = temp.marshall();
                    Log.v("3c.stats", "Preparing reply size:" + bytes.length);

                    b.putByteArray("stats", bytes);

                    temp.recycle();
                } else {
                    Log.e("3c.stats", "Could not gather statistics");
                }

                if (bytes != null) {
                    // The protocol is a what 2 reply carrying the total size, then what 3 replies
                    // each carrying one chunk, so the receiver can put the chunks back together in
                    // order.
                    int desiredBufferSize = 1024;
                    int count = bytes.length;

                    boolean success;

                    Message reply;
                    Bundle replyData;

                    // Send total size
                    reply = obtainMessage();
                    replyData = new Bundle();
                    replyData.putInt("size", count);
                    reply.setData(replyData);
                    reply.what = 2;
                    try {
                        msg.replyTo.send(reply);
                        success=true;
                    } catch (RemoteException e) {
                        Log.e("3c.stats", "Failed to send reply chunk size", e);
                        success=false;
                    }
                    if (success) {
                        // Send data chunks
                        for (int i=0; i<bytes.length; i+=desiredBufferSize) {
                            // Send remaining chunk (or full chunk if not the end)
                            int chunkSize = bytes.length-i;
                            // Every chunk is 1024 bytes except the last; for 2500 bytes the sizes
                            // are 1024, 1024 and 452.
                            if (chunkSize > desiredBufferSize) {
                                chunkSize = desiredBufferSize;
                            }
                            byte[] buffer = new byte[chunkSize];
                            System.arraycopy(bytes, i, buffer, 0, chunkSize);

                            reply = obtainMessage();
                            replyData = new Bundle();
                            replyData.putByteArray("chunk", buffer);
                            reply.setData(replyData);
                            reply.what = 3;

                            // Retry once after a short pause
                            success = true;
                            try {
                                msg.replyTo.send(reply);
                            } catch (RemoteException e) {
                                // A failed chunk is resent once after 50 ms; a second failure
                                // sends a failure message and stops, leaving the rest of the
                                // chunks unsent.
                                try {
                                    SystemClock.sleep(50);
                                    msg.replyTo.send(reply);
                                } catch (RemoteException e2) {
                                    Log.e("3c.stats", "Failed twice to send reply chunk " + i, e2);
                                    success = false;
                                }
                            }
                            if (!success) {
                                sendFailure(msg);
                                break;
                            }
                        }
                    } else {
                        // Without a size message the receiver cannot place the chunks, so none are
                        // sent.
                        sendFailure(msg);
                    }
                } else {
                    sendFailure(msg);
                }
            }
        }
    }
}
