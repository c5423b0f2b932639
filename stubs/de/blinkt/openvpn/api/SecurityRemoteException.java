// Stand-in for the VPN engine's security exception (thrown by the engine stand-in's binder).
package de.blinkt.openvpn.api;

import android.os.RemoteException;

public class SecurityRemoteException extends RemoteException {
    private static final long serialVersionUID = 1L;

    public SecurityRemoteException() {
        super();
    }

    public SecurityRemoteException(String message) {
        super(message);
    }
}
