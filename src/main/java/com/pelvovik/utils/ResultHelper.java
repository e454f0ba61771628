/*
 * Handles results from the storage access picker. It keeps long-term access to the picked URI and,
 * for face-swap results, parses the first picked URI through MorphManager.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.net.Uri;

import com.pelvovik.contracts.SAFResult;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.model.MorphInfo;

public class ResultHelper {

    /**
     * 获取用户的持久访问权限
     *
     * @param mContext
     * @param permission
     * @param uri
     */
    public static void persistUriPermission(Context mContext, SAFResult permission, Uri uri) {
        //获取持久预览
        int flags = permission.getFlags() & 3;
        String packageName = mContext.getPackageName();
        mContext.grantUriPermission(packageName, uri, flags);
        mContext.getContentResolver().takePersistableUriPermission(uri, flags);//添加持久权限
    }

    /**
     * 换脸视频处理
     *
     * @param mContext
     * @param result
     */
    public static MorphInfo parseMorphResult(Context mContext, SAFResult result) {
        //解析处理
        Uri uri = result.getUris().get(0);
        persistUriPermission(mContext, result, uri);
        return MorphManager.getInstance().parsing(mContext, uri);
    }

}
