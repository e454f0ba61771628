/*
 * Adapts MusicManager.notifyPlayState into a BiConsumer bound to a fixed boolean, taking a String
 * and an OnMusicPlayListener.
 */
package unnamed;

import com.pelvovik.demo.music.MusicManager;
import com.pelvovik.demo.music.OnMusicPlayListener;

import j$.util.function.BiConsumer$_CC;

import java.util.function.BiConsumer;

public final class MusicAutoPlayConsumer implements BiConsumer {
    public final boolean enabled;

    public MusicAutoPlayConsumer(boolean z) {
        this.enabled = z;
    }

    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer$_CC.$default$andThen(this, biConsumer);
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        // The stored flag is passed first on every call; the casts throw ClassCastException for
        // arguments of other types.
        MusicManager.notifyPlayState(this.enabled, (String) obj, (OnMusicPlayListener) obj2);
    }
}
