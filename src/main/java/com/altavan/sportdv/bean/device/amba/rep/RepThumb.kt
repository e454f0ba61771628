/*
 * Reply to a thumbnail request, adding thumbnail file name, byte size and checksum.
 */
package com.altavan.sportdv.bean.device.amba.rep

class RepThumb(
    msg_id: Int, rval: Int, param: String, val thumb_file: String,  //	缩略图文件名
    val size: Long,  //缩略图文件大小
    val md5sum: String
) : RepAmbaMsg(msg_id, rval, param)
