package q.rorbin.badgeview;

import android.view.View;

/**
 * Badge interface, manage and setting Badge with this interface
 */

public interface Badge {

    Badge setBadgeGravity(int gravity);

    Badge setBadgeNumber(int badgeNumber);


    Badge setShowShadow(boolean showShadow);


    /**
     * Receives the drag state together with the dragged badge and the target view.
     */
    interface OnDragStateChangedListener {

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
