/*
 * Shows the general settings screen: a cache-clearing entry with the current cache size, and the
 * current auto-play video mode, which opens AutoPlayVideoSettingActivity to change it. Both labels
 * are refreshed in onStart, so they are up to date again after returning from the mode screen.
 * Clearing the cache asks for confirmation first and re-reads the size afterwards.
 */
package com.altavan.sportdv.ui.profile

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.sportdv.R
import com.altavan.sportdv.utils.DataCleanManager

class CommonSettingActivity : BaseActivity() {

    private lateinit var tv_title:TextView

    private lateinit var iv_left_button:ImageView
    private lateinit var tv_clear_cache: AlphaTextView
    private lateinit var tv_auto_play_video_setting: AlphaTextView
    private lateinit var tv_auto_play_video_setting_conten: TextView
    private lateinit var tv_clear_cache_size: TextView

    override fun initView() {
        tv_clear_cache = findViewById(R.id.tv_clear_cache)
        tv_auto_play_video_setting = findViewById(R.id.tv_auto_play_video_setting)
        iv_left_button=findViewById(R.id.iv_left_button)
        tv_title=findViewById(R.id.tv_title)
        tv_auto_play_video_setting_conten = findViewById(R.id.tv_auto_play_video_setting_conten)
        tv_clear_cache_size=findViewById(R.id.tv_clear_cache_size)

        tv_clear_cache.setOnClickListener {
            // DataCleanManager runs only after OK is pressed; cancel leaves the cache untouched.
            this.showTips(getString(R.string.main_s_211), R.string.cancel, R.string.ok, View.OnClickListener {
                DataCleanManager.clearAllCache(this@CommonSettingActivity)
                showToast(getString(R.string.clear_complete))
                refreshCacheSize()
            })
        }
        tv_auto_play_video_setting.setOnClickListener {
            AutoPlayVideoSettingActivity.start(this)
        }
        iv_left_button.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_common_setting
    }

    override fun onStart() {
        super.onStart()
        refreshCacheSize()
        // The key and the default of 2 must match AutoPlayVideoSettingActivity, or this label
        // could show a different mode from the one checked there.
        val autoPlayVideoType = AppConfigKeeper.getInt("auto_play_video_type",
            2)
        tv_auto_play_video_setting_conten.setText(getAutoPlayTitleRes(autoPlayVideoType))
    }

    private fun refreshCacheSize(){
        // If reading the size throws, the exception is only printed and the label keeps its
        // previous text.
        try {
            tv_clear_cache_size.text = DataCleanManager.getTotalCacheSize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initData() {
        tv_title.setText(R.string.main_s_204)
    }

    /**
     * Uses the same type-to-title mapping as AutoPlayVideoSettingActivity.getAutoPlayTitleRes, and
     * unknown types show the type 2 title, so both copies must be changed together.
     */
    private fun getAutoPlayTitleRes(type:Int):Int{
        when(type){
            0 ->{
                return  R.string.main_s_210
            }
            1 ->{
                return  R.string.main_s_209
            }
            2->{
                return  R.string.main_s_208
            }
        }
        return  R.string.main_s_208
    }



    companion object{

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CommonSettingActivity::class.java))
        }
    }
}
