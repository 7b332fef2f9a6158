/*
 * Connects WebViewActivity to WebViewView. On construction it builds the view over the activity's
 * decor view, finishes the activity when back is tapped and starts loading the URL. It then moves
 * the WebView's bottom edge as keyboard events arrive.
 */
package com.mimelor.lolly.h5

import com.mimelor.lolly.base.events.KeyboardShowEvent
import com.mimelor.lolly.event.EventFactory
import com.mimelor.lolly.event.EventHandler

class WebViewPresenter(activity: WebViewActivity, url: String, title: String) :
    EventHandler {

    //界面相关
    private lateinit var wvView: WebViewView
    init {
        val rootView = activity.window.decorView
        wvView = WebViewView(rootView, title, object : WebViewView.WebViewListener {
            override fun onBack() {
                activity.finish()
            }
        })
        wvView.loadUrl(url)
    }

    override fun handleEvent(event: EventFactory.FissionEvent?) {
        // A null event has a null eventId and matches no branch.
        when(event?.eventId){
            // keyboard shown
            EventFactory.Base.EVENT_KEYBOARD_SHOW->{
                // Show events are cast to KeyboardShowEvent; any other type here throws a
                // ClassCastException.
                showKeyBoard(event as KeyboardShowEvent)
            }
            // keyboard hidden
            EventFactory.Base.EVENT_KEYBOARD_HIDE->{
                hideKeyBoard()
            }
        }
    }

    fun showKeyBoard(keyboardShowEvent: KeyboardShowEvent) {
        wvView.showKeyBoard(keyboardShowEvent.keyboardHeight)
    }

    fun hideKeyBoard() {
        // Hiding resets the bottom margin to zero, restoring full height.
        wvView.showKeyBoard(0)
    }
}
