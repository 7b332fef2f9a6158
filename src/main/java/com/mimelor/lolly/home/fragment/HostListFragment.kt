/*
 * Hosts the host-list page. On the first onCreateView it inflates an NSLinearLayout, creates
 * HomeService, BannerService and a HostPresenter on the shared eventSender, and registers all
 * three as event handlers. Later onCreateView calls return that cached view without rebuilding
 * anything. setNestedListener must run before the first onCreateView, because the lateinit
 * listener is handed to the presenter there and reading it while unset throws.
 */
package com.mimelor.lolly.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mimelor.lolly.BaseEventFragment
import com.mimelor.lolly.R
import com.mimelor.lolly.home.presenter.HostPresenter
import com.mimelor.lolly.home.service.BannerService
import com.mimelor.lolly.home.service.HomeService
import com.mimelor.lolly.views.NSLinearLayout

class HostListFragment : BaseEventFragment() {

    private var rootView: NSLinearLayout? = null
    private lateinit var hostPresenter: HostPresenter
    private lateinit var homeService: HomeService
    private lateinit var bannerService: BannerService
    private lateinit var mListener: NSLinearLayout.NestedListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A reused view keeps the presenter and services made the first time, so they are not
        // created or registered again.
        if (rootView != null) {
            return rootView
        }

        rootView = inflater.inflate(R.layout.fragment_home_host, container, false) as NSLinearLayout

        homeService = HomeService(eventSender)
        bannerService = BannerService(eventSender)
        registEventHandle(homeService, bannerService)

        hostPresenter = HostPresenter(activity, eventSender, rootView)
        hostPresenter.setNestedListener(mListener)
        registEventHandle(hostPresenter)

        return rootView
    }

    /**
     * Keeps the presenter and service alive while rootView is kept and reused; they are
     * destroyed together with the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        // rootView is set only once onCreateView has run, which is also when the lateinit
        // presenter and service were assigned; without this check, destroying a fragment that
        // never built its view would throw.
        if (rootView != null) {
            hostPresenter.onDestroy()
            homeService.onDestroy()
        }
    }

    fun setNestedListener(listener: NSLinearLayout.NestedListener) {
        this.mListener = listener
    }
}
