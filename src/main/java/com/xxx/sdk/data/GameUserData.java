/*
 * Plain holder for the role data a game submits, with opType as a number and every other field,
 * level and vip included, as text.
 */
package com.xxx.sdk.data;

/**
 * 游戏提交的角色数据
 */
public class GameUserData {
    /**
     * Its meaning is not defined here; it is 0 when never set.
     */
    private int opType;
    private String roleID;
    private String roleName;
    private String serverID;
    private String serverName;
    /**
     * Level and vip are strings, so any numeric formatting is up to the caller.
     */
    private String roleLevel;
    private String vip;

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
