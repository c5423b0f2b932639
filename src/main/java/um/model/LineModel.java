/*
 * An immutable row for the server list: all six values are set once in the constructor. Unlike
 * VpnServiceModel, it has no port or OpenVPN parts and no setter for ping.
 */
package um.model;

/**
 * One row of the server list.
 */
public class LineModel {
    private final String name;
    private final String desc;
    private final boolean premium;
    private final int ping;
    private final int flag;
    private final String ip;

    public LineModel(String name, String desc, boolean premium, int ping, int flag, String ip) {
        this.name = name;
        this.desc = desc;
        this.premium = premium;
        this.ping = ping;
        this.flag = flag;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getPing() {
        return ping;
    }

    public int getFlag() {
        return flag;
    }

    public String getIp() {
        return ip;
    }
}
