/*
 * Names the two external storage areas a download can target.
 */
package zendesk.conversationkit.android.internal.downloads

internal enum class Storage {

    APPLICATION_EXTERNAL_STORAGE,

    PUBLIC_EXTERNAL_STORAGE,
}
