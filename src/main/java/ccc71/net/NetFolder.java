package ccc71.net;

/**
 * One saved network folder, a row of the explorer_net_folders table.
 */
public class NetFolder {
    /**
     * The ordinal is stored in the table and is the position in the network_type array: keep the
     * order. Both SMB types take a Windows domain; SMB2 needs the share in path, where SMB can
     * list the server's shares.
     */
    public enum Type { SMB, FTP, SMB2, SFTP }

    public String name;
    public String domain;
    public String user;
    public String password;
    public String server;
    public String path;
    public Type type;

    public NetFolder() {
    }

    public NetFolder(NetFolder other) {
        name = other.name;
        domain = other.domain;
        user = other.user;
        password = other.password;
        server = other.server;
        path = other.path;
        type = other.type;
    }
}
