/*
 * Handles an incoming link by reading the workid query parameter from the intent's data URI and
 * opening that work's details, or starting a module when the parameter is absent; it finishes
 * either way.
 */
package com.altavan.community.ui.dynamics

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.altavan.commlib.IStartModuleActivityManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 *   跳转到作品的详情页
 */
@AndroidEntryPoint
class DynamicSchemesActivity : Hilt_DynamicSchemesActivity() {
    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dataUri = intent?.data
        val workId = dataUri?.getQueryParameter("workid")
        // A missing URI, a missing parameter and an empty value all land here, so the !! below
        // only ever sees a non-empty id.
        if (TextUtils.isEmpty(workId)) {
            startModuleActivityManager.startModule(this, 0)
            finish()
        } else {
            DynamicDetailsActivity.startWithId("分享作品", this, workId!!)
            finish()
        }
    }
}
