/*
 * Resolves the ending video's path under the asset directory and, on construction, copies
 * ending.mp4 out of the app assets when no file exists there yet. getEndingPath then returns that
 * path.
 */
package com.pelvovik.utils.helper;

import android.content.Context;

import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

/** 片尾助手类：提供片尾视频文件路径
 *
 */
public class EndingHelper {

    public String endingPath; //片尾路径

    public EndingHelper(Context context){
        endingPath = PathUtils.getAssetFile("ending" + ".mp4"); //片尾路径
        if(!FileUtils.isExist(endingPath)){
            CoreUtils.assetRes2File(context.getAssets(), "ending.mp4", endingPath);
        }
    }

    public String getEndingPath(){
        return endingPath;
    }

}
