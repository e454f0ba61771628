package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start command's session: boots the app's manifest in Robolectric, shows the launcher activity,
 * and does a phone's part on commands read from standard input (see Start). Not a test: Start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSession {

    @Test
    public void session() throws Exception {
        startCamera(System.getProperty("start.camera", "novatek"));
        Host host = new Host();
        // The phone's storage and media player, as the device tests set them: 4 GB free where the
        // app keeps downloaded media, and a player that knows the length of what it is given.
        org.robolectric.shadows.ShadowStatFs.registerStats(host.application().getExternalFilesDir(null),
                2_000_000, 1_000_000, 1_000_000);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        // The user allows what the app asks for (camera, microphone, photos): the manifest's permissions granted.
        String[] asked = host.application().getPackageManager().getPackageInfo(host.application().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        org.robolectric.Shadows.shadowOf(host.application()).grantPermissions(asked);
        // Location on (Android names the Wi-Fi network only then), and the phone signed in to Google and Facebook.
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) host.application()
                .getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.Shadows.shadowOf(android.accounts.AccountManager.get(host.application()))
                .addAccount(new android.accounts.Account("rider@gmail.com", "com.google"));
        org.robolectric.Shadows.shadowOf(android.accounts.AccountManager.get(host.application()))
                .addAccount(new android.accounts.Account("rider@gmail.com", "com.facebook.auth.login"));
        android.content.pm.PackageInfo facebookApp = new android.content.pm.PackageInfo(); // the Facebook account's app
        facebookApp.packageName = "com.facebook.katana";
        org.robolectric.Shadows.shadowOf(host.application().getPackageManager()).installPackage(facebookApp);
        // The Find tab binds the community's upload service: the host hands its binder on, as Android does.
        host.serveBinding("com.altavan.community.upload.UploadService");
        try {
            host.open();
        } catch (IllegalStateException notBuilt) {
            System.out.println("the launcher activity is not in the build yet (see kept-out.txt): " + notBuilt.getCause());
        }
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "screen":
                        break;
                    case "tap":
                        host.tap(line.substring(4).trim());
                        break;
                    case "type":
                        host.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "back":
                        host.back();
                        break;
                    case "scroll":
                        host.scroll(words[1]);
                        break;
                    case "wifi":
                        host.joinWifi(line.substring(4).trim());
                        break;
                    case "start":
                        host.startActivity(line.substring(5));
                        break;
                    case "wait":
                        host.settle(words.length > 1 ? Long.parseLong(words[1]) : 1000);
                        break;
                    case "png":
                        host.png(words[1]);
                        System.out.println("saved " + words[1]);
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("commands: screen | tap <id or text> [n] | type <id> <text> | back | scroll <id> | "
                                + "wifi <network> | start <activity class> [--es|--ei|--ez key value]... | wait [ms] | png <file> | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.print(host.screen());
        }
    }

    /** The camera stand-in of the family that Start was given, pointed at by the app's settings. */
    private static void startCamera(String family) throws Exception {
        switch (family) {
            case "amba":
                new devices.AmbaCamera().start().pointAppHere();
                break;
            case "gk":
                new devices.GkCamera().start().pointAppHere();
                break;
            case "icatch":
                new devices.IcatchCamera().start().pointAppHere();
                break;
            case "hisilicon":
                new devices.HisiCamera().start().pointAppHere();
                break;
            case "mstar":
                new devices.MstarCamera().start().pointAppHere();
                break;
            case "xdv":
                new devices.XdvCamera().start().pointAppHere();
                break;
            default:
                new devices.NovatekCamera().start().pointAppHere();
        }
        System.out.println("camera " + family + " at " + System.getProperty("device.host"));
    }
}
