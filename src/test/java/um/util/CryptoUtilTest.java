package um.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;

import java.util.List;

import um.AppTestCase;

public class CryptoUtilTest extends AppTestCase {

    @Test
    public void encryptDecryptRoundTripsTheTrimmedText() {
        String cipher = CryptoUtil.encrypt("  server list ");
        assertNotEquals(cipher, CryptoUtil.encrypt("  server list "));
        assertEquals("server list", CryptoUtil.decrypt(cipher));
        assertNull(CryptoUtil.decrypt("not a cipher"));
    }

    @Test
    public void installedPackageNamesAreListed() {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.browser";
        shadowOf(app().getPackageManager()).installPackage(other);
        List<String> names = InstalledPackages.getInstalledPackageNames();
        assertTrue(names.contains(app().getPackageName()));
        assertTrue(names.contains("org.example.browser"));
    }
}
