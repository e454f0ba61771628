/*
 * Lets the user pick one of three auto-play video modes, types 0, 1 and 2, stored under the key
 * auto_play_video_type with 2 as the default. initData writes to tv_title, which initView assigns,
 * so initView has to be called first. initData builds one row per type and marks the stored one as
 * checked. A tap saves the tapped type and re-marks every row so that exactly one stays checked.
 */
package com.altavan.sportdv.ui.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.AutoPlayVideoParams

@SuppressLint("NotifyDataSetChanged")
class AutoPlayVideoSettingActivity:BaseActivity() {

    /**
     * Created lazily on first access, which happens in initView when it is attached to the
     * RecyclerView.
     */
    private val adapter: AutoPlayVideoAdapter by lazy {
        AutoPlayVideoAdapter(this, R.layout.item_auto_play_video_parmas).apply {
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position)
                // Only a row that actually exists at the tapped position is acted on.
                if (item != null) {
                    AppConfigKeeper
                        .putInt("auto_play_video_type", item.type)
                    // Every row's flag is rewritten, not just two; for example, tapping type 1
                    // when 2 was checked leaves 0 and 2 false and 1 true.
                    for (params in data) {
                        params.check = params.type == item.type
                    }
                    // A full refresh is used because several rows can change at once; the
                    // class-level SuppressLint silences the lint warning for this call.
                    notifyDataSetChanged()
                }
            }
        }
    }


    private lateinit var recyclerView:RecyclerView
    private lateinit var iv_left_button:ImageView
    private lateinit var tv_title : TextView

    override fun getLayoutId(): Int {
       return R.layout.activity_auto_play_video_setting
    }

    override fun initData() {
        // Uses the same key and default of 2 as CommonSettingActivity, so both screens agree on
        // the current mode.
        val autoPlayVideoType = AppConfigKeeper.getInt("auto_play_video_type", 2)
        val data = arrayListOf(
            createParams(0, autoPlayVideoType),
            createParams(1, autoPlayVideoType),
            createParams(2, autoPlayVideoType)
        )
        adapter.setNewData(data)
        tv_title.setText(R.string.main_s_206)
    }

    fun createParams(type:Int,autoPlayVideoType:Int):AutoPlayVideoParams{
        // check is true only for the row whose type equals the stored value; for example, a stored
        // 1 checks only the row built with type 1.
        return AutoPlayVideoParams(type = type, check = type == autoPlayVideoType)
    }

    /**
     * Types outside 0 to 2 fall back to the same title as type 2, which matches the default mode.
     */
    fun getAutoPlayTitleRes(type:Int):Int{
        when(type){
            0 ->{
                return  R.string.main_s_210
            }
            1 ->{
                return  R.string.main_s_209
            }
            2 ->{
                return  R.string.main_s_208
            }
        }
        return  R.string.main_s_208
    }

    override fun initView() {
        recyclerView = findViewById(R.id.recyclerView)
        iv_left_button=findViewById(R.id.iv_left_button)
        tv_title=findViewById(R.id.tv_title)
        recyclerView.adapter = adapter
        iv_left_button.setOnClickListener{
            finish()
        }
    }



    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AutoPlayVideoSettingActivity::class.java))
        }
    }

}
