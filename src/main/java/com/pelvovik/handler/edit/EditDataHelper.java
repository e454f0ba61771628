/*
 * Static helpers that apply a batch of overlay items (IPip instances) to a VirtualVideo: they add
 * the items, re-sync them after a reload, shift their start times after a trim or delete, and
 * remove them. Each method walks a raw List, casts each element to IPip and dispatches on its
 * concrete type through an instanceof chain, where the first matching branch wins. Most types go
 * straight through addPip, updatePip or deletePIP on their Pip. Collages go through DataManager,
 * text items refresh themselves, and stickers are exported through StickerExportHandler at the
 * preview size given by the listener. Types not named in a chain are skipped.
 */
package com.pelvovik.handler.edit;

import android.content.Context;

import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Pip;

import java.util.List;

class EditDataHelper {

    /**
     * The preview size is read once, as width then height, and only stickers use it. An element
     * that is not an IPip makes the loop throw ClassCastException.
     */
    public static void addPips(Context context, VirtualVideo vvToAdd, List pips, EditDataHandler.OnChangeDataListener listener) {
        int[] size = listener.getPreviewSize();
        for (IPip pip : (List<IPip>) pips) {
            if (pip instanceof CollageInfo) {
                CollageInfo info = (CollageInfo) pip;
                // Collages are inserted or updated through DataManager instead of being added as a
                // plain Pip.
                DataManager.upInsertCollage(vvToAdd, info, null);
            } else if (pip instanceof MagnifierEffectInfo) {
                // Items whose Pip is null are skipped, here and in the branches below.
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToAdd.addPip(pipObj, null, false);
                }
            } else if (pip instanceof ExtEffectInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToAdd.addPip(pipObj, null, false);
                }
            } else if (pip instanceof WordBaseExt) {
                // Text items are not passed to addPip; they are refreshed instead, with false
                // passed to WordBaseExt.refresh.
                WordBaseExt wordInfo = (WordBaseExt) pip;
                wordInfo.refresh(false);
            } else if (pip instanceof WordTemplateInfo) {
                WordTemplateInfo wordInfo = (WordTemplateInfo) pip;
                wordInfo.refresh();
            } else if (pip instanceof StickerInfo) {
                // Each sticker gets its own export handler, which applies it to the video at the
                // preview width and height.
                new StickerExportHandler(context, (StickerInfo) pip, size[0], size[1]).applyToVideo(vvToAdd);
            } else if (pip instanceof GraffitiInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToAdd.addPip(pipObj, null, false);
                }
            } else if (pip instanceof DoodleInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToAdd.addPip(pipObj, null, false);
                }
                // The doodle is refreshed after its Pip is added, with both flags set to true.
                DoodleInfo doodleInfo = (DoodleInfo) pip;
                doodleInfo.refresh(true, true);
            } else if (pip instanceof FilterInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToAdd.addPip(pipObj, null, false);
                }
            } else if (pip instanceof ParticleInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToAdd.addPip(pipObj, null, false);
                }
            } else if (pip instanceof MOInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    MOInfo moInfo = (MOInfo) pip;
                    // The item's object is recycled before its Pip is added, and only when that
                    // Pip is not null.
                    moInfo.getObject().recycle();
                    vvToAdd.addPip(pipObj, null, false);
                }
            }
        }
    }

    /**
     * Re-syncs items after a reload, mostly through updatePip rather than by adding them again.
     * Captions are first bound to vvToAdd and view, so their refresh targets the current video.
     * MOInfo and other unlisted types are left as they are.
     */
    public static void reloadPips(Context context, VirtualVideo vvToAdd, VirtualVideoView view, List pips, EditDataHandler.OnChangeDataListener listener) {
        int[] size = listener.getPreviewSize();
        int exportWidth = size[0];
        int exportHeight = size[1];
        for (IPip imPip : (List<IPip>) pips) {
            if (imPip instanceof WordBaseExt) {
                WordBaseExt wordExt = (WordBaseExt) imPip;
                wordExt.setVirtualVideo(vvToAdd, view);
                wordExt.refresh(false);
            } else if (imPip instanceof WordTemplateInfo) {
                WordTemplateInfo wordInfo = (WordTemplateInfo) imPip;
                wordInfo.refresh();
            } else if (imPip instanceof StickerInfo) {
                StickerInfo stickerInfo = (StickerInfo) imPip;
                List<? extends Pip> pipList = stickerInfo.getList();
                // A sticker that already has pips updates each one in place; a sticker with none
                // is exported again, as in addPips.
                if (pipList != null && !pipList.isEmpty()) {
                    int size2 = pipList.size();
                    for (int k = 0; k < size2; k++) {
                        vvToAdd.updatePip(stickerInfo.getList().get(k));
                    }
                } else {
                    StickerExportHandler handler = new StickerExportHandler(context, stickerInfo, exportWidth, exportHeight);
                    handler.applyToVideo(vvToAdd);
                }
            } else if (imPip instanceof CollageInfo) {
                vvToAdd.updatePip(imPip.getPip());
            } else if (imPip instanceof ParticleInfo) {
                vvToAdd.updatePip(imPip.getPip());
            } else if (imPip instanceof DoodleInfo) {
                vvToAdd.updatePip(imPip.getPip());
            } else if (imPip instanceof GraffitiInfo) {
                vvToAdd.updatePip(imPip.getPip());
            } else if (imPip instanceof FilterInfo) {
                vvToAdd.updatePip(imPip.getPip());
            } else if (imPip instanceof ExtEffectInfo) {
                vvToAdd.updatePip(imPip.getPip());
            } else if (imPip instanceof MagnifierEffectInfo) {
                vvToAdd.updatePip(imPip.getPip());
            }
        }
    }

    /**
     * Shifts start times after an edit, comparing in milliseconds. A start in [trimStart, trimEnd)
     * moves by deltaBefore; otherwise a start in [deleteStart, deleteEnd) moves by deltaAfter. If
     * the ranges overlap the first wins, and any other start is unchanged. Example: with trim 0 to
     * 5000 and delete 5000 to 8000, a sticker starting at 2000 gets offset(deltaBefore), one at
     * 6000 gets offset(deltaAfter) and one at 9000 is untouched. Graffiti, doodle, particle and
     * MOInfo items are never shifted.
     */
    public static void updateTimeline(int trimStart, int trimEnd, int deltaBefore, int deleteStart, int deleteEnd, int deltaAfter, List pips) {
        for (IPip pip : (List<IPip>) pips) {
            if (pip instanceof WordBaseExt) {
                WordBaseExt caption = (WordBaseExt) pip;
                long start = caption.getStart();
                if (start >= trimStart && start < trimEnd) {
                    // Captions, templates, effects and collages take the delta converted by
                    // Utils.intMillisToSeconds, while stickers and filters take the raw
                    // millisecond delta.
                    caption.offset(Utils.intMillisToSeconds(deltaBefore));
                } else if (start >= deleteStart && start < deleteEnd) {
                    caption.offset(Utils.intMillisToSeconds(deltaAfter));
                }
            } else if (pip instanceof StickerInfo) {
                StickerInfo sticker = (StickerInfo) pip;
                long start = sticker.getStart();
                if (start >= trimStart && start < trimEnd) {
                    sticker.offset(deltaBefore);
                } else if (start >= deleteStart && start < deleteEnd) {
                    sticker.offset(deltaAfter);
                }
            } else if (pip instanceof WordTemplateInfo) {
                WordTemplateInfo wordTemplate = (WordTemplateInfo) pip;
                long start = wordTemplate.getStart();
                if (start >= trimStart && start < trimEnd) {
                    wordTemplate.offset(Utils.intMillisToSeconds(deltaBefore));
                } else if (start >= deleteStart && start < deleteEnd) {
                    wordTemplate.offset(Utils.intMillisToSeconds(deltaAfter));
                }
            } else if (pip instanceof ExtEffectInfo) {
                ExtEffectInfo effect = (ExtEffectInfo) pip;
                // The effect's float start time is converted with Utils.floatToMillis before the
                // range check.
                int start = Utils.floatToMillis(effect.getStartTime());
                if (start >= trimStart && start < trimEnd) {
                    effect.offset(Utils.intMillisToSeconds(deltaBefore));
                } else if (start >= deleteStart && start < deleteEnd) {
                    effect.offset(Utils.intMillisToSeconds(deltaAfter));
                }
            } else if (pip instanceof MagnifierEffectInfo) {
                MagnifierEffectInfo effect = (MagnifierEffectInfo) pip;
                int start = Utils.floatToMillis(effect.getStartTime());
                if (start >= trimStart && start < trimEnd) {
                    effect.offset(Utils.intMillisToSeconds(deltaBefore));
                } else if (start >= deleteStart && start < deleteEnd) {
                    effect.offset(Utils.intMillisToSeconds(deltaAfter));
                }
            } else if (pip instanceof FilterInfo) {
                FilterInfo filter = (FilterInfo) pip;
                // A filter already reports an int start, which is compared directly.
                int start = filter.getStartTime();
                if (start >= trimStart && start < trimEnd) {
                    filter.offset(deltaBefore);
                } else if (start >= deleteStart && start < deleteEnd) {
                    filter.offset(deltaAfter);
                }
            } else if (pip instanceof CollageInfo) {
                CollageInfo collage = (CollageInfo) pip;
                // A collage's start is its media object's timeline position, converted the same
                // way as for effects.
                int start = Utils.floatToMillis(collage.getMediaObject().getTimelineFrom());
                if (start >= trimStart && start < trimEnd) {
                    collage.offset(Utils.intMillisToSeconds(deltaBefore));
                } else if (start >= deleteStart && start < deleteEnd) {
                    collage.offset(Utils.intMillisToSeconds(deltaAfter));
                }
            }
        }
    }

    /**
     * Deletes each item's Pip from vvToDelete, passing false to deletePIP; collages go through
     * DataManager.removeCollage with false instead. Null Pips and unlisted types are skipped.
     * Unlike addPips, text items and stickers here remove their single Pip rather than being
     * refreshed or exported.
     */
    public static void removePips(VirtualVideo vvToDelete, List pips) {
        for (IPip pip : (List<IPip>) pips) {
            if (pip instanceof CollageInfo) {
                CollageInfo info = (CollageInfo) pip;
                DataManager.removeCollage(vvToDelete, info, false);
            } else if (pip instanceof MagnifierEffectInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof ExtEffectInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof WordBaseExt) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof WordTemplateInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof StickerInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof GraffitiInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof DoodleInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof FilterInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof ParticleInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            } else if (pip instanceof MOInfo) {
                Pip pipObj = pip.getPip();
                if (pipObj != null) {
                    vvToDelete.deletePIP(pipObj, false);
                }
            }
        }
    }
}
