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
        // A null or malformed dataString counts as no match; links that do not start with
        // "lolly" leave this activity open.
        val decoded = try {
            if (url == null) "" else URLDecoder.decode(url, "UTF-8")
        } catch (e: IllegalArgumentException) {
            ""
        }
        if (decoded.startsWith("lolly")) {
            StartActivityUtil.startHomeActivity(this)
            finish()
        }
    }
}
