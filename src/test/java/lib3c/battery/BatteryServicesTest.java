/*
 * Robolectric tests for three bound services that other apps use to read battery data:
 * lib3c_battery_service answers raw Binder transactions, while lib3c_stats_service and
 * at_gather_stats answer Messenger requests. setUp installs two apps, and the tests grant
 * framework battery stats built by BatteryStatsFragmentTest before binding. Messenger replies
 * reach a main-looper handler that copies them into replies. request() sends one message, idles
 * the looper and joins the chunked answer, and unmarshall() rebuilds an object from those bytes
 * through a Parcelable creator. names() renders the decoded app rows as name/package so a whole
 * list can be compared as one string.
 */
package lib3c.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.os.BatteryStatsImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.battery.AppPowerInfo;
import app.capacity.BatteryStatsFragmentTest;

/** The services other apps bind to, answering from the same stand-in battery stats. */
@RunWith(RobolectricTestRunner.class)
public class BatteryServicesTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replies are kept in arrival order, and request reads index 0 as the first reply. A test that
     * sends a second request must clear the list first, as the last test does.
     */
    final ArrayList<Message> replies = new ArrayList<>();
    /**
     * Each message is copied with Message.obtain(msg) because the looper recycles the delivered
     * message once handleMessage returns.
     */
    final Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg))));

    @Before
    public void setUp() {
        BatteryStatsFragmentTest.install(10001, "com.example.maps", "Maps");
        BatteryStatsFragmentTest.install(10002, "com.example.music", "Music");
    }

    /** Sends one request and returns the reassembled chunks, checking the size and chunk rules. */
    byte[] request(IBinder binder, int arg1, int arg2) throws Exception {
        // The message carries code 1 and the two request arguments. replyTo must be set, or the
        // service has no messenger to answer through.
        Message request = Message.obtain(null, 1, arg1, arg2);
        request.replyTo = client;
        new Messenger(binder).send(request);
        // Idling the main looper delivers the replies posted to it, so the list is complete when
        // the checks below run.
        shadowOf(Looper.getMainLooper()).idle();
        // A first reply with what 4 is a failure and returns null without looking at any chunks.
        // Any other first reply must be 2, whose "size" entry gives the total byte count.
        if (replies.get(0).what == 4) return null;
        assertEquals(2, replies.get(0).what);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Message chunk : replies.subList(1, replies.size())) {
            assertEquals(3, chunk.what);
            byte[] bytes = chunk.getData().getByteArray("chunk");
            // Each chunk holds at most 1024 bytes; a 2500-byte answer, for example, would arrive
            // as chunks of 1024, 1024 and 452 after the header.
            assertTrue(bytes.length <= 1024);
            data.write(bytes);
        }
        // The joined chunks must add up exactly to the size announced in the header, so a lost or
        // duplicated chunk fails here.
        assertEquals(replies.get(0).getData().getInt("size"), data.size());
        return data.toByteArray();
    }

    static <T> T unmarshall(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end of the data. Without rewinding to 0, the
        // creator would read nothing.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    static ArrayList<String> names(lib3c_apps_stats stats) {
        ArrayList<String> names = new ArrayList<>();
        // Rows without a package print "null" after the slash, as the "Phone idle/null" entries
        // below show.
        for (AppPowerInfo entry : stats.entries) names.add(entry.stats.getName() + "/" + entry.packageName);
        return names;
    }

    @Test
    public void theBinderAnswersCollectedStatsAndPowerProfileValues() throws Exception {
        BatteryStatsFragmentTest.grantBatteryStats(BatteryStatsFragmentTest.deviceStats(2 * 3600000));
        IBinder binder = Robolectric.buildService(lib3c_battery_service.class).create().get().onBind(new Intent());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the descriptor the service's stub enforces, or the transaction is
        // refused. Transaction 2 takes a key string and replies with a double.
        data.writeInterfaceToken("lib3c.battery.ilib3c_battery_service");
        data.writeString("cpu.active");
        assertTrue(binder.transact(2, data, reply, 0));
        // readException must come first, because the reply starts with the exception header;
        // reading the double directly would return the wrong value.
        reply.readException();
        assertEquals(0.1, reply.readDouble(), 1e-9);

        data = Parcel.obtain();
        reply = Parcel.obtain();
        data.writeInterfaceToken("lib3c.battery.ilib3c_battery_service");
        // Transaction 1 reads three ints in this order. Its reply holds an int and then the
        // parcelled stats, which are read with the same CREATOR the Messenger service uses.
        data.writeInt(0);
        data.writeInt(3);
        data.writeInt(1000);
        assertTrue(binder.transact(1, data, reply, 0));
        reply.readException();
        assertEquals(1, reply.readInt());
        lib3c_apps_stats stats = lib3c_apps_stats.CREATOR.createFromParcel(reply);
        assertEquals(20, stats.version);
        assertEquals("[Phone idle/null, Maps/com.example.maps, Music/com.example.music]", names(stats).toString());
    }

    @Test
    public void theStatsServiceAnswersInChunks() throws Exception {
        BatteryStatsImpl impl = BatteryStatsFragmentTest.deviceStats(2 * 3600000);
        // Forty extra uids, 20000 to 20039, each get one process, which makes the marshalled
        // answer large enough to need more than one chunk.
        for (int uid = 20000; uid < 20040; uid++) {
            BatteryStatsImpl.Uid other = new BatteryStatsImpl.Uid(uid);
            other.processStats.put("com.example.app" + uid, new BatteryStatsImpl.Proc(3600000, 0, 1));
            impl.uids.put(uid, other);
        }
        BatteryStatsFragmentTest.grantBatteryStats(impl);
        IBinder binder = Robolectric.buildService(lib3c_stats_service.class).create().get().onBind(new Intent());

        // uid (the period) 0 in the high bits, order 1 (screen off) in the low byte, 1000 mAh
        lib3c_apps_stats stats = unmarshall(request(binder, 1, 1000), lib3c_apps_stats.CREATOR);

        // More than two replies means the header plus at least two chunks, so the chunk-splitting
        // path was taken.
        assertTrue(replies.size() > 2);
        assertEquals(20, stats.version);
        // the uids without a package are one row, named after the system
        assertEquals("[Android OS/null, Phone idle/null, Maps/com.example.maps, Music/com.example.music]", names(stats).toString());
    }

    @Test
    public void gatherStatsSendsTheMarshalledFrameworkStatsOrAFailure() throws Exception {
        IBinder binder = Robolectric.buildService(at_gather_stats.class).create().get().onBind(new Intent());
        // No stats have been granted yet, so the service answers with the failure reply and
        // request returns null.
        assertEquals(null, request(binder, 0, 0));
        assertEquals(4, replies.get(0).what);

        // The replies from the failed request are cleared, so index 0 is the header of the next
        // answer.
        replies.clear();
        BatteryStatsFragmentTest.grantBatteryStats(BatteryStatsFragmentTest.deviceStats(2 * 3600000));
        BatteryStatsImpl impl = unmarshall(request(binder, 0, 0), BatteryStatsImpl.CREATOR);
        // The realtime and uid count read back match the granted stats, showing the framework
        // object went through the parcel whole.
        assertEquals(5 * 3600000L * 1000, impl.batteryRealtime);
        assertEquals(2, impl.uids.size());
    }
}
