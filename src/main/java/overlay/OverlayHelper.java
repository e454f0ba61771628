/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package overlay;

/**
 * The overlay layer of a timeline (the timeline keeps one; nothing calls into it yet).
 */
public class OverlayHelper {
}
