/*
 * Holds a uid with its resolved display name and package, which UidStatsBase.getUidName fills and
 * caches; toString prints all three fields.
 */
package ccc71.powerstats;

import ccc71.text.Strings;

public class UidInfo
{
    public int uid;
    public String uidName;
    public String uidNamePackage;
    
    public UidInfo() {
        this.uidName = "";
        this.uidNamePackage = "";
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = Strings.newBuilder("UidInfo [m_uid=").append(uid);
        sb.append(", m_uidName=").append(uidName).append(", m_uidNamePackage=");
        sb.append(uidNamePackage).append("]");
        return sb.toString();
    }
}
