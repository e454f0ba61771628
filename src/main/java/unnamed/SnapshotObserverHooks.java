/*
 * Empty default hooks for a SnapshotObserver. finishObserving, notifyObservers and
 * observeSnapshotsApplied do nothing. createInstanceObservers returns null for every snapshot and
 * flag, so a caller passing its result on to notifyObservers passes null.
 */
package unnamed;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.tooling.SnapshotInstanceObservers;
import androidx.compose.runtime.snapshots.tooling.SnapshotObserver;

import java.util.Set;

public abstract class SnapshotObserverHooks {
    public static void finishObserving(SnapshotObserver _this, Snapshot snapshot) {
    }

    public static SnapshotInstanceObservers createInstanceObservers(SnapshotObserver _this, Snapshot snapshot, boolean z) {
        return null;
    }

    public static void notifyObservers(SnapshotObserver _this, Snapshot snapshot, Snapshot snapshot2, SnapshotInstanceObservers snapshotInstanceObservers) {
    }

    public static void observeSnapshotsApplied(SnapshotObserver _this, Snapshot snapshot, Set set) {
    }
}
