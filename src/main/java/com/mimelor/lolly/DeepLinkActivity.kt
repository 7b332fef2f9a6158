package com.mimelor.lolly

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.mimelor.lolly.util.StartActivityUtil

import java.net.URLDecoder

class DeepLinkActivity : AppCompatActivity() {
    private lateinit var mIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIntent = intent
        val url = mIntent.dataString
        // A null dataString makes URLDecoder.decode throw here; links that do not start with
        // "lolly" leave this activity open.
        if (URLDecoder.decode(url, "UTF-8").startsWith("lolly")) {
            StartActivityUtil.startHomeActivity(this)
            finish()
        }
    }
}
