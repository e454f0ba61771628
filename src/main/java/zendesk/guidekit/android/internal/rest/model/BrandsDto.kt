/*
 * Serializable wrapper for a JSON response holding a list of brands under the "brands" key.
 */
package zendesk.guidekit.android.internal.rest.model

import kotlinx.serialization.Serializable

@Serializable
internal data class BrandsDto(val brands: List<BrandDto>)
