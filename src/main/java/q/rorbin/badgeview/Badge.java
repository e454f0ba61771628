package q.rorbin.badgeview;

import android.view.View;

/**
 * Badge interface, manage and setting Badge with this interface
 */

public interface Badge {

    Badge a(int value);

    Badge b(int value);


    Badge c(boolean enabled);


    /**
     * Receives the drag state together with the dragged badge and the target view.
     */
    interface OnDragStateChangedListener {

        void a(int dragState, Badge dragView, View targetView);
    }
}
