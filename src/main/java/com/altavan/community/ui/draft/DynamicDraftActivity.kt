/*
 * Shows the draft list screen by placing a lazily created DynamicDraftFragment into the layout's
 * fragment container in initView. Activity results and back presses are routed through that
 * fragment, so it decides whether back closes the screen.
 */
package com.altavan.community.ui.draft

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.FragmentUtils
import com.altavan.commlib.base.BaseActivity
import com.altavan.community.R

class DynamicDraftActivity :BaseActivity(){
    val fragment:DynamicDraftFragment by lazy {
        createFragment()
    }
    override fun initView() {
        FragmentUtils.replace(supportFragmentManager,fragment,R.id.layout_fragment)
    }

    override fun setListeners() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_denamic_draft
    }

    companion object {
        private fun createFragment(): DynamicDraftFragment {
            val fragment = DynamicDraftFragment()
            return fragment
        }
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DynamicDraftActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment opens edit drafts with its own editRequestCode, so results are passed on to
        // it here.
        fragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // While the fragment is in select mode, canExit leaves that mode and returns false, so
        // this press is used up and the next one closes the screen.
        if (fragment.canExit()) {
            super.onBackPressed()
        }
    }
}
