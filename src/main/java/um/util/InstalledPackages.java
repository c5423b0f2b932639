/*
 * Collects the package name of each package the package manager reports as installed, in the order
 * it returns them.
 */
package um.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class InstalledPackages {
    /**
     * 获取已安装应用包名
     */
    public static List<String> getInstalledPackageNames() {
        List<String> installedPackages = new ArrayList<>();
        try {
            PackageManager packageManager = AdUtils.getContext().getPackageManager();
            // Flag 0 asks for basic package info only; on any exception the error is logged and
            // the list is returned as filled so far, so the result is never null but may be empty.
            List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
            for (int i = 0; i < pInfo.size(); i++) {
                installedPackages.add(pInfo.get(i).packageName);
            }
        } catch (Exception e) {
            Logger.error("获取应用包信息失败");
        }
        return installedPackages;
    }
}
