/*
 * Gives new items one shared level, chosen from the levels already used by the captions (when
 * isCaption) or otherwise by the word infos plus the pag captions. The lowest unused level from 0
 * upward fills a gap; with no gap, the items go one above the highest level.
 */
package com.pelvovik.utils.helper.captionhelper;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordPagCaptionInfoExt;

import java.util.ArrayList;
import java.util.List;

public class TextLevelHelper {

    public static void assignLevels(boolean isCaption, EditDataHandler dataHandler,
                                    List<WordBaseExt> allLevelItems) {
        List<WordBaseExt> wordExtList = new ArrayList<>();
        if (isCaption) {
            wordExtList.addAll(dataHandler.getCaptions());
        } else {
            wordExtList.addAll(dataHandler.getWordInfoList());
            ArrayList<WordPagCaptionInfoExt> captionInfoExts = dataHandler.getPagCaptionList();
            for (WordBaseExt pagCap : captionInfoExts) {
                wordExtList.add(pagCap);
            }
        }

        // indexList gathers the distinct levels and maxLevel the highest one, floored at 0.
        List<Integer> indexList = new ArrayList<>();
        // 以最大的层级+1作为最新添加的字幕层级
        int maxLevel = 0;
        for (WordBaseExt wordBaseExt : wordExtList) {
            if (!indexList.contains(wordBaseExt.getLevel())) {
                indexList.add(wordBaseExt.getLevel());
            }
            if (maxLevel < wordBaseExt.getLevel()) {
                maxLevel = wordBaseExt.getLevel();
            }
        }
        // With levels from 0 and no gap, the highest equals the distinct count minus one. For
        // example, {0,1,3} gives 3 against 2, so level 1 is used, while {0,1,2} leads to level 3.
        // An empty list gives 0 against -1 and assigns level 0. The loop checks size+1 values, so
        // one is always missing and it returns.
        if (maxLevel != indexList.size() - 1) {
            for (int i = 0; i < indexList.size() + 1; i++) {
                if (!indexList.contains(i)) {
                    for (WordBaseExt wordBase : allLevelItems) {
                        wordBase.setLevel(i);
                    }
                    return;
                }
            }
        }

        for (WordBaseExt wordBaseExt : allLevelItems) {
            wordBaseExt.setLevel(maxLevel + 1);
        }
    }
}
