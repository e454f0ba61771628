/*
 * Applies a chosen MO model to an MOInfo. The first time, when the show rect is empty, it stores
 * the model rect and sets type and rect on the object. Later calls keep the rect and change only
 * the type. An InvalidArgumentException from the object is printed and ignored, and the info rect
 * stays updated.
 */
package com.pelvovik.utils.helper;

import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.alvaza.exception.InvalidArgumentException;

/** MO 参数设置助手类
 *
 */
public class MOHelper {

    public static void applyMOModelToInfo(MOFragmentModel.MOModel model, MOInfo info) {
        if (info.getShowRectF().isEmpty()) {
            info.setShowRectF(model.getRectF());
            try {
                info.getObject().setMORectF(model.getType(), model.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(model.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

}
