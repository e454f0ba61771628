/*
 * Converts a User into a SuncoAppUserDto by copying three of the user's values into the DTO's name
 * and email fields.
 */
package zendesk.android.internal.proactivemessaging.campaigntriggerservice.model

import zendesk.conversationkit.android.model.User

internal fun User.toSuncoAppUserDto(): SuncoAppUserDto =
    SuncoAppUserDto(
        givenName = this.j(),
        surname = this.p(),
        email = this.h()
    )
