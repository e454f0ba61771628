/*
 * Fills in default arguments and then calls ConversationKit's createConversation or
 * getConversations. Each method takes a bit mask that names which arguments to replace with a
 * default, and a trailing marker that must be null. The Continuation goes through unchanged, and
 * the Object returned is whatever the underlying ConversationKit call returns.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import zendesk.conversationkit.android.ConversationKit;

public abstract class ConversationKitHelper {
    static {
        // Reads the Companion field when the class is initialised, which loads ConversationKit
        // along with it; the value read is not kept.
        ConversationKit.Companion companion = ConversationKit.Companion;
    }

    /**
     * Bit 1 of mask substitutes null for intent; a non-null marker always throws.
     */
    public static Object createConversationWithDefaults(ConversationKit conversationKit, Integer intent, Continuation continuation, int mask, Object marker) {
        Integer value;
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createConversation");
        }
        if ((mask & 1) != 0) {
            value = null;
        } else {
            value = intent;
        }
        // When bit 1 is clear, the caller's intent is passed as given, including a null one.
        return conversationKit.createConversation(value, continuation);
    }

    /**
     * Mask bit 1 makes the index 0 and bit 2 makes the flag false; a non-null marker throws.
     */
    public static Object getConversationsWithDefaults(ConversationKit conversationKit, int offset, boolean forceRefresh, Continuation continuation, int mask, Object marker) {
        int index;
        boolean flag;
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getConversations");
        }
        if ((mask & 1) != 0) {
            index = 0;
        } else {
            index = offset;
        }
        if ((mask & 2) != 0) {
            flag = false;
        } else {
            flag = forceRefresh;
        }
        // Example: mask 3 sets both bits, so the call becomes getConversations(0, false,
        // continuation) no matter which offset and forceRefresh were passed.
        return conversationKit.getConversations(index, flag, continuation);
    }
}
