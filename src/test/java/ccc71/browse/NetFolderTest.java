/*
 * Drives the network-folder list through its add, test, duplicate, edit and delete dialogs and
 * checks the results in NetFolderDb. A NetFolderManager is rebuilt from the database whenever the
 * test needs current rows, with position 0 holding the new-item row. ftpServer answers one FTP
 * login on the loopback interface so the dialog's connection test can succeed offline.
 */
package ccc71.browse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.files.db.NetFolderDb;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.net.NetFolder;
import lib3c.ui.widgets.lib3c_drop_down;

@RunWith(RobolectricTestRunner.class)
public class NetFolderTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.joinWorkers();
        TestSupport.reset();
    }

    static NetFolderManager manager(Activity activity) {
        NetFolderDb db = new NetFolderDb(activity);
        NetFolderManager.NetFolderData data = new NetFolderManager.NetFolderData();
        data.names = db.getNames();
        data.folders = db.getNetFolders();
        return new NetFolderManager(activity, data);
    }

    static void fill(AlertDialog dialog, int type, String name, String server, String path) {
        ((lib3c_drop_down) dialog.findViewById(R.id.sp_type)).onItemClick(null, null, type, type);
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edit_server)).setText(server);
        ((EditText) dialog.findViewById(R.id.edit_user)).setText("me");
        ((EditText) dialog.findViewById(R.id.edit_password)).setText("secret");
        ((EditText) dialog.findViewById(R.id.edit_path)).setText(path);
    }

    /** An FTP server on this machine for one connection, with the folder /pub. */
    static ServerSocket ftpServer() throws IOException {
        // Port 0 lets the system pick a free port, read back with getLocalPort; a backlog of one
        // is enough for the single connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = socket.getOutputStream();
                // The greeting is sent first; afterwards each pass sends the reply chosen for the
                // previous line, then reads the next.
                String reply = "220 ready";
                String line;
                do {
                    out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    line = in.readLine();
                    String command = line == null ? "" : line.split(" ")[0];
                    // Any USER is accepted; only the exact password line that fill types logs in,
                    // and only a change to /pub succeeds, so e.g. "CWD /other" gets 550.
                    reply = command.equals("USER") ? "331 password" : line.equals("PASS secret") ? "230 logged in"
                            : line.equals("CWD /pub") ? "250 ok" : "550 refused";
                } while (line != null);
            } catch (IOException ignored) {
            }
        }).start();
        return server;
    }

    static void test(AlertDialog dialog) {
        // Clearing old toasts lets the wait below see only the toast from this run of the test
        // button.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void foldersAreTestedSavedDuplicatedEditedAndDeleted() throws Exception {
        bs_activity activity = Robolectric.buildActivity(bs_activity.class).setup().get();
        NetFolderManager manager = manager(activity);
        manager.newItem.newButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The server socket is closed once the test toast has appeared; only one login is needed.
        try (ServerSocket server = ftpServer()) {
            fill(dialog, NetFolder.Type.FTP.ordinal(), "Box", "127.0.0.1:" + server.getLocalPort(), "/pub");
            test(dialog);
        }
        assertEquals(activity.getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two rows: the new-item row and the saved folder.
        TestSupport.waitFor(() -> manager.getCount() == 2);

        // the same name again is saved under a new one
        ((lib3c_drop_down) manager(activity).newItem.findViewById(R.id.dd_sds)).onItemClick(null, null, 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Box");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> new NetFolderDb(activity).getNames().length == 2);
        NetFolder[] folders = new NetFolderDb(activity).getNetFolders();
        // The clashing name gets the suffix " (2)", and the copy is stored after the original.
        assertEquals("Box (2)", folders[1].name);
        assertEquals(NetFolder.Type.FTP, folders[1].type);
        assertEquals(folders[0].server, folders[1].server);

        // edited in place: a test before saving keeps the row's name
        NetFolderManager list = manager(activity);
        // Row 2 is the copy, since row 0 is the new-item row.
        list.getView(2, null, new ListView(activity)).findViewById(R.id.cb_browser_edit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The target is port 1 on the loopback address, for which the failure toast is expected
        // below.
        fill(dialog, NetFolder.Type.SMB2.ordinal(), "Share", "127.0.0.1:1", "data");
        test(dialog);
        assertEquals(activity.getString(R.string.text_op_failed), ShadowToast.getTextOfLatestToast());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The edit replaces the name in place at the same position.
        TestSupport.waitFor(() -> "Share".equals(list.getItem(2)));
        assertArrayEquals(new String[]{"Box", "Share"}, new NetFolderDb(activity).getNames());

        // Row 1 is the original Box folder.
        list.getView(1, null, new ListView(activity)).findViewById(R.id.cb_browser_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.joinWorkers();
        assertArrayEquals(new String[]{"Share"}, new NetFolderDb(activity).getNames());
    }
}
