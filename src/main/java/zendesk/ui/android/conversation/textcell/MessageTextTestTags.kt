/*
 * Holds the test tag MessageText applies to its Text.
 */
package zendesk.ui.android.conversation.textcell

internal object MessageTextTestTags {
    const val MESSAGE_TEXT_TEST_TAG = "MessageTextTestTag"
}
