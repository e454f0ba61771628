/*
 * Converts a deserialized brand DTO into the Brand model, dropping the DTO's numeric id.
 */
package zendesk.guidekit.android.internal.data.mapper

import zendesk.guidekit.android.internal.rest.model.BrandDto
import zendesk.guidekit.android.model.Brand

internal fun BrandDto.toBrand() = Brand(
    channelId = channelId,
    subdomain = subdomain,
    hostMapping = hostMapping,
)
