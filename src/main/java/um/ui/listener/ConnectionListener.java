package um.ui.listener;

/**
 * Registered with the VPN service's binder; told each state the tunnel reports.
 */
public interface ConnectionListener {
    void onVpnStatus(String uuid, String state, String message, String level);
}
