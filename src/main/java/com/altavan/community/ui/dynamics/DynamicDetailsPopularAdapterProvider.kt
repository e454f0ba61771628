/*
 * Builds a new DynamicDetailsPopularAdapter bound to the item_dynamic_details_popular item layout
 * each time it is invoked.
 */
package com.altavan.community.ui.dynamics

import com.altavan.community.R

internal object DynamicDetailsPopularAdapterProvider : () -> DynamicDetailsPopularAdapter {
    override fun invoke(): DynamicDetailsPopularAdapter =
        DynamicDetailsPopularAdapter(R.layout.item_dynamic_details_popular)
}
