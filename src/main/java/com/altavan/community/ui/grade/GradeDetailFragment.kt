/*
 * Shows one level's page: whether the user's integrals reach that level, the integrals it needs,
 * and a button that opens the upgrade guide in a web page. newInstance packs the level and the
 * integrals into the arguments bundle. setListeners unpacks them under the same keys and draws the
 * page from them. It uses the views that initView looks up, so it must run after initView.
 */
package com.altavan.community.ui.grade

import android.os.Bundle
import android.view.View
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.community.R
import com.altavan.community.base.Constant
import com.altavan.community.bean.rep.RepGradeList
import com.altavan.community.ui.WebActivity

class GradeDetailFragment : BaseFragment() {

    private lateinit var grade: RepGradeList
    private var integrals: Int = 0
    private lateinit var gradeExpView: AlphaTextView
    private lateinit var strategyButton: AlphaTextView

    companion object {
        /**
         * These keys must match the ones read in setListeners.
         */
        fun newInstance(grade: RepGradeList, integrals: Int): GradeDetailFragment {
            val fragment = GradeDetailFragment()
            val args = Bundle()
            args.putParcelable("data_key", grade)
            args.putInt("integrals_key", integrals)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        gradeExpView = requireView().findViewById(R.id.grade_exp)
        strategyButton  = requireView().findViewById(R.id.btn_strategy)
        strategyButton.setOnClickListener { onStrategyClick(it) }
    }

    override fun getLayoutId(): Int = R.layout.fragment_grade_detail

    override val name: String get() = ""

    override fun setListeners() {
        integrals = arguments?.getInt("integrals_key", 0) ?: 0
        // If the arguments are missing, the fragment falls back to zero integrals and a
        // RepGradeList(0, 0).
        grade = (arguments?.getParcelable("data_key") as RepGradeList?) ?: RepGradeList(0, 0)
        // The check is greater or equal. With 100 integrals and a level needing 100, the level is
        // reached and the strategy button is hidden.
        val isActivated = integrals >= grade.mustIntegrals
        gradeExpView.isActivated = isActivated
        if (isActivated) {
            // The level's required integrals fill the placeholder of either the reached text or
            // the not-reached text.
            gradeExpView.text = getString(R.string.surprised_s_28).format(grade.mustIntegrals)
        } else {
            gradeExpView.text = getString(R.string.surprised_s_29).format(grade.mustIntegrals)
        }
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between reached and unreached pages.
        strategyButton.visibility = if (isActivated) View.INVISIBLE else View.VISIBLE
    }

    private fun onStrategyClick(view: View) {
        WebActivity.start(requireContext(), getString(R.string.surprised_s_26), Constant.upgradeUrl)
    }

}
