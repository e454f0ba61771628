/*
 * Holds the label picker state: system labels loaded from the API inside uiState, the user's own
 * labels, and the selected labels, each as a LiveData list. Adding and removing match labels by
 * text and reassign each LiveData value to the same mutated list so observers are notified. Typed
 * text becomes a new user label only when no system or user label already has that text.
 */
package com.altavan.community.ui.dynamics.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.altavan.community.bean.Label
import com.altavan.community.bean.SystemLabel
import com.altavan.community.bean.UserLabel
import com.altavan.community.datasource.CommunityApi
import com.altavan.community.utils.flatMapResponse
import com.altavan.community.utils.ioToMain
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class DynamicLabelViewModel @Inject constructor(private val api: CommunityApi) : RxViewModel() {
    val uiState = MutableLiveData<UpdateUiState<MutableList<SystemLabel>>>() // 系统预设标签列表（来自接口）
    val userLabels = MutableLiveData<MutableList<UserLabel>>(ArrayList()) // 用户自定义标签列表
    val selectedLabels = MutableLiveData<MutableList<Label>>(ArrayList()) // 用户已选标签
    val maxLabelCount = 5 // 最大可选标签数量
    private var loading: Boolean = false // 防止重复请求系统标签

    /**
     * 添加标签（可为系统标签或用户自定义标签）。
     */
    fun addLabel(label: Label) {
        // 把标签加入已选列表
        val newSelectedLabels = selectedLabels.value
        newSelectedLabels?.add(label)
        // Reassigning the same list instance is what makes observers redraw after the in-place
        // add.
        selectedLabels.value = newSelectedLabels
        // 同时将该标签加入用户自定义列表
        val newUserLabels = userLabels.value
        // Every added label, system or user, also gets a UserLabel with the same text appended to
        // userLabels.
        newUserLabels?.add(UserLabel(label.text))
        userLabels.value = newUserLabels
    }

    /**
     * 尝试添加用户输入的标签文本：若既不在系统标签也不在用户标签中则创建自定义标签并添加。
     * 返回 true 表示添加成功，false 表示已存在（未添加）。
     */
    fun tryAddUserLabel(text: String): Boolean {
        // 从系统标签 state 中取出文本集合
        val uiStateValue = uiState.value
        // If system labels have not loaded or the request failed, data is null and only user
        // labels are checked; e.g. with user labels ["a"], "a" returns false and "b" is added to
        // both lists.
        var systemTexts = uiStateValue?.data?.map { it.text }?.toMutableList()
        // 从用户自定义标签中取出文本集合
        var userTexts = userLabels.value?.map { it.text }?.toMutableList()

        // 如果在任意一侧存在相同文本则视为重复（不创建）
        if (systemTexts != null && systemTexts.contains(text)) return false
        if (userTexts != null && userTexts.contains(text)) return false

        // 否则创建并添加用户标签
        val newLabel = UserLabel(text)
        addLabel(newLabel)
        return true
    }

    /**
     * 判断已选列表中是否包含某标签
     */
    fun containsLabel(label: Label): Boolean {
        // Matches by text only, so a system label and a user label with the same text count as the
        // same label.
        selectedLabels.value?.let { list ->
            return list.any { it.text == label.text }
        }
        return false
    }

    /**
     * 加载系统预设标签（异步请求）。完成后更新 uiState。
     * 使用简单的 loading 锁避免重复并发请求。
     */
    fun loadSystemLabels() {
        if (loading) return
        loading = true
        // doFinally clears the loading flag on completion, error or disposal, so a later call can
        // retry.
        val disposable = api
            .listSystemLabels()
            .ioToMain()
            .doFinally { loading = false }
            .flatMapResponse()
            .subscribe({
                uiState.value =
                    UpdateUiState(
                        data = it.toMutableList()
                    )
            }, {
                uiState.value =
                    UpdateUiState(
                        isSuccess = false,
                        data = null,
                        errorMsg = it.localizedMessage
                    )
            })
        // Registered in RxViewModel so the request is disposed when the ViewModel is cleared.
        addDisposable(disposable)
        // 触发一次用户标签的 LiveData 更新
        userLabels.value = userLabels.value
    }

    /**
     * 从已选和用户列表中移除指定标签
     */
    fun removeLabelFromLists(label: Label) {
        // 从已选列表移除（按文本比较）
        val newSelectedLabels = selectedLabels.value
        // Every entry with matching text is removed, duplicates included; TextUtils.equals also
        // compares null texts.
        newSelectedLabels?.let { list -> list.removeAll(list.filter { TextUtils.equals(it.text, label.text) }) }
        selectedLabels.value = newSelectedLabels
        // 从用户自定义列表移除
        val newUserLabels = userLabels.value
        newUserLabels?.let { list -> list.removeAll(list.filter { TextUtils.equals(it.text, label.text) }) }
        userLabels.value = newUserLabels
    }

    /**
     * 移除指定标签
     */
    fun removeLabel(label: Label) {
        removeLabelFromLists(label)
    }
}
