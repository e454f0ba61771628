/*
 * Copies timeline items chosen by a type code and hands all the copies to a callback in one call.
 * Type 0 copies everything, type 1 scenes and collages, type 2 music and type 3 recordings, and
 * music and recordings go into the same sound list. Any other code yields three empty lists.
 * copyAll reads its inputs from the video listener and the edit data handler.
 */
package com.pelvovik.fragment.subtitle.utils;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.BaseVideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class AudioIdentifyHelper {
    /**
     * 拷贝所有数据
     */
    public static void copyAll(int type, BaseVideoHandlerListener listener, EditDataHandler dataHandler, Callback callback) {
        copyItems(type, listener.getSceneList(), dataHandler.getCollages(), dataHandler.getMusicList(), dataHandler.getAudioList(), callback);
    }

    /**
     * 拷贝片段,气泡,音乐和录音
     */
    public static void copyItems(int type, List scenes, ArrayList collages, ArrayList musics, ArrayList audios, Callback callback) {
        ArrayList<Scene> sceneCopies = new ArrayList<>();
        ArrayList<CollageInfo> collageCopies = new ArrayList<>();
        ArrayList<SoundInfo> soundCopies = new ArrayList<>();
        // Scenes and collages are looped over without a null check, so both lists must be non-null
        // for types 0 and 1.
        if (type == 1 || type == 0) {
            for (Object object : scenes) {
                sceneCopies.add(((Scene) object).copy());
            }
            for (CollageInfo copy : (ArrayList<CollageInfo>) collages) {
                collageCopies.add(copy.copy());
            }
        }
        if (type == 2 || type == 0) {
            // A null or empty music list or recording list is simply skipped.
            if (musics != null && !musics.isEmpty()) {
                for (SoundInfo copy2 : (ArrayList<SoundInfo>) musics) {
                    soundCopies.add(copy2.copy());
                }
            }
        }
        if (type == 3 || type == 0) {
            if (audios != null && !audios.isEmpty()) {
                for (SoundInfo copy2 : (ArrayList<SoundInfo>) audios) {
                    soundCopies.add(copy2.copy());
                }
            }
        }
        // The callback runs synchronously on the caller's thread, and it always receives three
        // non-null lists, which may be empty.
        callback.onCopied(sceneCopies, collageCopies, soundCopies);
    }

    public interface Callback {
        void onCopied(ArrayList<Scene> sceneCopies, ArrayList<CollageInfo> collageCopies, ArrayList<SoundInfo> soundCopies);
    }
}
