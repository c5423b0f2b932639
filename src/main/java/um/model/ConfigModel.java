/*
 * A server entry read from the backend's servers array by ConfigFetchTask and copied into
 * VpnServiceModel by ServiceMapper. It has no constructor or setters, so the JSON mapping alone
 * fills it; a key missing from the reply leaves null, false or 0.
 */
package um.model;

/**
 * One VPN server as the backend lists it.
 */
public class ConfigModel {
    private String name;
    private String desc;
    /**
     * ServiceMapper matches this exactly in lowercase to pick a flag.
     */
    private String country;
    private boolean premium;
    private String ip;
    private int port;
    private String conf;
    private String ca;
    private String cert;
    private String key;
    private String tls;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getCountry() {
        return country;
    }

    public boolean isPremium() {
        return premium;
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
