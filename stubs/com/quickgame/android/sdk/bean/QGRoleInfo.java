/*
 * Keeps six role fields through setters only; toString prints them all on one line.
 */
package com.quickgame.android.sdk.bean;

/**
 * Stand-in for the QuickGame SDK's role: the fields SdkTool sets.
 */
public class QGRoleInfo {
    private String serverId;
    private String serverName;
    private String roleName;
    private String roleId;
    private String roleLevel;
    private String vipLevel;

    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }

    @Override
    public String toString() {
        return "server " + serverId + " '" + serverName + "' role " + roleId + " '" + roleName
                + "' level " + roleLevel + " vip " + vipLevel;
    }
}
