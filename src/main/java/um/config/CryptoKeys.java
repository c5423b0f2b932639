package um.config;

/**
 * The AES key CryptoUtil uses: 16 bytes, this build's own.
 */
public final class CryptoKeys {
    public static final String KEY = "um-local-aes-key";

    private CryptoKeys() {
    }
}
