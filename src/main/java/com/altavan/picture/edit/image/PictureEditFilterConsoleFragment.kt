/*
 * Shows a picture editor's filter choices and applies the chosen one to the media exposed by the
 * listener. The list is fetched on an IO thread, merged with cached filter records, given a
 * leading "none" entry on the main thread, and then the current media's previous choice is
 * restored. Tapping a row remembers the position per edited path, marks it selected and either
 * applies the filter at once or downloads it first. Downloads are tracked by row position, so rows
 * must not shift while one is running. initView must run before applySelection, which needs the
 * lateinit list view.
 */
package com.altavan.picture.edit.image

import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.blankj.utilcode.util.LogUtils
import com.altavan.commlib.base.BaseFragment
import com.altavan.picture.R
import com.altavan.picture.adapter.PictureFilterItemAdapter
import com.altavan.picture.listener.OnPictureFilterChangerListener
import com.altavan.picture.util.autoDispose
import com.alvaza.base.downfile.utils.DownLoadUtils
import com.alvaza.base.downfile.utils.IDownFileListener
import com.alvaza.base.http.MD5
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.camera.model.WebFilterInfo
import com.dalrivio.publik.database.FilterData
import com.dalrivio.publik.utils.ModeDataUtils
import com.dalrivio.publik.utils.PathUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.utils.AutoSizeUtils

