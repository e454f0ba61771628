/*
 * Holds the fields for creating a post; workType and timeZone must be given, and the other fields
 * default to null or empty.
 */
package com.altavan.community.bean.req

class ReqCreateDynamic(
    var content: String? = null,
    var contentLang: String? = null,
    var location: String? = null,
    val workType: Int,
    var labelIds: String? = null,
    var files: List<UploadFile> = emptyList(),
    val timeZone: String,
    val customerLabelNames: List<String>? = null,
    val subjectId: Int? = null
) {
    /**
     * One attached file; type, size, oldUrl and newUrl have no defaults, while duration and the
     * dimensions default to zero.
     */
    class UploadFile(
        var type: Int,
        var size: Long,
        var duration: Long = 0L,
        var oldUrl: String,
        var oldHeight: Int? = 0,
        var oldWidth: Int? = 0,
        var newUrl: String?,
        var newHeight: Int? = 0,
        var newWidth: Int? = 0
    )
}
