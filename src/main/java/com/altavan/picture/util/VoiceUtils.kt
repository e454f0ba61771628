/*
 * Keeps one SoundPool for the app through a lazily made singleton: init loads the sound once, play
 * uses the loaded id, and release frees the pool so a later init loads it again.
 */
package com.altavan.picture.util

import android.content.Context
import android.media.SoundPool
import com.altavan.picture.R

/**
 * The picker's click sound (raw/picture_music), when its config turns the sound on.
 */
class VoiceUtils private constructor() {
    private var soundPool: SoundPool? = null
    private var soundId = 0

    fun init(context: Context) {
        if (soundPool == null) {
            // One stream, so a new play cuts off a sound still playing.
            soundPool = SoundPool.Builder().setMaxStreams(1).build()
            // Loading is asynchronous; a play before it finishes makes no sound.
            soundId = soundPool!!.load(context.applicationContext, R.raw.picture_music, 1)
        }
    }

    fun play() {
        soundPool?.play(soundId, 0.1f, 0.5f, 0, 1, 1f)
    }

    fun release() {
        soundPool?.release()
        soundPool = null
    }

    companion object {
        private var instance: VoiceUtils? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): VoiceUtils? {
            if (instance == null) instance = VoiceUtils()
            return instance
        }
    }
}
