/*
 * Keeps firmware packages and app versions in the server store and answers the firmware and
 * version routes from them: addFirmware stores each package's bytes under model/version and
 * appends a record with its MD5 and download address, the last record added for a model counts as
 * its current one, and versionCheck returns the app version with the highest numeric versionCode.
 */
package cloud;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Firmware and app-version area of the cloud stand-in (replaces /vendor/version/uploadPackage/*,
 * /vendor/log/packageUpgrade/add and /vendor/app-version/versionCheck of the app's cloud API).
 * Firmware packages and app versions are published into server.store with {@link #addFirmware} and
 * {@link #addAppVersion}; packages are served from /firmware/&lt;model&gt;/&lt;version&gt;.
 */
public final class FirmwareArea {
    private FirmwareArea() {
    }

    /** Publishes a firmware package for a camera model; the newest added is the current one. */
    public static JsonObject addFirmware(CloudServer s, String model, String versionName, String minVersionName,
                                         String otaLog, byte[] pkg) throws Exception {
        String path = model + "/" + versionName;
        AccountArea.map(s, "firmwareFiles").put(path, pkg);
        JsonObject f = new JsonObject();
        f.addProperty("model", model);
        f.addProperty("version_name", versionName);
        f.addProperty("min_version_name", minVersionName);
        f.addProperty("src", s.baseUrl() + "/firmware/" + path);
        f.addProperty("md5check", md5(pkg));
        f.addProperty("fileSize", String.valueOf(pkg.length));
        f.addProperty("otaLog", otaLog);
        f.addProperty("modify_date", String.valueOf(System.currentTimeMillis()));
        AccountArea.<JsonObject>list(s, "firmware").add(f);
        return f;
    }

    /**
     * Publishes an app version. type: "1" optional, "2" reminded on launch, "3" forced (the app's
     * values); versionCode is compared with the installed version code.
     */
    public static JsonObject addAppVersion(CloudServer s, String versionCode, String versionName, String type,
                                           String content) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("type", type);
        v.addProperty("content", content);
        v.addProperty("pushDate", "");
        v.addProperty("count", 0);
        AccountArea.<JsonObject>list(s, "appVersions").add(v);
        return v;
    }

    static String md5(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(data);
        return String.format("%032x", new BigInteger(1, d));
    }

    private static JsonObject current(CloudServer s, String model) {
        JsonObject found = null;
        for (JsonObject f : AccountArea.<JsonObject>list(s, "firmware")) {
            if (f.get("model").getAsString().equals(model)) found = f;
        }
        return found;
    }

    public static void install(CloudServer s) {
        s.route("GET", "/vendor/version/uploadPackage/getVersionOne", r -> {
            JsonObject f = current(s, r.param("model"));
            return f == null ? "{}" : f;
        });
        s.route("GET", "/vendor/version/uploadPackage/getVersionList", r -> {
            List<JsonObject> newest = new ArrayList<>();
            for (JsonObject f : AccountArea.<JsonObject>list(s, "firmware")) {
                if (current(s, f.get("model").getAsString()) == f) newest.add(f);
            }
            return newest;
        });
        s.route("GET", "/firmware/*", r -> {
            Object pkg = AccountArea.map(s, "firmwareFiles").get(r.path.substring("/firmware/".length()));
            return pkg != null ? pkg : AccountArea.answer(404, "not found", null);
        });
        s.route("POST", "/vendor/log/packageUpgrade/add", r -> {
            if (r.json == null) return AccountArea.answer(AccountArea.ILLEGAL_PARAMETER, "missing body", null);
            AccountArea.<JsonObject>list(s, "upgradeLogs").add(r.json);
            return AccountArea.ok(null);
        });
        s.route("GET", "/vendor/app-version/versionCheck", r -> {
            List<JsonObject> versions = AccountArea.list(s, "appVersions");
            JsonObject latest = null;
            for (JsonObject v : versions) {
                if (latest == null || Long.parseLong(v.get("versionCode").getAsString())
                        > Long.parseLong(latest.get("versionCode").getAsString())) {
                    latest = v;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("retCode", 0);
            result.addProperty("retMsg", "success");
            result.add("retEntity", latest);
            return result;
        });
    }
}
