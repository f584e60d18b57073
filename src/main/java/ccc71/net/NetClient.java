package ccc71.net;

import android.text.TextUtils;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;
import lib3c.Lib3c;

/**
 * A connection to a network folder's server, through the client library of its type. The server
 * is "host" or "host:port".
 */
public class NetClient {
    public static final int TIMEOUT = 10000;
    public final NetFolder folder;

    public NetClient(NetFolder folder) {
        this.folder = folder;
    }

    /**
     * Connects, logs in and opens the folder's path. Any failure gives false.
     */
    public boolean testConnection() {
        try {
            switch (folder.type) {
                case FTP:
                    return testFtp();
                case SFTP:
                    return testSftp();
                default:
                    return testSmb();
            }
        } catch (Exception e) {
            Log.w("3c.net", "Failed to connect to " + folder.server, e);
            return false;
        }
    }

    public boolean testFtp() throws Exception {
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(TIMEOUT);
        ftp.setDefaultTimeout(TIMEOUT);
        try {
            ftp.connect(getHost(), getPort(21));
            // An empty user logs in anonymously.
            return FTPReply.isPositiveCompletion(ftp.getReplyCode())
                    && ftp.login(TextUtils.isEmpty(folder.user) ? "anonymous" : folder.user, TextUtils.isEmpty(folder.password) ? "" : folder.password)
                    && (TextUtils.isEmpty(folder.path) || ftp.changeWorkingDirectory(folder.path));
        } finally {
            if (ftp.isConnected())
                ftp.disconnect();
        }
    }

    public boolean testSftp() throws Exception {
        JSch jsch = new JSch();
        // The servers' keys are kept in the app's files. A server's first key is stored, and a
        // later connection that shows another key is refused.
        File knownHosts = new File(Lib3c.getAppContext().getFilesDir(), "known_hosts");
        // JSch stores new keys only in a file that exists.
        knownHosts.createNewFile();
        jsch.setKnownHosts(knownHosts.getPath());
        String host = getHost();
        int port = getPort(22);
        HostKey[] known = jsch.getHostKeyRepository().getHostKey(port == 22 ? host : "[" + host + "]:" + port, null);
        Session session = jsch.getSession(folder.user, host, port);
        session.setPassword(folder.password);
        session.setConfig("StrictHostKeyChecking", known == null || known.length == 0 ? "no" : "yes");
        try {
            session.connect(TIMEOUT);
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(TIMEOUT);
            if (!TextUtils.isEmpty(folder.path))
                sftp.cd(folder.path);
            sftp.disconnect();
            return true;
        } finally {
            session.disconnect();
        }
    }

    public boolean testSmb() throws Exception {
        // SMB speaks only version 1, SMB2 the versions from 2.0.2 on.
        boolean v1 = folder.type == NetFolder.Type.SMB;
        Properties properties = new Properties();
        properties.setProperty("jcifs.smb.client.minVersion", v1 ? "SMB1" : "SMB202");
        properties.setProperty("jcifs.smb.client.maxVersion", v1 ? "SMB1" : "SMB311");
        properties.setProperty("jcifs.smb.client.connTimeout", String.valueOf(TIMEOUT));
        properties.setProperty("jcifs.smb.client.responseTimeout", String.valueOf(TIMEOUT));
        CIFSContext context = new BaseContext(new PropertyConfiguration(properties))
                .withCredentials(new NtlmPasswordAuthenticator(folder.domain, folder.user, folder.password));
        String path = TextUtils.isEmpty(folder.path) ? "" : folder.path.replaceAll("^/+|/+$", "") + "/";
        try (SmbFile file = new SmbFile("smb://" + folder.server + "/" + path, context)) {
            // Lists the server's shares, or the folder.
            file.list();
            return true;
        } finally {
            context.close();
        }
    }

    public String getHost() {
        int colon = folder.server.lastIndexOf(':');
        return colon > 0 ? folder.server.substring(0, colon) : folder.server;
    }

    public int getPort(int defaultPort) {
        int colon = folder.server.lastIndexOf(':');
        return colon > 0 ? Integer.parseInt(folder.server.substring(colon + 1)) : defaultPort;
    }
}
