/*
 * Wraps RemoteDataSource calls in RxJava Observables for the notice screens: two paged, sectioned
 * lists, a system notice list, a detail lookup and read-marking. Both paged loaders share the same
 * page, lastDate and loadMoreEnd fields. A refresh resets page to 1 and clears lastDate, while
 * load-more increments page before the request and decrements it if the request fails. Each
 * successful response first updates loadMoreEnd and is then turned into a flat list in which a
 * header entry is inserted whenever the relative-time label changes. Because lastDate carries over
 * between pages, a header is not repeated across a page boundary.
 */
package com.altavan.community.ui.notice

import android.content.Context
import android.text.format.DateUtils
import androidx.lifecycle.ViewModel
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.community.bean.AuditNoticeBean
import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.DynamicNoticeBean
import com.altavan.community.bean.SystemNoticeBean
import com.altavan.community.datasource.RemoteDataSource
import com.altavan.community.utils.flatMapResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

@HiltViewModel
class NoticeViewModel @Inject constructor(private val remoteDataSource: RemoteDataSource) :
    ViewModel() {

    /**
     * This holds the end-of-list flag from the most recent successful paged response, and callers
     * read it through getLoadMoreEnd.
     */
    private var loadMoreEnd = false
    private var page: Int = 1
    private val pageSize: Int = 10
    private val dateFormat: SimpleDateFormat by lazy { createDateFormat() }

    private fun createDateFormat(): SimpleDateFormat {
        // The pattern expects literal ".000" milliseconds followed by a numeric zone such as
        // +0800; a string in any other shape makes parse throw ParseException.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000Z", Locale.getDefault())
    }

    /**
     * This is the last header label emitted. For example, if page 1 ends on "Yesterday" and page 2
     * starts with "Yesterday", page 2 gets no new header.
     */
    var lastDate = ""

    fun getDynamicNotices(isRefresh: Boolean): Observable<List<SectionEntity<DynamicNoticeBean>>> {
        if (isRefresh) {
            page = 1
            lastDate = ""
        } else {
            // page moves forward before the request is made and steps back if the request fails.
            page++
        }
        // doOnNext runs before map, so loadMoreEnd is already updated when the mapped list reaches
        // the subscriber.
        return remoteDataSource.getRecommendUsers(page, pageSize)
            .doOnError { if (!isRefresh) page-- }
            .doOnNext { updateDynamicLoadState(it) }
            .map { mapDynamicNotices(it) }
    }

    private fun updateDynamicLoadState(response: BaseResponse<*>) {
        // If data is not a BaseListWrap, this cast throws ClassCastException inside the operator,
        // and the exception is delivered as an error on the stream.
        val result = response.data as BaseListWrap<*>
        loadMoreEnd = result.isLoadMoreEnd
    }

    private fun mapDynamicNotices(response: BaseResponse<*>): List<SectionEntity<DynamicNoticeBean>> {
        val result = response.data as BaseListWrap<*>
        val datas = mutableListOf<SectionEntity<DynamicNoticeBean>>()
        result.list.forEach {
            val bean = it as DynamicNoticeBean
            val date = formatRelativeTime(bean.createTime)
            // For example, items labeled "Yesterday", "Yesterday" and "2 days ago" produce a
            // header, two items, a header and one item.
            if (lastDate != date) {
                lastDate = date
                // The (true, label) constructor makes a header row; the single-bean constructor
                // below makes a content row.
                datas.add(object : SectionEntity<DynamicNoticeBean>(true, date) {})
            }
            datas.add(object : SectionEntity<DynamicNoticeBean>(bean) {})
        }

        return datas
    }

    fun getAuditNoticeList(context: Context, isRefresh: Boolean): Observable<MutableList<SectionEntity<AuditNoticeBean>>> {
        if (isRefresh) {
            page = 1
            lastDate = ""
        } else {
            page++
        }

        return remoteDataSource.getRecommendDynamics(
            context,
            page,
            pageSize
        )
            .doOnError { if (!isRefresh) page-- }
            .doOnNext { updateAuditLoadState(it) }
            .map { mapAuditNotices(it) }
    }

    /**
     * This does the same as updateDynamicLoadState and writes the same shared loadMoreEnd flag.
     */
    private fun updateAuditLoadState(response: BaseResponse<*>) {
        val result = response.data as BaseListWrap<*>
        loadMoreEnd = result.isLoadMoreEnd
    }

    private fun mapAuditNotices(response: BaseResponse<*>): MutableList<SectionEntity<AuditNoticeBean>> {
        val result = response.data as BaseListWrap<*>
        val datas = mutableListOf<SectionEntity<AuditNoticeBean>>()
        result.list.forEach {
            val bean = it as AuditNoticeBean
            val time = bean.msgPushTime
            val date = formatRelativeTime(bean.msgPushTime)
            if (lastDate != date) {
                lastDate = date
                datas.add(object : SectionEntity<AuditNoticeBean>(true, date) {})
            }

            datas.add(object : SectionEntity<AuditNoticeBean>(bean) {})
        }
        return datas
    }

    /**
     * This call is not paged and leaves page, lastDate and loadMoreEnd untouched; doOnNext sets
     * relativeTime on each bean in place before it is emitted.
     */
    fun getSystemNotices(context: Context): Observable<List<SystemNoticeBean>> {
        return remoteDataSource.getMyDynamics(context).flatMapResponse()
            .doOnNext { computeRelativeTimes(it) }
    }

    private fun computeRelativeTimes(data: List<SystemNoticeBean>) {
        for (item in data) {
            // Items with a null or empty pullTime are skipped and keep whatever relativeTime they
            // already had.
            if (item.pullTime.isNullOrEmpty()) continue
            item.relativeTime = dateFormat.parse(item.pullTime)
                .let { formatRelativeTimeMillis(it.time) }
        }
    }

    fun getLoadMoreEnd(): Boolean {
        return loadMoreEnd
    }

    fun getDynamicDetail(dynamicId: String) = remoteDataSource.getDynamicDetailWithFollow(
        dynamicId
    ).flatMapResponse()

    fun requestMessage(msgId: String): Observable<BaseResponse<String>> {
        return remoteDataSource.markNoticeRead(msgId)
    }

    /**
     * The timestamp is measured against the current time, giving labels such as "5 minutes ago" or
     * "Yesterday".
     */
    fun formatRelativeTimeMillis(timeStamp: Long): String =
        DateUtils.getRelativeTimeSpanString(timeStamp).toString()

    fun formatRelativeTime(dateString: String?): String {
        // A null or blank time formats epoch 0, so all such items share one label and fall under
        // one header.
        if (dateString.isNullOrBlank()) return formatRelativeTimeMillis(0)

        val calendar = Calendar.getInstance()
        calendar.time = dateFormat.parse(dateString)

        return formatRelativeTimeMillis(calendar.timeInMillis)
    }
}
