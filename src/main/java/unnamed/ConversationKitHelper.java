package unnamed;

import kotlin.coroutines.Continuation;

import zendesk.conversationkit.android.ConversationKit;

public abstract class ConversationKitHelper {
    static {
        // Reading Companion forces ConversationKit's class initialization as soon as this helper
        // loads.
        ConversationKit.Companion companion = ConversationKit.Companion;
    }

    /**
     * Bit 1 of i substitutes null for num; a non-null obj always throws.
     */
    public static Object createConversationWithDefaults(ConversationKit conversationKit, Integer num, Continuation continuation, int i, Object obj) {
        Integer value;
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createConversation");
        }
        if ((i & 1) != 0) {
            value = null;
        } else {
            value = num;
        }
        return conversationKit.createConversation(value, continuation);
    }

    /**
     * Mask bit 1 makes the index 0 and bit 2 makes the flag false; a non-null obj throws.
     */
    public static Object getConversationsWithDefaults(ConversationKit conversationKit, int i, boolean z, Continuation continuation, int mask, Object obj) {
        int index;
        boolean flag;
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getConversations");
        }
        if ((mask & 1) != 0) {
            index = 0;
        } else {
            index = i;
        }
        if ((mask & 2) != 0) {
            flag = false;
        } else {
            flag = z;
        }
        return conversationKit.getConversations(index, flag, continuation);
    }
}