class PictureEditFilterConsoleFragment : BaseFragment() {
    companion object {
        fun newInstance(): PictureEditFilterConsoleFragment {
            return PictureEditFilterConsoleFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private lateinit var filterList: RecyclerView
    /**
     * Lazy so the click handler is attached once and the same adapter instance survives list
     * reloads.
     */
    private val adapter by lazy { createAdapter() }
    var changeListener: OnPictureFilterChangerListener? = null
        private set
    /**
     * Running downloads keyed by row position; that same position is passed as the download id, so
     * callbacks map the id back to both the row and this entry.
     */
    private val downloads = SparseArray<Any>()
    /**
     * Edited media path to the row last tapped for it, letting applySelection restore a choice
     * without a name search.
     */
    private var selectedPositions = HashMap<String?, Int?>()

    override fun initView() {
        filterList = requireView().findViewById(R.id.filter_list)
        filterList.addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(requireContext()).margin(AutoSizeUtils.mm2px(requireContext(), 5f)).create()
        )
        filterList.adapter = adapter
        // Selection is restored only after the list arrives, inside onNext.
        loadFilterList()
    }

    override fun getLayoutId(): Int = R.layout.picture_fragment_filter_console

    override val name: String
        get() = ""

    override fun setListeners() {
    }
    private fun createAdapter(): PictureFilterItemAdapter {
        return PictureFilterItemAdapter().also { itemAdapter ->
            itemAdapter.setOnItemClickListener { _, _, position ->
                val item = itemAdapter.getItem(position) as? WebFilterInfo ?: return@setOnItemClickListener
                // With no current media the tap still selects and applies the row but is not
                // remembered.
                changeListener?.currentMedia?.let {
                    it.picEditInfo?.filterName = item.name
                    selectedPositions.put(it.getEditedPath(), position)
                }
                itemAdapter.setSelectedPosition(position)
                selectFilter(position, true)
            }
        }
    }

    private fun loadFilterList() {
        showLoading()
        // Emits nothing when the server list is null or empty, so the adapter keeps its old data
        // and only the loading indicator is hidden.
        Observable.create<List<WebFilterInfo>> { emitter ->
            val webData = ModeDataUtils.buildWebInfoList(context, filterListUrl(), "filter") as MutableList<WebFilterInfo>?
            if (!webData.isNullOrEmpty()) {
                emitter.onNext(mergeWithLocal(webData))
            }
            emitter.onComplete()
        }.doOnNext {
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
            .`as`(autoDispose(this))
            .subscribe(object: Observer<List<WebFilterInfo>> {
                override fun onSubscribe(d: Disposable) {

                }
                override fun onError(e: Throwable) {

                }
                override fun onComplete() {

                }
                override fun onNext(t: List<WebFilterInfo>) {
                    // The "none" entry is inserted at index 0, which is why position 0 is the
                    // default selection everywhere below.
                    val list = t as ArrayList<WebFilterInfo>
                    // Leading "none" entry that clears the filter
                    list.add(
                        0,
                        WebFilterInfo("", R.drawable.vepub_camera_effect_0.toString() + "", context!!.getString(com.dalrivio.publik.R.string.none), "", 0L)
                    )
                    adapter.setNewData(list);
                    applySelection();
                }
            })
    }

    // Merges the server list with locally cached entries, resetting entries whose update time changed.
    private fun mergeWithLocal(data: List<WebFilterInfo>): List<WebFilterInfo> {
        val merged = ArrayList<WebFilterInfo>(data.size)
        for (item in data) {
            val localInfo = FilterData.getInstance().queryByUrl(item.url)
            // Three cases: no cached record gives a fresh item without a local path; a changed
            // update time deletes the old files and record and reuses the record with its path
            // cleared, forcing a new download; an unchanged update time keeps the record only if
            // its file still exists.
            var resolvedItem: WebFilterInfo = if (localInfo == null) {
                WebFilterInfo(0, item.url, item.cover, item.name, "", item.updatetime)
            } else if (item.updatetime != localInfo.updatetime) {
                localInfo.apply {
                    val oldPath = localPath
                    cover = item.cover
                    name = item.name
                    localPath = ""
                    updatetime = item.updatetime
                    FileUtils.deleteAll(oldPath)
                    // Removing the stale record means the next merge takes the "no cached record"
                    // branch until the download is stored again.
                    FilterData.getInstance().removeByUrl(url)
                }
            } else {
                localInfo.updatetime = item.updatetime
                val localPath = localInfo.localPath
                if (!TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath)) {
                    localInfo.cover = item.cover
                    localInfo
                } else {
                    // Record exists but its file is gone, so a clean item is built and the filter
                    // is downloaded again on selection.
                    WebFilterInfo(0, item.url, item.cover, item.name, "", item.updatetime)
                }
            }
            merged.add(resolvedItem)
        }
        return merged
    }

    /** The filter-list server: the setting picture.filter.url where one is given (a local replacement), else the product's. */
    private fun filterListUrl(): String =
        System.getProperty("picture.filter.url", "https://vesystem.effectlib.com/api/v1/file/list")

    private fun selectFilter(position: Int, notify: Boolean) {
        val item = adapter.getItem(position) as? WebFilterInfo ?: return
        // A digits-only cover marks a built-in entry whose cover is a drawable resource id, such
        // as the "none" row; these and already downloaded filters need no download.
        if (TextUtils.isDigitsOnly(item.cover) || !item.localPath.isNullOrEmpty()) {
            changeListener?.applyFilter(item, notify)
            return
        }
        downloadFilter(item, position, notify)
    }

    private fun downloadFilter(filter: WebFilterInfo, position: Int, notify: Boolean) {
        // A second tap on a row that is still downloading only redraws it instead of starting a
        // duplicate download.
        if (downloads[position] != null) {
            adapter.notifyItemChanged(position)
            return
        }
        adapter.updateProgress(position, 0)
        // notify is captured here, so a download started by applySelection later applies without
        // notifying even if the user taps the row again meanwhile.
        val downLoadUtils = DownLoadUtils(context, position.toLong(), filter.url, buildLocalPath(filter))
        downloads.put(position, downLoadUtils)
        downLoadUtils.DownFile(object : IDownFileListener {
            override fun Canceled(mid: Long) {
                downloads.remove(mid.toInt())
                LogUtils.d("取消下载滤镜:$mid")
            }

            // The entry is removed before the detach check so a finished download can be retried
            // later.
            override fun Finished(mid: Long, localPath: String) {
                downloads.remove(mid.toInt())
                if (isDetached) {
                    return
                }
                LogUtils.d("滤镜下载成功的地址：$localPath")
                // A null result leaves the filter unapplied, for example when the row no longer
                // exists.
                val readyItem = adapter.updateLocalPath(mid.toInt(), localPath) ?: return
                // Applies only if the row is still selected, so a slow download never overrides a
                // filter the user picked after it started.
                if (adapter.getSelectedPosition() == mid.toInt()) {
                    changeListener?.applyFilter(readyItem, notify)
                }
            }

            override fun onProgress(mid: Long, progress: Int) {
                if (isDetached) {
                    return
                }
                LogUtils.d("滤镜下载进度 mid:$mid   progress:$progress")
                adapter.updateProgress(mid.toInt(), progress)
            }
        })
    }

    /**
     * Hashing the URL gives each filter one fixed file path, so the same URL always downloads to
     * the same place.
     */
    private fun buildLocalPath(filter: WebFilterInfo): String {
        return PathUtils.getRdSpecialPath() + "/" + MD5.getMD5(filter.url)
    }

    /**
     * Must be set for taps to record choices or apply filters; without it clicks only change the
     * highlight.
     */
    fun setMBackCall(mBackCall: OnPictureFilterChangerListener?) {
        changeListener = mBackCall
    }

    /**
     * Chooses the row for the current media: the remembered position for its edited path, else a
     * row whose name equals the saved filter name, else 0. For example, no remembered row and a
     * saved name matching row 3 selects 3; an unmatched name falls back to "none".
     */
    fun applySelection() {
        val currentMedia = changeListener?.currentMedia
        if (currentMedia == null) {
            adapter.setSelectedPosition(0)
            filterList.scrollToPosition(0)
        } else {
            var target = selectedPositions[currentMedia.getEditedPath()] ?: 0
            if (target == 0 && !currentMedia.picEditInfo?.filterName.isNullOrEmpty()) {
                until@ for (index in 0 until adapter.data.size) {
                    val item = adapter.getItem(index) as? WebFilterInfo
                    if (TextUtils.equals(item?.name, currentMedia.picEditInfo?.filterName)) {
                        target = index
                        break@until
                    }
                }
            }
            adapter.setSelectedPosition(target)
            filterList.scrollToPosition(adapter.getSelectedPosition())
        }
        // Re-applies the restored filter with notify false, possibly starting its download.
        selectFilter(adapter.getSelectedPosition(), false)
    }

}
