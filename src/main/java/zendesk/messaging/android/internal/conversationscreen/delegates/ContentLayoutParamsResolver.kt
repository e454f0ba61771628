/*
 * Computes the LinearLayout params for one message cell: width from whether the content is full
 * width, height always wrap-content, and start and end margins chosen by content type and, for
 * plain bubbles, by message direction. buildLayoutParams is the only entry point and delegates
 * each margin to a private resolver that reads pixel sizes from the given Resources.
 */
package zendesk.messaging.android.internal.conversationscreen.delegates

import android.content.res.Resources
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import zendesk.conversationkit.android.model.MessageContent
import zendesk.core.ui.android.internal.model.MessageDirection
import zendesk.messaging.R
import zendesk.messaging.android.internal.extension.isFullWidth
import zendesk.ui.android.R as UiAndroidR

/**
 * Builds layout params for a message cell based on message content and direction.
 */
internal object ContentLayoutParamsResolver {

    fun buildLayoutParams(
        content: MessageContent,
        direction: MessageDirection,
        resources: Resources
    ): LinearLayout.LayoutParams {
        val isFullWidth = content.isFullWidth()
        // Full-width content stretches to the parent; all other content wraps its width, so the
        // margins below only shift where the bubble sits.
        return LinearLayout.LayoutParams(
            if (isFullWidth) MATCH_PARENT else WRAP_CONTENT,
            WRAP_CONTENT
        ).apply {
            // Inbound bubbles get no start margin but an end margin, and outbound bubbles get a
            // start margin, which pushes each bubble toward its own side.
            marginStart = resolveMarginStart(content, direction, resources)
            marginEnd = resolveMarginEnd(content, direction, resources)
        }
    }

    private fun resolveMarginEnd(
        content: MessageContent,
        messageDirection: MessageDirection,
        resources: Resources
    ): Int {
        // Neither when has an else branch, so a new content subtype must be handled in both
        // resolvers before this compiles.
        return when (content) {
            is MessageContent.Form -> resources.getDimensionPixelSize(UiAndroidR.dimen.zuia_horizontal_spacing_small)
            is MessageContent.FormResponse -> resources.getDimensionPixelSize(UiAndroidR.dimen.zuia_horizontal_spacing_small)
            is MessageContent.Carousel -> 0
            is MessageContent.Image,
            is MessageContent.File,
            is MessageContent.FileUpload,
            is MessageContent.Text,
            is MessageContent.Unsupported -> when (messageDirection) {
                MessageDirection.INBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_inbound_margin_end)
                MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(UiAndroidR.dimen.zuia_horizontal_spacing_small)
            }
        }
    }

    private fun resolveMarginStart(
        content: MessageContent,
        messageDirection: MessageDirection,
        resources: Resources
    ): Int {
        // Forms and form responses get no start margin but a small end margin, whatever their
        // direction.
        return when (content) {
            is MessageContent.Form,
            is MessageContent.FormResponse,
            is MessageContent.Carousel -> 0
            is MessageContent.Image,
            is MessageContent.File,
            is MessageContent.FileUpload,
            is MessageContent.Text,
            is MessageContent.Unsupported -> when (messageDirection) {
                MessageDirection.INBOUND -> 0
                MessageDirection.OUTBOUND -> resources.getDimensionPixelSize(R.dimen.zma_cell_outbound_margin_end)
            }
        }
    }
}
