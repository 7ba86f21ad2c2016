// Stand-in for the EasyGame union SDK (a sign-in and billing service, not rebuilt here): one
// payment order.
package com.easygame.union.api;

public class PayInfo {
    int price, priceUnit;
    String orderId, serverId, serverName, roleId, roleName, roleLevel, ext1, ext2;

    public void setPrice(int price) { this.price = price; }

    public void setPriceUnit(int priceUnit) { this.priceUnit = priceUnit; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public void setExt1(String ext1) { this.ext1 = ext1; }

    public void setExt2(String ext2) { this.ext2 = ext2; }

    @Override
    public String toString() {
        return "orderId=" + orderId + " price=" + price + " priceUnit=" + priceUnit + " serverId=" + serverId
                + " serverName=" + serverName + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " ext1=" + ext1 + " ext2=" + ext2;
    }
}
