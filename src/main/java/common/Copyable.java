package common;

import com.alvaza.annotation.AnimationType;
import com.alvaza.models.internal.SimpleAnimation;

/** A timeline item that can be copied and that carries in/out/loop animations (types 1, 2 and 3). */
public interface Copyable<T> {

    T copy();

    boolean existsAnimation();

    /** The animation of that type, null when none is set. */
    SimpleAnimation getAnimation(@AnimationType int type);
}
