/*
 * Copies each ConfigModel's fields into a VpnServiceModel, starts its ping at 0 and picks a flag
 * drawable from its country code.
 */
package um.core;

import com.free.vpn.unblock.proxy.surfvpn.R;

import java.util.ArrayList;
import java.util.List;

import um.model.ConfigModel;
import um.model.VpnServiceModel;

/**
 * Turns the backend's server list into the services the screens show, each with its flag.
 */
public class ServiceMapper {
    public static List<VpnServiceModel> toVpnServices(List<ConfigModel> configs) {
        // A null list gives null, not an empty list, so callers must check.
        if (configs == null) {
            return null;
        }
        List<VpnServiceModel> services = new ArrayList<>();
        for (ConfigModel config : configs) {
            // Ping starts at 0, since no measurement exists yet.
            services.add(new VpnServiceModel(config.getName(), config.getDesc(), config.isPremium(), 0,
                    flagOf(config.getCountry()), config.getIp(), config.getPort(), config.getConf(),
                    config.getCa(), config.getCert(), config.getKey(), config.getTls()));
        }
        return services;
    }

    /**
     * Matches exact lowercase codes only: "US", an unknown code or null all give flag_default.
     */
    static int flagOf(String country) {
        // A null country is turned into "" first, because a switch on a null String throws
        // NullPointerException.
        switch (country == null ? "" : country) {
            case "us": return R.drawable.flag_us;
            case "de": return R.drawable.flag_de;
            case "jp": return R.drawable.flag_jp;
            case "gb": return R.drawable.flag_gb;
            case "sg": return R.drawable.flag_sg;
            case "ca": return R.drawable.flag_ca;
            case "fr": return R.drawable.flag_fr;
            case "nl": return R.drawable.flag_nl;
            default: return R.drawable.flag_default;
        }
    }
}
