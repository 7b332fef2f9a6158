/*
 * Shows the splash layout and, two seconds after each resume, opens either the IM screen or the
 * home screen and then finishes itself. onCreate stores the intent's "from" extra, which defaults
 * to -1. The delayed task in onResume routes on that value, and only a value of 1 opens IM.
 */
package com.mimelor.lolly.home.activity

import android.os.Bundle
import com.mimelor.lolly.BaseEventActivity
import com.mimelor.lolly.R
import com.mimelor.lolly.util.StartActivityUtil
import com.mimelor.lolly.util.Utils

class SplashActivity : BaseEventActivity() {

    companion object {
        const val TAG = "SplashActivity"
        const val EXTRA_KEY_FROM = "from"
    }

    var from: Short = -1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            //获取来源
            from = intent.getShortExtra(EXTRA_KEY_FROM, -1)
        }

        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed({
                if (from.toInt() == 1) {//启动IM
                    startActivity(Utils.getNotifyIMIntent(this@SplashActivity))
                } else {
                    //启动主页
                    StartActivityUtil.startHomeActivity(this@SplashActivity)
                }
                finish()
            }, 2000)
    }
}
