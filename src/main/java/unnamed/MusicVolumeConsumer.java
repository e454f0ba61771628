/*
 * Binds a MusicManager and a float to the static MusicManager.notifyProgress, exposing the call as
 * a BiConsumer of a String and an OnMusicPlayListener.
 */
package unnamed;

import com.pelvovik.demo.music.MusicManager;
import com.pelvovik.demo.music.OnMusicPlayListener;

import j$.util.function.BiConsumer$_CC;

import java.util.function.BiConsumer;

public final class MusicVolumeConsumer implements BiConsumer {
    public final MusicManager manager;
    public final float volume;

    public MusicVolumeConsumer(MusicManager musicManager, float f) {
        this.manager = musicManager;
        this.volume = f;
    }

    /**
     * andThen yields a consumer that runs this one and then the given one with the same two
     * arguments.
     */
    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer$_CC.$default$andThen(this, biConsumer);
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        // The stored manager goes in as an explicit first argument; the casts throw
        // ClassCastException for wrong types.
        MusicManager.notifyProgress(this.manager, this.volume, (String) obj, (OnMusicPlayListener) obj2);
    }
}
