/*
 * Shows a bottom-anchored comment box that opens the soft keyboard on start and hands the typed
 * text to a caller-supplied callback. The dialog's own keyboard listener closes it once the
 * reported keyboard height drops to zero. It also keeps the input floating above the keyboard
 * while the keyboard is open. Dismissal clears the target user and the typed text. Call
 * setTargetUser and setListener before showing it, because the hint is built only when the view is
 * created.
 */
package com.altavan.community.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.KeyboardUtils
import com.drake.softinput.setWindowSoftInput
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseDialogFragment
import com.altavan.community.R

class CommentInputDialog : BaseDialogFragment() {

    /**
     * Replaces any earlier callback; only the latest one gets the comment.
     */
    fun setListener(listner: (comment: String) -> Unit) {
        this.listener = listner
    }

    private var listener: ((comment: String) -> Unit)? = null
    private var targetUser: String? = null

    override fun getDialogSize(): IntArray =
        intArrayOf(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Does nothing when no target user is set, so the layout's default hint stays in place.
     */
    fun updateHint() {
        targetUser?.let {
            // Builds the hint as string s_102, a space, then the user, e.g. "<s_102> user42".
            commentInput.hint = requireContext().getString(R.string.s_102) + " " + it
        }
    }

    fun setTargetUser(tagetUser: String) {
        targetUser = tagetUser
    }

    /**
     * Set in onViewCreated; any use before then throws.
     */
    lateinit var commentInput: EditText
    lateinit var sendButton: ImageView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The overridden dismiss hides the keyboard first, so every dismiss path closes it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object: Dialog(requireActivity(), theme) {
            override fun dismiss() {
                KeyboardUtils.hideSoftInput(commentInput)
                super.dismiss()
            }
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_comment_input, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener registered on the activity window in onViewCreated.
        activity?.let { KeyboardUtils.unregisterSoftInputChangedListener(it.window) }
    }

    /**
     * After this, the target user must be set again before the next show or the hint stays
     * generic.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        targetUser = null
        commentInput.setText("")
    }

    override fun onStart() {
        super.onStart()
        // Waits 200 ms after start before asking for the keyboard on the input.
        commentInput.postDelayed({
            KeyboardUtils.showSoftInput(commentInput)
        }, 200)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendButton = view.findViewById(R.id.iv_send_comment)
        commentInput = view.findViewById(R.id.et_comment_input)
        // Keeps the input above the keyboard; closes the dialog once the keyboard is hidden
        KeyboardUtils.registerSoftInputChangedListener(requireActivity()) { softInputHeight: Int ->
            LogUtil.logVerbose("输入框高度：$softInputHeight")
            // Zero or negative height means the keyboard is gone, so the dialog closes with it.
            if (softInputHeight <= 0){
                dismiss()
            } else {
                dialog?.window?.also { it.setWindowSoftInput(float = commentInput, margin = softInputHeight) }
            }
        }
        updateHint()
        // Hiding the keyboard makes the listener above see height zero and dismiss the dialog. The
        // callback gets the raw text, which can be empty.
        sendButton.setOnClickListener {
            KeyboardUtils.hideSoftInput(commentInput)
            listener?.invoke(commentInput.text.toString())
        }
    }

    /**
     * Built on first access; it dismisses with state loss allowed when the height is exactly zero.
     */
    val softInputListener by lazy {
        KeyboardUtils.OnSoftInputChangedListener { height ->
            if (height == 0) {
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        /**
         * Attaches an empty argument bundle; all setup goes through the setters.
         */
        fun newInstance(): CommentInputDialog {
            val args = Bundle()
            val fragment = CommentInputDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
