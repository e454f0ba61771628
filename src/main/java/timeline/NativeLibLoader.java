/*
 * Native libraries are loaded once through init, which records the external directory and loads
 * three libraries in a fixed order. For an external directory, loadLibrary picks the ABI folder,
 * prepends it to the class loader's native search path by reflection and loads the file by
 * absolute path. initialized is set only after the last load returns, so a load that throws leaves
 * it false and init can run again.
 */
package timeline;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.alvaza.base.lib.utils.CpuInfoReader;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads VEBase, AlvaZa and AlvaZaImpl, from an external directory when one is set and otherwise
 * from the app's own native libraries.
 */
public class NativeLibLoader {

    /**
     * loadLibrary reads this field on every call, so it must be set before loading; init sets it.
     */
    public static File libDir;

    public static boolean initialized;

    public static void addNativeLibraryDir(Context context, File libPath) {
        try {
            final PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
            // Reaches the class loader's private path list by reflection. Any exception here or
            // below is swallowed, which leaves the search path unchanged while loading still goes
            // ahead.
            final Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
            pathListField.setAccessible(true);
            final Object pathList = pathListField.get(classLoader);
            final Field nativeLibraryDirectories = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectories.setAccessible(true);

            // Before Android M the directories are a File array; from M on they are a List.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                File[] existing = (File[]) nativeLibraryDirectories.get(pathList);
                if (existing != null) {
                    for (File nativeLibPath : existing) {
                        // A directory that is already present needs no change.
                        if (isSameFile(nativeLibPath, libPath)) {
                            return;
                        }
                    }
                    // The new directory goes first, so it is searched before the existing ones.
                    final File[] combined = new File[existing.length + 1];
                    combined[0] = libPath;
                    for (int i = 1; i < combined.length; ++i) {
                        combined[i] = existing[i - 1];
                    }
                    nativeLibraryDirectories.set(pathList, combined);

                } else {
                    nativeLibraryDirectories.set(pathList, new File[]{libPath});
                }
            } else {
                final List<File> existing = (List<File>) nativeLibraryDirectories.get(pathList);
                final List<File> newLibraryPaths;
                if (existing != null) {
                    for (File nativeLibPath : existing) {
                        if (isSameFile(nativeLibPath, libPath)) {
                            return;
                        }
                    }
                    // The list is cloned and replaced rather than edited in place; the cast
                    // requires an ArrayList, and otherwise the exception is swallowed.
                    newLibraryPaths = (List<File>) ((ArrayList<File>) existing).clone();
                } else {
                    newLibraryPaths = new ArrayList<>();
                }

                newLibraryPaths.add(0, libPath);
                nativeLibraryDirectories.set(pathList, newLibraryPaths);
            }
        } catch (Exception e) {

        }
    }


    /**
     * The path is libDir/jni/<abi>/lib<name>.so. For example, "AlvaZa" in a 64-bit ARM process
     * gives jni/arm64-v8a/libAlvaZa.so. Any x86 CPU uses the x86 folder regardless of bitness.
     */
    public static void loadLibrary(Context context, String libname) {
        if (libDir != null && libDir.exists()) {
            File file;
            if (CpuInfoReader.isX86CPU()) {
                file = new File(libDir, String.format("jni/x86/lib%s.so", libname));
            } else {
                String abi = is64BitRuntime(context) ? "arm64-v8a" : "armeabi-v7a";
                file = new File(libDir, String.format("jni/%s/lib%s.so", abi, libname));
            }

            // The folder joins the class loader's search path before loading, so name-based
            // lookups through this loader also find it.
            addNativeLibraryDir(context, file.getParentFile());
            System.load(file.getAbsolutePath());

        } else {
            System.loadLibrary(libname);
        }
    }

    public static boolean isArm64Abi() {
        String abi = null;
        // Only the primary ABI is examined.
        if (Build.SUPPORTED_ABIS.length > 0) {
            abi = Build.SUPPORTED_ABIS[0];
        }
        return abi != null && abi.contains("arm64");
    }

    public static boolean is64BitRuntime(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M and later ask the runtime directly.
            return Process.is64Bit();
        }

        try {
            ClassLoader classLoader = context.getClassLoader();
            Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            method.setAccessible(true);
            // Older versions ask the class loader where the runtime library lives, and a path
            // containing lib64 means a 64-bit process. Any reflection failure falls back to the
            // primary ABI.
            String art = (String) method.invoke(classLoader, "art");
            return art != null && art.contains("lib64");

        } catch (Exception ex) {
            return isArm64Abi();
        }
    }

    public static boolean isSameFile(File file1, File file2) {
        // Matches the same reference or equal abstract paths, so two differently spelled paths to
        // one directory count as different.
        return file1 == file2 || (file1 != null && file1.equals(file2));
    }

    public static void init(Context context, File libDir) {
        // Later calls are ignored, even with a different directory.
        if (initialized) {
            return;
        }

        NativeLibLoader.libDir = libDir;
        loadLibrary(context, "VEBase");
        loadLibrary(context, "AlvaZa");
        loadLibrary(context, "AlvaZaImpl");

        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

}
