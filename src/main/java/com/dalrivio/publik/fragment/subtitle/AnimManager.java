/*
 * Registers animation files with AlvaZaHelper and keeps a static cache of the results, so a file
 * is registered once and later requests reuse the cached values. applyAnimInfo resolves the path,
 * looks it up with findRegisteredInfo, registers and caches on a miss, then writes the id and flag
 * into the AnimInfo.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.customfilter.IAnimation;
import com.dalrivio.publik.fragment.subtitle.bean.RegisteredInfo;
import com.dalrivio.publik.model.AnimInfo;
import com.dalrivio.publik.utils.PathUtils;

import java.util.ArrayList;

public class AnimManager {
    public static final ArrayList<RegisteredInfo> registeredInfos = new ArrayList<RegisteredInfo>();

    /**
     * Scans the list and compares each entry's title to path with exact, case-sensitive equals.
     * The first match wins. It returns null for an empty cache, a null or empty path, or no match.
     */
    public static RegisteredInfo findRegisteredInfo(String path) {
        if (registeredInfos.size() <= 0 || TextUtils.isEmpty(path)) {
            return null;
        }
        for (RegisteredInfo info : registeredInfos
        ) {
            if (info.getTitle().equals(path)) {
                return info;
            }
        }
        return null;
    }

    public static boolean applyAnimInfo(AnimInfo info) {
        if (info == null) {
            return false;
        }
        // The path that PathUtils builds for the "file" kind is tried first and the raw path
        // second. If neither exists, the method returns false and nothing is registered.
        String filePath = PathUtils.getFilePath(info.getFilePath(), "file");
        if (!FileUtils.isExist(filePath)) {
            filePath = info.getFilePath();
            if (!FileUtils.isExist(filePath)) {
                return false;
            }
        }
        // The cache is searched with the resolved path, so one file is registered with
        // AlvaZaHelper only once.
        RegisteredInfo registeredInfo = findRegisteredInfo(filePath);
        if (registeredInfo == null) {
            IAnimation animation = AlvaZaHelper.registerAnim(filePath);
            if (animation == null) {
                return false;
            }
            info.setAnimIdAndKok(animation.getId(), animation.isKok());
            addRegisteredInfo(new RegisteredInfo(filePath, animation.getId(), animation.isKok()));
        } else {
            // On a cache hit, the cached getVersion and isEnabled values are applied and
            // AlvaZaHelper is not called again.
            info.setAnimIdAndKok(registeredInfo.getVersion(), registeredInfo.isEnabled());
        }
        return true;
    }

    public static void addRegisteredInfo(RegisteredInfo info) {
        registeredInfos.add(info);
    }
}
