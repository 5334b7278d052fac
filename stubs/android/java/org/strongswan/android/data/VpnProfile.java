// Stand-in for strongSwan's VPN profile: the fields the app fills in, stored by VpnProfileDataSource.
package org.strongswan.android.data;

import java.util.UUID;

/**
 * Holds only these seven fields, while strongSwan's profile also carries settings such as
 * certificates, port and MTU.
 */
public class VpnProfile {
    private UUID uuid;
    private String gateway, name, username, password;
    private VpnType vpnType;
    private long id;

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public VpnType getVpnType() { return vpnType; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
