/*
 * Shows coin detail records for one type as three child list fragments switched by three tab
 * buttons. loadData adds all three children to the content container with index 0 visible. Each
 * tab click shows the matching child, hides the rest and refreshes the tab highlighting. The
 * selectedType field ties together the click handlers, the child index and the tab highlighting,
 * and updateTabState needs the views assigned in setupViews.
 */
package com.altavan.mall.ui.fragment

import com.altavan.mall.databinding.FragmentCoinTypeDetailBinding
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.FragmentUtils
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.mall.R
import com.altavan.mall.viewmodel.CoinDetailViewModel
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CoinDetailTypeFragment : Hilt_CoinDetailTypeFragment<FragmentCoinTypeDetailBinding, CoinDetailViewModel>(R.layout.fragment_coin_type_detail) {

    companion object {

        /**
         * Stores the type as the "type" argument, which the type delegate reads back; a fragment
         * created without it falls back to 0.
         */
        fun newInstance(type: Int): CoinDetailTypeFragment {
            val fragment = CoinDetailTypeFragment()
            val bundler = Bundler()
            bundler.putExtra("type" to type)
            fragment.arguments = bundler.intent.extras
            return fragment
        }
    }

    private val type by bundle("type", 0)

    // One list fragment per tab: all (0), incoming (1), outgoing (2)
    private val childFragments by lazy { listOf(
        CoinDetailListFragment.newInstance(type, 0),
        CoinDetailListFragment.newInstance(type, 1),
        CoinDetailListFragment.newInstance(type, 2)
    ) }
    private lateinit var inTypeView: AlphaTextView
    private lateinit var allTypeView: AlphaTextView
    private lateinit var outTypeView: AlphaTextView

    override val viewModel: CoinDetailViewModel by viewModels()
    override val name: String
        get() = ""

    private var selectedType = 0

    override fun setupViews() {
        inTypeView = requireView().findViewById(R.id.type_in)
        allTypeView = requireView().findViewById(R.id.type_all)
        outTypeView = requireView().findViewById(R.id.type_out)

        allTypeView.setOnClickListener {
            // Clicking the current tab returns early, so showHide and the refresh run only on a
            // real change; the index passed to showHide must match the child's position in
            // childFragments.
            if (selectedType == 0) return@setOnClickListener
            selectedType = 0
            FragmentUtils.showHide(0, childFragments)
            updateTabState()
        }
        inTypeView.setOnClickListener {
            if (selectedType == 1) return@setOnClickListener
            selectedType = 1
            FragmentUtils.showHide(1, childFragments)
            updateTabState()
        }
        outTypeView.setOnClickListener {
            if (selectedType == 2) return@setOnClickListener
            selectedType = 2
            FragmentUtils.showHide(2, childFragments)
            updateTabState()
        }
    }

    override fun setupBinding() {
    }

    override fun observeData() {
    }

    override fun loadData() {
        // Adds every child at once and shows index 0, matching the initial selectedType of 0;
        // changing either one alone would leave the visible list out of step with the highlighted
        // tab.
        FragmentUtils.add(childFragmentManager, childFragments, R.id.content_layout, 0)
        updateTabState()
    }

    /**
     * Activates exactly one tab; for example, selectedType 2 activates only outTypeView.
     */
    fun updateTabState() {
        allTypeView.isActivated = selectedType == 0
        inTypeView.isActivated = selectedType == 1
        outTypeView.isActivated = selectedType == 2
    }

}
