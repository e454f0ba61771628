/*
 * Holds the public test tag that Avatar sets on its modifier.
 */
package zendesk.ui.android.conversation.avatar

public object AvatarTestTags {
    public const val AVATAR_TEST_TAG: String = "AvatarTestTag"
}
