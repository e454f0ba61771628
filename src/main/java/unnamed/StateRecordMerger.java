/*
 * Default record merge that returns null for any StateObject without reading the three records, so
 * every conflict gets a null result. mergeRecordsDefault forwards to mergeRecords.
 */
package unnamed;

import androidx.compose.runtime.snapshots.StateObject;
import androidx.compose.runtime.snapshots.StateRecord;

public abstract class StateRecordMerger {
    public static StateRecord mergeRecords(StateObject stateObject, StateRecord stateRecord, StateRecord stateRecord2, StateRecord stateRecord3) {
        return null;
    }

    public static StateRecord mergeRecordsDefault(StateObject _this, StateRecord stateRecord, StateRecord stateRecord2, StateRecord stateRecord3) {
        return mergeRecords(_this, stateRecord, stateRecord2, stateRecord3);
    }
}
