/*
 * Twelve fields, all fixed at construction except ping, which setPing changes after a measurement.
 * The parcel constructor reads them back in exactly the order writeToParcel writes them, and
 * CREATOR lets Android rebuild the object from intent extras or saved state.
 */
package um.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server the user can connect to: what the screens show and the OpenVPN config parts. It travels
 * between screens as a Parcelable and is stored as JSON.
 */
public class VpnServiceModel implements Parcelable {
    private String name;
    private String desc;
    private boolean premium;
    /**
     * 0 as built by ServiceMapper, before any ping is measured.
     */
    private int ping;
    private int flag;
    private String ip;
    private int port;
    private String conf;
    private String ca;
    private String cert;
    private String key;
    private String tls;

    public VpnServiceModel(String name, String desc, boolean premium, int ping, int flag, String ip, int port,
                           String conf, String ca, String cert, String key, String tls) {
        this.name = name;
        this.desc = desc;
        this.premium = premium;
        this.ping = ping;
        this.flag = flag;
        this.ip = ip;
        this.port = port;
        this.conf = conf;
        this.ca = ca;
        this.cert = cert;
        this.key = key;
        this.tls = tls;
    }

    /**
     * Java evaluates arguments left to right, so these reads follow writeToParcel's order; a new
     * field must be added at the same position in both.
     */
    protected VpnServiceModel(Parcel in) {
        this(in.readString(), in.readString(), in.readByte() != 0, in.readInt(), in.readInt(), in.readString(),
                in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<VpnServiceModel> CREATOR = new Creator<VpnServiceModel>() {
        @Override
        public VpnServiceModel createFromParcel(Parcel in) {
            return new VpnServiceModel(in);
        }

        @Override
        public VpnServiceModel[] newArray(int size) {
            return new VpnServiceModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        // Written as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeInt(ping);
        dest.writeInt(flag);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(conf);
        dest.writeString(ca);
        dest.writeString(cert);
        dest.writeString(key);
        dest.writeString(tls);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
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

    public void setPing(int ping) {
        this.ping = ping;
    }

    public int getFlag() {
        return flag;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getConf() {
        return conf;
    }

    public String getCa() {
        return ca;
    }

    public String getCert() {
        return cert;
    }

    public String getKey() {
        return key;
    }

    public String getTls() {
        return tls;
    }
}
