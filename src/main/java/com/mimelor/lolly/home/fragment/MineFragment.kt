/*
 * Shows the "mine" page. The inflated view is cached across onCreateView calls, while each
 * onViewCreated builds a new MinePresenter on that view and a new MineService, and registers both
 * on the fragment's eventSender. onDestroyView tears down only the presenter.
 */
package com.mimelor.lolly.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mimelor.lolly.BaseEventFragment
import com.mimelor.lolly.R
import com.mimelor.lolly.home.presenter.MinePresenter
import com.mimelor.lolly.home.service.MineService

class MineFragment : BaseEventFragment() {

    private var rootView: View? = null

    private lateinit var minePresenter: MinePresenter

    private lateinit var mineService: MineService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView != null) {
            return rootView
        }

        rootView = inflater.inflate(R.layout.fragment_home_mine, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs on every view creation, including when the cached view is returned again, so
        // each time a fresh presenter and service are built and registered on the same view.
        minePresenter = MinePresenter(activity, view, eventSender)

        mineService = MineService(eventSender)
        registEventHandle(minePresenter, mineService)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // minePresenter is lateinit, but onViewCreated always runs before this once a view was
        // returned, so it is assigned here.
        minePresenter.onDestroy()
    }
}
