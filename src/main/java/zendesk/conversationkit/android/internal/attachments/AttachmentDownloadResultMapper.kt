/*
 * Turns a finished attachment download into the action that updates that attachment's download
 * status. map picks a success or a failure status from the result's outcome. Both statuses copy
 * the file name, message id and attachment id from the request metadata, so the receiver can match
 * the status to its attachment.
 */
package zendesk.conversationkit.android.internal.attachments

import java.io.File

import zendesk.conversationkit.android.internal.Action
import zendesk.conversationkit.android.internal.downloads.DownloadResult
import zendesk.conversationkit.android.internal.downloads.DownloadResultMapper
import zendesk.conversationkit.android.model.attachments.DownloadAttachmentStatus

class AttachmentDownloadResultMapper :
    DownloadResultMapper<AttachmentDownloadRequestMetadata, Action.UpdateAttachmentDownloadStatusAction> {
    /**
     * The action wraps only the status, so everything the receiver learns comes from the outcome
     * and the metadata.
     */
    override fun map(result: DownloadResult<AttachmentDownloadRequestMetadata>): Action.UpdateAttachmentDownloadStatusAction {
        val status = result.toDownloadStatus()
        return Action.UpdateAttachmentDownloadStatusAction(
            downloadAttachmentStatus = status
        )
    }

    private fun AttachmentDownloadRequestMetadata.toFailedStatus() =
        DownloadAttachmentStatus.DownloadAttachmentFailed(
            fileName = fileName,
            messageId = messageId,
            attachmentId = attachmentId
        )

    private fun AttachmentDownloadRequestMetadata.toSuccessStatus(
        file: File
    ) = DownloadAttachmentStatus.DownloadAttachmentSuccess(
        file = file,
        fileName = fileName,
        messageId = messageId,
        attachmentId = attachmentId
    )

    /**
     * Because this when is an expression, it must be exhaustive over the outcome types. A failure
     * keeps the same ids as a success but carries no file.
     */
    private fun DownloadResult<AttachmentDownloadRequestMetadata>.toDownloadStatus() = when (outcome) {
        is DownloadResult.Outcome.Success -> {
            // Here outcome is smart-cast to Success, which is what exposes its file.
            metadata.toSuccessStatus(outcome.file)
        }
        is DownloadResult.Outcome.Failure -> {
            metadata.toFailedStatus()
        }
    }
}
