/*
 * Encrypts strings to Base64 text and back, using AesCipher with the fixed CryptoKeys.KEY and a
 * fresh random 16-byte IV for each encryption. The IV is written ahead of the ciphertext, so
 * decrypt splits the decoded bytes at offset 16. Both methods return null instead of throwing when
 * anything fails.
 */
package um.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import um.config.CryptoKeys;

/**
 * 数据加密解密工具类
 */
public class CryptoUtil {

    public static String encrypt(String original) {
        ByteArrayOutputStream outputStream = null;
        try {
            byte[] iv = generateIv();
            // The input is trimmed first, so leading and trailing whitespace is lost in a round
            // trip; both directions use the platform default charset.
            byte[] encrypted = AesCipher.encrypt(original.trim().getBytes(), CryptoKeys.KEY, iv);
            outputStream = new ByteArrayOutputStream();
            outputStream.write(iv, 0, iv.length);
            outputStream.write(encrypted, 0, encrypted.length);
            outputStream.flush();
            return Base64.encode(outputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String decrypt(String encryptedBase64) {
        String decrypted = null;
        ByteArrayInputStream inputStream = null;
        try {
            byte[] encrypted = Base64.decode(encryptedBase64);
            inputStream = new ByteArrayInputStream(encrypted);
            byte[] iv = new byte[16];
            // Example: 48 decoded bytes split into a 16-byte IV and 32 bytes of ciphertext; input
            // shorter than 16 bytes gives a negative array size, which the catch turns into a null
            // result.
            byte[] encryptData = new byte[encrypted.length - 16];
            inputStream.read(iv, 0, iv.length);
            inputStream.read(encryptData, 0, encryptData.length);
            decrypted = new String(AesCipher.decrypt(encryptData, CryptoKeys.KEY, iv));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return decrypted;
    }

    private static byte[] generateIv() {
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        return iv;
    }
}
