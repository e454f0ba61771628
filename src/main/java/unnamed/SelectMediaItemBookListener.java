/*
 * An ItemBookListener that keeps only the SelectMediaActivity handed to its constructor, in a
 * public final field. It declares no methods of its own.
 */
package unnamed;

import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.listener.ItemBookListener;

public final class SelectMediaItemBookListener implements ItemBookListener {
    public final SelectMediaActivity activity;

    public SelectMediaItemBookListener(SelectMediaActivity activity) {
        this.activity = activity;
    }
}
