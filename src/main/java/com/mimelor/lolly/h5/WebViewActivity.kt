/*
 * Screen that shows one web page. It reads the page URL and title from the starting intent and
 * hands them to WebViewPresenter, which builds the view and loads the page.
 */
package com.mimelor.lolly.h5

import android.os.Bundle

import com.mimelor.lolly.BaseEventActivity
import com.mimelor.lolly.R
import com.mimelor.lolly.event.EventHandler

class WebViewActivity : BaseEventActivity() {
    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }

    var url = ""
    var title = ""

    private lateinit var wvPresenter: WebViewPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Missing extras keep the empty-string defaults.
        intent?.let {
            if (it.getStringExtra(EXTRA_TITLE) != null) {
                title = intent.getStringExtra(EXTRA_TITLE)
            }
            if (it.getStringExtra(EXTRA_URL) != null) {
                url = intent.getStringExtra(EXTRA_URL)
            }
        }
        // Built after setContentView because the presenter looks up its views in the window's
        // decor view.
        wvPresenter = WebViewPresenter(this,url,title)
        val list = arrayOf<EventHandler>(wvPresenter)
        registEventHandle(list)

    }

}
