/*
 * Callback for a changing numeric value and for two boolean state flags.
 */
package recorder.request;

public interface EventListener {

    public void onValueChanged(double value);

    public void onStateChanged(boolean isArcDownToRight, boolean isFlash);

}
