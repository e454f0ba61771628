/*
 * Stores post drafts through UserConfigKeeper in two parts: an ordered list of draft ids under
 * "dynamic_draft_list", and each draft saved as a parcelable under its own id. Both getDrafts and
 * deleteDraft read that list, and saveDraft adds to it.
 */
package com.altavan.community.utils

import com.blankj.utilcode.util.LogUtils
import com.ctetin.expandabletextviewlibrary.model.UUIDUtils
import com.altavan.commlib.keeper.UserConfigKeeper
import com.altavan.commlib.utils.AccountUtil
import com.altavan.community.bean.DynamicDraft

object DynamicDraftUtil {
    fun getDrafts(): ArrayList<DynamicDraft> {
        // Ids whose stored draft can no longer be read are skipped.
        val draftsId = UserConfigKeeper.instance.getSerializable("dynamic_draft_list") as ArrayList<String>? ?: arrayListOf()
        val result = arrayListOf<DynamicDraft>()
        draftsId.forEach { id ->
            UserConfigKeeper.instance.getParcelable(id, DynamicDraft::class.java)?.let {
                result.add(it)
            }
        }
        return result
    }

    /**
     * A null id does nothing; otherwise the id is removed from the list and its stored draft is
     * deleted.
     */
    fun deleteDraft(dynamicId: String?) {
        dynamicId ?: return
        val config = UserConfigKeeper.instance
        val draftList = config.getSerializable("dynamic_draft_list") as ArrayList<String>? ?: arrayListOf()
        draftList.remove(dynamicId)
        config.putSerializable("dynamic_draft_list", draftList)
        config.remove(dynamicId)
    }

    fun saveDraft(draft: DynamicDraft): String {
        LogUtils.d("保存到草稿")
        val isNew = draft.id.isNullOrEmpty()
        // A new draft gets an id made of the "dynamic_draft_" prefix and a UUID; an existing id is
        // kept, so saving again overwrites the same entry.
        draft.id = if (isNew) String.format("dynamic_draft_%s", UUIDUtils.getUuid()) else draft.id
        draft.loginId = AccountUtil.userId
        // If several items have editInfo, the last one sets draftId and cover; every item's
        // editInfo is cleared before storing.
        draft.list.forEach {
            it.editInfo?.let { shortVideoInfo ->
                draft.draftId = shortVideoInfo.id
                draft.cover = shortVideoInfo.cover
            }
            it.editInfo = null
        }
        val config = UserConfigKeeper.instance
        config.putParcelable(draft.id!!, draft)
        // Only new ids are appended, so saving a draft again adds no duplicate to the list.
        if (isNew) {
            val draftList = config.getSerializable("dynamic_draft_list") as ArrayList<String>? ?: arrayListOf()
            draftList.add(draft.id!!)
            config.putSerializable("dynamic_draft_list", draftList)
        }
        return draft.id!!
    }
}
