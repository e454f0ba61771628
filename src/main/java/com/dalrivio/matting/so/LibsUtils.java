/*
 * Extracts a zipped set of native libraries into app-private storage and loads them for the
 * device's ABI. unzipAndLoad wipes and re-extracts the folder, then loadNativeLibs calls
 * loadLibrary for each library. loadLibrary picks the ABI subfolder through getLibraryPath and
 * is64BitDevice, prepends that folder to the class loader's native search path with
 * addNativeLibraryDir, and loads the file by absolute path. The static librariesLoaded flag keeps
 * later calls in the same process from repeating the work.
 */
package com.dalrivio.matting.so;

import android.content.Context;
import android.os.Build;

import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

class LibsUtils {
    /**
     * Set only after both libraries load, so a failed attempt leaves it false and the next
     * unzipAndLoad call starts over from extraction.
     */
    public static boolean librariesLoaded;

    /**
     * Prepends the directory to the class loader's native library search path via reflection.
     */
    public static void addNativeLibraryDir(Context context, File pathFile) {
        // Every reflection step sits in this try; any exception ends the method with the search
        // path unchanged, and loadLibrary still goes on to load by absolute path.
        try {
            PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
            Class BaseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
            Field pathListField = BaseDexClassLoaderClass.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathListObj = pathListField.get(pathClassLoader);
            Field nativeLibraryDirectoriesField = pathListObj.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            // Before Android M the path list holds a File array; from M on it holds an ArrayList,
            // so each branch builds its own replacement.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                File[] nativeLibraryDirectories = (File[]) nativeLibraryDirectoriesField.get(pathListObj);
                // One extra slot for the new directory; with old entries [a, b] the result is
                // [pathFile, a, b].
                int newLength = 1;
                if (nativeLibraryDirectories != null) {
                    for (File file : nativeLibraryDirectories) {
                        // A directory already on the path is left where it is and nothing is
                        // rewritten.
                        if (isSameFile(file, pathFile)) return;
                    }
                    newLength += nativeLibraryDirectories.length;
                }
                File[] newNativeLibraryDirectories = (File[]) Array.newInstance(File.class, newLength);
                Array.set(newNativeLibraryDirectories, 0, pathFile);
                for (int i = 1; i < newLength; i++) {
                    Array.set(newNativeLibraryDirectories, i, nativeLibraryDirectories[i - 1]);
                }
                nativeLibraryDirectoriesField.set(pathListObj, newNativeLibraryDirectories);
            } else {
                ArrayList<File> nativeLibraryDirectories = (ArrayList<File>) identity(nativeLibraryDirectoriesField.get(pathListObj));
                ArrayList<File> newNativeLibraryDirectories;
                if (nativeLibraryDirectories != null) {
                    for (File file : nativeLibraryDirectories) {
                        if (isSameFile(file, pathFile)) return;

                    }
                    // The clone is edited and stored back, so the list read from the loader is not
                    // changed in place.
                    newNativeLibraryDirectories = (ArrayList<File>) identity(nativeLibraryDirectories.clone());
                } else {
                    newNativeLibraryDirectories = new ArrayList<File>();

                }
                // Index 0 puts this directory ahead of the existing ones when the loader searches
                // for a library.
                newNativeLibraryDirectories.add(0, pathFile);
                nativeLibraryDirectoriesField.set(pathListObj, newNativeLibraryDirectories);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns its argument unchanged; used here only to wrap values ahead of unchecked casts.
     */
    public static Object identity(Object object) {
        return object;
    }

    /**
     * Null-aware equality: two nulls match, and a null never matches a non-null file.
     */
    public static boolean isSameFile(File a, File b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * Builds prefix/<abi>/lib<name>.so; for prefix /d and name "omp" a 64-bit ARM device gets
     * /d/arm64-v8a/libomp.so, a 32-bit one /d/armeabi-v7a/libomp.so, and an x86 CPU
     * /d/x86/libomp.so whatever its bitness.
     */
    public static File getLibraryPath(Context context, File prefixPath, String libname) {
        if (CpuInfoReader.isX86CPU()) {
            return new File(prefixPath, String.format("x86/lib%s.so", libname));
        }
        String abi;
        if (is64BitDevice(context)) {
            abi = "arm64-v8a";
        } else {
            abi = "armeabi-v7a";
        }
        File libraryPath = new File(prefixPath, String.format("%s/lib%s.so", abi, libname));
        LogUtil.i("LibsUtils", "getLibraryPath: " + abi + " >" + is64BitDevice(context) + " >" + libraryPath);
        return libraryPath;
    }

    /**
     * Reads only the first, preferred ABI; an empty list gives false.
     */
    public static boolean is64BitAbi() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
        return abi != null && abi.contains("arm64");
    }

    /**
     * From M on the process reports its own bitness; before that, the path the class loader finds
     * for the runtime library "art" is checked for "lib64".
     */
    public static boolean is64BitDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return android.os.Process.is64Bit();
        try {
            Method findLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            findLibrary.setAccessible(true);
            Object art = findLibrary.invoke(context.getClassLoader(), "art");
            // A null path falls through to false; only a reflection exception uses the ABI-list
            // fallback.
            if (art != null) return ((String) art).contains("lib64");
        } catch (Exception e) {
            return is64BitAbi();
        }
        return false;
    }

    public static void loadNativeLibs(Context context, File prefixPath) throws IOException {
        // omp loads first, so it is already in the process when the wrapper library loads.
        loadLibrary(context, prefixPath, "omp");
        loadLibrary(context, prefixPath, "VETNN_wrapper");
    }

    public static void unzipAndLoad(Context context, String zipPath) throws IOException {
        if (!librariesLoaded) {
            File dataDir = context.getDir("VEMattingPlugin", Context.MODE_PRIVATE);
            dataDir.mkdirs();

            File prefixDir = new File(dataDir, "1.0");

            // Any earlier extraction is deleted first, so the check below normally finds no folder
            // and the zip is unpacked fresh on the first load of each process.
            if (prefixDir.exists()) {
                FileUtils.deleteAll(prefixDir);
            }

            if (!prefixDir.exists()) {
                prefixDir.mkdirs();
                FileUtils.unzip(context, zipPath, prefixDir.getAbsolutePath());
            }

            String libPath = prefixDir.toString();
            loadNativeLibs(context, prefixDir);
            librariesLoaded = true;
        }
    }

    public static void loadLibrary(Context context, File prefixPath, String libname) throws IOException {
        // With no extracted folder the library is looked up by name on the app's default path, and
        // a link error there is not wrapped.
        if (prefixPath == null || !prefixPath.exists()) {
            System.loadLibrary(libname);
        } else {
            try {
                File libpath = getLibraryPath(context, prefixPath, libname);
                addNativeLibraryDir(context, libpath.getParentFile());
                System.load(libpath.getAbsolutePath());
            } catch (UnsatisfiedLinkError e) {
                // Link failures become IOException so callers handle one checked exception type.
                throw new IOException(e);
            }
        }
    }
}
