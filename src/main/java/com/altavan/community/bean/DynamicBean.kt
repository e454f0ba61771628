/*
 * Parcelable post model holding a post's text, author, counters, media files, labels and topic,
 * and deriving display strings from them. It implements IDynamicTranslation by mapping contentText
 * to content. The translated text and translation status go through the mutable translationContent
 * and translationStatus fields, so the interface properties and the constructor fields always hold
 * the same values. The derived strings are rebuilt on every access rather than cached.
 */
package com.altavan.community.bean

import android.os.Parcelable
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.altavan.mall.R
import kotlinx.parcelize.Parcelize

/**
 * 动态的基本模型
 */
@Parcelize
class DynamicBean(val id: String,
                  var uid: String, //用户 id
                  val content: String,//内容
                  val fileIds: String,//文件id
                  val location: String?,//城市
                  val locationCode: String?,//城市代码
                  var likeCount: Int,//点赞数量
                  val discussCount: Int,//评论数量
                  val successTime: String,//发布时间
                  val forwardCount: Int,//转发数量
                  val userName: String,//用户昵称
                  val checkStatus: Int, // 审核状态
                  val headImg: String,// 用户头像
                  val workType: Int,
                  var isFollow: String,// 是否关注
                  var isLiked: String,// 是否点赞
                  val labels: List<LableBean>?,
                  val files: List<FileBean>,
                  val contentLang: String?,//内容的语言
                  val imgSet: List<String>?,
                  var followAvailable: Boolean = false,
                  var translationContent: String? = null,//翻译后的内容
                  var translationStatus: Int = 0,// 翻译的状态
                  var subjectName: String?,//动态话题名称
                  var subjectId: Int?,//动态话题id
                  var cover: String?//话题图片
) : Parcelable, IDynamicTranslation {
    override val contentText: String
        get() = content

    /**
     * The setter writes translationContent, so a translation set through the interface is also
     * carried when the object is parceled.
     */
    override var translatedContent: String?
        get() = translationContent
        set(value) {
            translationContent = value
        }

    override var translationCurrentStatus: Int
        get() = translationStatus
        set(status) {
            translationStatus = status
        }

    /**
     * Joins label names with commas and leaves no trailing separator; labels "a" and "b" give
     * "a,b", while a null or empty list gives "".
     */
    val lables: String
        get() {
            val builder = StringBuilder()
            labels?.forEach {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(it.name)
            }
            return builder.toString()
        }

    /**
     * Maps checkStatus to a string resource; any value other than 0, 1 or 3 gives an empty string.
     */
    val dynamicState: String
        get() = when (checkStatus) {
            0 -> StringUtils.getString(R.string.mall_text_152)
            1 -> StringUtils.getString(R.string.mall_text_151)
            3 -> StringUtils.getString(R.string.mall_text_153)
            else -> ""
        }

    val workTypeText: String
        get() {
            val builder = StringBuilder()
            // Work types 2 and 4 both add "图片" and 3 and 5 both add "视频"; any other type adds
            // nothing.
            when (workType) {
                2 -> builder.append("图片")
                3 -> builder.append("视频")
                4 -> builder.append("图片")
                5 -> builder.append("视频")
            }
            // Non-empty content adds "文字", joined with "+" if a media type came first; workType 3
            // with text gives "视频+文字", and workType 1 with empty content gives "".
            if (!TextUtils.isEmpty(content)) {
                if (builder.isNotEmpty()) {
                    builder.append("+")
                }
                builder.append("文字")
            }
            return builder.toString()
        }

    /**
     * One media file with both new and old URLs; widths and heights are held as strings, and only
     * the old ones may be null.
     */
    @Parcelize
    data class FileBean(val createTime: String,
                        val duration: Long,// 视频的时长
                        val id: Long,
                        val name: String?,
                        val newHeight: String,
                        val newUrl: String,
                        val newWidth: String,
                        val oldHeight: String?,
                        val oldUrl: String,
                        val oldWidth: String?,
                        val size: Int,//文件的大小
                        val type: Int) : Parcelable// 文件的类型


    @Parcelize
    data class LableBean (val id: Int,//标签的id
                          val name: String// 标签名称
                          ): Parcelable

    /**
     * True only when the topic name is non-empty and a topic id is present; cover is not checked.
     */
    fun showDynamicTalk(): Boolean {
        return !TextUtils.isEmpty(subjectName) && subjectId != null

    }
}
