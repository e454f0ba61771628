/*
 * Shows product attribute choices as a list of sections, one header and one row of labels per
 * attribute key. setData parses each combination's spData into key/value pairs, collects the
 * distinct values for each key, resets every selection to empty and hands header and value
 * sections to LabelAdapter. When a row is bound, each value is checked with getAvailableValues,
 * which asks hasMatchingAttr whether any combination still fits. A tap writes or clears that key
 * in selectedValues, then reports the map and findMatchedAttr's result through selectBack. setData
 * must run with non-empty data before any row is bound or tapped, since attrList is lateinit.
 */
package com.altavan.mall.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavan.mall.R
import com.altavan.mall.model.GoodsAttr
import com.altavan.mall.model.rep.RepMallGoodsAttr
import com.altavan.mall.util.ext.parseGoodsAttrs

/**
 * 商品属性Label
 *
 */
class GoodsAttrView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Unchecking stores "" rather than removing the key, so the key stays in the map and
     * hasMatchingAttr treats it as unselected.
     */
    private val mAdapter: LabelAdapter by lazy {
        LabelAdapter { goodsAttr, isChecked ->
            // 记录选中的值
            selectedValues[goodsAttr.key] = if (isChecked) goodsAttr.value else ""

            // 回调给上层
            selectBack?.invoke(selectedValues, findMatchedAttr())
        }
    }

    // 属性表
    private lateinit var attrList: List<RepMallGoodsAttr>

    // key列表
    private val keyList: MutableList<String> = ArrayList()

    // 选中的属性，key - value
    private val selectedValues: MutableMap<String, String> = LinkedHashMap()

    // key - 属性值集合
    private val valueSets: MutableMap<String, MutableSet<String>> = LinkedHashMap()

    // 点击返回
    var selectBack: ((Map<String, String>, RepMallGoodsAttr?) -> Unit)? = null


    /**
     * 判断 attrList 中是否有某一属性组合与组合中所有已选 key 的值都相同
     */
    private fun hasMatchingAttr(selected: Map<String, String>): Boolean {
        // Returns true as soon as one entry has a pair equal to every non-empty value in the
        // given map.
        attrList.forEach { attr ->
            val pairs = attr.attrList ?: return@forEach
            // Example: selected {color=red, size=""} fits the pairs [color=red, size=L], because
            // the empty size is skipped and color=red is found.
            if (selected.all { (key, value) -> value.isEmpty() || pairs.any { it.key == key && it.value == value } }) {
                return true
            }
        }
        return false
    }

    /**
     * 根据 selectedValues 找出完全匹配的 RepMallGoodsAttr
     */
    fun findMatchedAttr(): RepMallGoodsAttr? {
        // Example: {color=red, size=L} matches [color=red, size=L] but not [color=red, size=M].
        // While size is still "", no combination with a size pair matches, so the result is null.
        // A combination whose attrList is null or empty matches at once.
        return attrList.firstOrNull { attr ->
            (attr.attrList ?: emptyList()).all { it.value == selectedValues[it.key] }
        }
    }

    /**
     * 获取可选的属性值
     */
    fun getAvailableValues(targetKey: String): List<String> {
        val valid = mutableListOf<String>()
        // Each candidate replaces the key's own current choice. This keeps the other values of an
        // already chosen key selectable. Example: with color=red chosen, blue stays available if
        // some combination holds blue with the other selected values.
        for (value in valueSets[targetKey] ?: emptySet()) {
            val mergedMap = selectedValues.toMutableMap().apply { this[targetKey] = value }
            if (hasMatchingAttr(mergedMap)) {
                valid.add(value)
            }
        }
        return valid
    }

    fun setData(mutableList: List<RepMallGoodsAttr>?) {
        // Null or empty input only hides the view and leaves earlier state as it was.
        if (mutableList.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        attrList = mutableList
        visibility = View.VISIBLE
        // 属性组
        val attrGroups = mutableMapOf<String, ItemData>()
        attrList.forEach { attr ->
            attr.attrList = attr.spData.parseGoodsAttrs()
            attr.attrList?.forEach { goodsAttr ->
                // 创建或获取ItemData对象，并获取其itemList
                attrGroups.getOrPut(goodsAttr.key) { ItemData(goodsAttr.key, LinkedHashSet()) }
                    .itemList
                    .add(goodsAttr.value)
            }
        }
        // 创建一个可变列表，用于存储Section对象
        val sectionList: MutableList<Data> = ArrayList()
        // 遍历attrGroups中的每个键值对
        attrGroups.forEach { (key, value) ->
            keyList.add(key)
            // Every key starts unselected, so all values that occur in some combination show as
            // available.
            selectedValues[key] = ""
            valueSets[key] = value.itemList
            // 将头部部分中的Section对象添加到sectionList中
            sectionList.add(
                Data(
                    true,
                    key
                )
            )

            // 将值部分中的Section对象添加到sectionList中
            sectionList.add(Data(value.itemList, key))
        }
        // 使用sectionList更新adapter
        mAdapter.setNewData(sectionList)
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = mAdapter
    }

    /**
     * Holds one key and its distinct values while setData groups them.
     */
    data class ItemData(val header: String, val itemList: MutableSet<String>)

    // 数据类，用于表示项目列表中的单个项目
    inner class Data : SectionEntity<Set<String>> {

        /**
         * Header section: the key alone, bound by convertHead.
         */
        constructor(
            isHeader: Boolean,
            header: String
        ) : super(isHeader, header)

        /**
         * Content section: the value set plus its key, so convert can find which values are
         * available for that key.
         */
        constructor(labelList: Set<String>, header: String) : super(labelList) {
            this.header = header
        }
    }

    /**
     * Inner class, so convert can call getAvailableValues on the enclosing view.
     */
    inner class LabelAdapter(val selectClick: ((GoodsAttr, Boolean) -> Unit)) :
        BaseSectionQuickAdapter<Data, BaseViewHolder>(R.layout.item_goods_attrs_content,R.layout.item_goods_attrs_header,null) {

        override fun convert(helper: BaseViewHolder, item: Data) {
            helper.getView<AnoLabelView>(R.id.goods_attr).let { labelView ->
                labelView.setOnCheckedChangeListener { parent, label, position, isChecked ->
                    // 记录当前选中的值
                    selectClick.invoke(
                        GoodsAttr(item.header, label.toString()),
                        isChecked
                    )
                }
                // The set is turned into a list so that the indexes given to markUnavailable match
                // the label order passed to setData.
                val list = item.t.toList()
                // Availability is computed from the selections current at bind time.
                val availableList = getAvailableValues(item.header)
                list.forEachIndexed { index, content ->
                    if (!availableList.contains(content)) {
                        labelView.markUnavailable(index)
                    }
                }

                labelView.setData(list)
            }
        }

        override fun convertHead(helper: BaseViewHolder, item: Data) {
            // Header rows show only the key text.
            helper.setText(R.id.attr_header,item.header)
        }


    }
}
