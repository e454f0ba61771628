/*
 * Carries one numbered text segment and the results attached to it: background and sound file
 * paths, a scene, a result text and sound info. Construction sets only index and content; every
 * other field starts null until its setter is called. Fields are public as well as reachable
 * through getters.
 */
package com.pelvovik.demo.textimage;

import com.pelvovik.whisper.ResultText;
import com.alvaza.models.Scene;

public class ItemBean {
    /**
     * Both stay null until a worker finishes; soundPath remains null when synthesis failed, and
     * bgPath when no image was obtained.
     */
    public String bgPath, soundPath;
    public String content;
    /**
     * Reported through Callback.onEnd when the item's processing ends.
     */
    public int index;
    public Scene mScene;
    public ResultText mResultText;
    public ExtSoundInfo mSoundInfo;

    public ItemBean(int index, String content) {
        this.index = index;
        this.content = content;
    }

    public String getBgPath() {
        return bgPath;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    public ResultText getResultText() {
        return mResultText;
    }

    public Scene getScene() {
        return mScene;
    }

    public ExtSoundInfo getSoundInfo() {
        return mSoundInfo;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setResultText(ResultText resultText) {
        mResultText = resultText;
    }

    public void setScene(Scene scene) {
        mScene = scene;
    }

    public void setSoundInfo(ExtSoundInfo soundInfo) {
        mSoundInfo = soundInfo;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    @Override
    public String toString() {
        return "ItemBean{" +
                "content='" + content + '\'' +
                ", index=" + index +
                ", bg='" + bgPath + '\'' +
                ", soundPath='" + soundPath + '\'' +
                ", mScene=" + mScene +
                ", mResultText=" + mResultText +
                ", mSoundInfo=" + mSoundInfo +
                '}';
    }
}
