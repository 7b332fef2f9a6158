/*
 * Sets up the web page screen inside an already inflated root view: a toolbar with back button and
 * title, a WebView and a horizontal progress bar. initView wires the back button to
 * WebViewListener.onBack. It installs clients that keep navigation inside the WebView and drive
 * the progress bar, then configures the WebView settings. loadUrl starts a page, and showKeyBoard
 * lifts the WebView's bottom edge by the keyboard height.
 */
package com.mimelor.lolly.h5

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.mimelor.lolly.MyApplication
import com.mimelor.lolly.R
import com.mimelor.lolly.util.LogUtils
import com.mimelor.lolly.util.ScreenUtil

class WebViewView(rootView: View, var title: String, var webViewListener: WebViewListener) {
    /**
     * Set in initView, which the init block calls, so they are ready before loadUrl or
     * showKeyBoard.
     */
    lateinit var wvBrowser: WebView
    lateinit var mProgressbar: ProgressBar

    init {
        initView(rootView)
    }

    private fun initView(rootView: View) {
        // From KitKat on, the toolbar is pushed down by the status bar height. The cast requires
        // rl_toolbar's parent to be a LinearLayout, otherwise a ClassCastException is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight =
                ScreenUtil.getStatusBarHeight(MyApplication.getInstance())
            val flToolbar =
                rootView.findViewById(R.id.rl_toolbar) as RelativeLayout
            val layoutParams =
                flToolbar.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = statusBarHeight
        }
        //返回键
        val back: View = rootView.findViewById(R.id.fl_back)
        back.setOnClickListener { webViewListener.onBack() }
        //标题文字
        val tvTitle = rootView.findViewById(R.id.tv_title) as TextView
        tvTitle.text = title
        wvBrowser = rootView.findViewById(R.id.wv_browser)
        mProgressbar = rootView.findViewById(R.id.progress_horizontal)
        //去处理重定向问题
        wvBrowser.setWebViewClient(object : WebViewClient() {
            // Returning false lets the WebView load every navigation inside the page itself, so
            // links and redirects are followed.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String?) {
                LogUtils.i(
                    "fission_web_view",
                    "onPageFinished url:" + url + "  wvBrowser.getTitle() = " + wvBrowser.getTitle()
                )
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                LogUtils.i("fission_web_view", "onPageStarted url:$url")
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
                LogUtils.i("fission_web_view", "------------------onReceivedSslError----------------------");
            }
        })
        //对软件的页面处理
        wvBrowser.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress 0 to 99 shows the bar at that value and 100 hides it, so at 45 the bar
                // is visible and 45 percent full.
                if (newProgress <= 99) {
                    mProgressbar.visibility = View.VISIBLE
                    mProgressbar.progress = newProgress
                } else {
                    mProgressbar.visibility = View.GONE
                }
                LogUtils.i("fission_web_view", "onPage onProgressChanged:$newProgress")
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                return true
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            }
        })
        // JavaScript and DOM storage are turned on for pages that need scripts and local storage.
        // Wide viewport with overview mode scales the page to fit the WebView width.
        wvBrowser.getSettings().setJavaScriptEnabled(true) //打开JavaScript
        wvBrowser.getSettings().setUseWideViewPort(true) //将图片调整到适合webView的大小---1
        wvBrowser.getSettings().setLoadWithOverviewMode(true)
        wvBrowser.getSettings().setDomStorageEnabled(true)
        // File URLs may be loaded, but scripts in them may not read other file URLs or content
        // from any origin.
        wvBrowser.getSettings().setAllowFileAccess(true);
        wvBrowser.getSettings().setAllowFileAccessFromFileURLs(false);
        wvBrowser.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // A transparent background with alpha 0 lets the layout behind the WebView show through.
        wvBrowser.setBackgroundResource(R.color.transparent)
        wvBrowser.getBackground().setAlpha(0)
    }

    fun loadUrl(url: String) {
        wvBrowser.loadUrl(url)
    }

    /**
     * The cast requires the WebView's parent to be a RelativeLayout. A bottomMargin equal to the
     * keyboard height, e.g. 800, keeps the page's bottom above the keyboard, and 0 restores full
     * height.
     */
    fun showKeyBoard(keyboardHeight: Int) {
        val params: RelativeLayout.LayoutParams =
            wvBrowser.getLayoutParams() as RelativeLayout.LayoutParams
        params.bottomMargin = keyboardHeight
        wvBrowser.setLayoutParams(params)
    }

    /**
     * Lets the owner decide what the back button does; WebViewPresenter finishes the activity.
     */
    interface WebViewListener {
        fun onBack()
    }
}
