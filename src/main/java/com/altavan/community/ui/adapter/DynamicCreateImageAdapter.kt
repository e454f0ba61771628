/*
 * Runs the media grid of a post being composed: bound items (types 1 and 2 from LocalMediaEx) plus
 * a trailing type-0 slot that has no data entry. Only type-1 items can be dragged. A long click
 * starts the drag by hand through itemTouchHelper, using the ViewHolder that convert stored in the
 * view's tag. MyItemTouchHelper reorders data in place during a drag and shares the isDragReady
 * and isDragging flags with the adapter to run the lift and restore animation. It rebinds every
 * row when the drag ends.
 */
package com.altavan.community.ui.adapter

import android.graphics.Canvas
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.LocalMediaEx
import com.altavan.community.utils.setImage
import com.altavan.picture.entity.LocalMedia
import java.util.Collections

class DynamicCreateImageAdapter : BaseMultiItemQuickAdapter<LocalMediaEx, BaseViewHolder>(null) {
    init {
        addItemType(0, R.layout.item_dynamic_create_add)
        addItemType(1, R.layout.item_dynamic_create_image)
        addItemType(2, R.layout.item_dynamic_create_video)
        // Only type-1 rows start a drag, and only those get the tag, because convert returns
        // before setting it for type 0.
        setOnItemLongClickListener { _, view, position ->
            if (getItem(position)?.itemType == 1) {
                itemTouchHelper.startDrag(view.getTag(com.altavan.commlib.R.id.viewHolder) as ViewHolder)
                true
            } else false
        }
    }

    override fun convert(helper: BaseViewHolder, item: LocalMediaEx?) {
        // The type-0 slot has no data item, so it keeps its layout unchanged and gets no delete
        // listener or tag.
        if (helper.itemViewType == 0) return
        if (item == null) return
        helper.setImage(
            R.id.item_image,
            item.getMediaCover()
        )
        helper.addOnClickListener(R.id.btn_del)
        // The long-click listener reads this tag to hand the matching ViewHolder to
        // ItemTouchHelper.startDrag.
        helper.itemView.setTag(com.altavan.commlib.R.id.viewHolder, helper)
    }


    /**
     * Maps each LocalMediaEx to its localMedia in the current order, so a drag is reflected here.
     * The !! throws if any entry has none.
     */
    val localMediaList: MutableList<LocalMedia> get() = data.map { it.localMedia!! }.toMutableList()

    fun isAddPosition(position: Int): Boolean {
        // The type-0 slot sits one past the last item. With 3 items, positions 0 to 2 are media
        // and 3 is the slot.
        return position == data.size
    }

    override fun getItemCount(): Int {
        // If the first item is type 2, exactly one row is shown: that item, with no slot.
        if (data.firstOrNull()?.itemType == 2) return 1
        // Below 9 items a slot row is added (8 items give 9 rows). At 9 items the count equals
        // data.size, so no slot appears.
        return if (data.size < 9) data.size.plus(1) else data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Checked before the superclass, which would read data[position] and go out of range at
        // the slot index.
        if (isAddPosition(position)) return 0
        return super.getItemViewType(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Created with the adapter and attached in onAttachedToRecyclerView. The long-click listener
     * calls startDrag on it.
     */
    var itemTouchHelper = MyItemTouchHelper()

    /**
     * True until the first onChildDraw of a drag applies the lift effect. clearView sets it back.
     */
    private var isDragReady = true
    /**
     * Set when the lift starts and cleared in getAnimationDuration. While false, onChildDraw
     * restores alpha and scale.
     */
    private var isDragging = false


    inner class MyItemTouchHelper : ItemTouchHelper(object : Callback() {

        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
            return if (recyclerView.layoutManager is GridLayoutManager) {
                makeMovementFlags(
                    UP or DOWN or LEFT or RIGHT, 0
                )
            } else {
                makeMovementFlags(
                    UP or DOWN,
                    0
                )
            }
        }

        override fun isLongPressDragEnabled(): Boolean {
            // Drags start only from the adapter's long-click listener, which lets type 0 and type
            // 2 be excluded.
            return false
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: ViewHolder,
            target: ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // Refuses drops onto the type-0 slot or a type-2 item, so the slot stays last.
            if (target.itemViewType != 1) return false
            // Adjacent swaps shift the items between the two positions. From 0 to 2, swaps (0,1)
            // then (1,2) move A,B,C to B,C,A.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(data, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(data, i, i - 1)
                }
            }
            // Only the move is announced here. Rows are rebound in clearView.
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            // Runs once per drag: the view is dimmed and scaled up by 0.1 on each axis, then the
            // flags switch.
            if (isDragReady) {
                // 被拖动的时候放大item
                //1.透明度变化
                viewHolder.itemView.alpha = 0.7f
                //2.缩放
                viewHolder.itemView.animate()
                    .scaleXBy(0.1f)
                    .scaleYBy(0.1f)
                    .setDuration(100)
                isDragReady = false
                isDragging = true
            }

            // After getAnimationDuration clears isDragging, every later draw eases the view back
            // to full opacity and scale 1.
            if (!isDragging) {
                // 复原
                viewHolder.itemView.alpha = 1f
                viewHolder.itemView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            isDragReady = true
            // Rebinds every row after the drop, so images and tags match the reordered data.
            notifyDataSetChanged()
        }

        override fun getAnimationDuration(
            recyclerView: RecyclerView,
            animationType: Int,
            animateDx: Float,
            animateDy: Float
        ): Long {
            // Clearing the flag here lets later onChildDraw calls restore the view.
            isDragging = false
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
        }
    })


}
