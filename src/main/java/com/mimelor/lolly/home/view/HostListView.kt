/*
 * Binds the home screen's host list layout and turns user input into events sent through the
 * EventSender; results come back through the public show/set methods, which only change views. The
 * constructor binds views first and then applies the user's do-not-disturb state, because initData
 * reads views that initView assigns. Vertical scrolls reach onNestedPreScroll from the root
 * layout. That method slides the toolbar between fully shown and fully hidden, then passes the
 * scroll on to an optional outer listener. The switch's checked state and the event value it sends
 * both follow the host state value 0.
 */
package com.mimelor.lolly.home.view

import android.app.Activity
import android.os.Build
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.mimelor.lolly.R
import com.mimelor.lolly.event.EventFactory
import com.mimelor.lolly.event.EventSender
import com.mimelor.lolly.home.adapter.HostListAdapter
import com.mimelor.lolly.home.event.RequestHostDisturbEvent
import com.mimelor.lolly.home.event.ResultHostDisturbEvent
import com.mimelor.lolly.home.jsonbean.Host
import com.mimelor.lolly.jsonbean.UserBean
import com.mimelor.lolly.monitor.MainPageMonitor
import com.mimelor.lolly.user.service.UserService
import com.mimelor.lolly.util.DialogUtil
import com.mimelor.lolly.util.ScreenUtil
import com.mimelor.lolly.util.StartActivityUtil
import com.mimelor.lolly.views.NSLinearLayout
import com.kyleduo.switchbutton.SwitchButton

class HostListView(var activity: Activity, var rootView: NSLinearLayout, userBean: UserBean?, var eventSender: EventSender) : NSLinearLayout.NestedListener {

    private lateinit var vToolBar: View
    private lateinit var flFilter: FrameLayout
    private lateinit var flSearch: FrameLayout
    private lateinit var rvHostList: RecyclerView
    private lateinit var hostListAdapter: HostListAdapter
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var srlRefresh: SwipeRefreshLayout
    private lateinit var rlDisturb: RelativeLayout
    private lateinit var sbDisturb: SwitchButton
    private lateinit var pbDisturb: ProgressBar
    private lateinit var pbLoading: ProgressBar
    private lateinit var tvHostTitle: TextView
    private lateinit var mListener: NSLinearLayout.NestedListener
    private lateinit var vHostError: View

    /**
     * The order is required: initView assigns the lateinit views, and initData reads rlDisturb and
     * sbDisturb.
     */
    init {
        initView(rootView)
        initData(userBean)
    }

    fun initData(userBean: UserBean?) {
        // Only hosts see the switch row. A host attribute state of 0 shows the switch as checked.
        // A null attribute or any other state shows it unchecked.
        if (userBean != null && userBean.isHost()) {
            rlDisturb.visibility = View.VISIBLE
            if (userBean.hostAttribute != null && userBean.hostAttribute.state.toInt() == 0) {
                // setCheckedNoEvent skips the change listener, so restoring the saved state does
                // not send a RequestHostDisturbEvent back.
                sbDisturb.setCheckedNoEvent(true)
            } else {
                sbDisturb.setCheckedNoEvent(false)
            }
        } else {
            rlDisturb.visibility = View.GONE
        }
    }

    fun setNestedListener(listener: NSLinearLayout.NestedListener) {
        mListener = listener
    }

    /**
     * 滚动时收起或展开顶部工具栏，并把滚动继续传给外部监听
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // The toolbar's top margin is clamped between -toolBarHeight (hidden) and defaultTop (just
        // below the status bar). The part of dy that the clamp absorbs is reported as consumed.
        // Example: height 56, status bar 24, margin 24, dy 100 gives min(24, -76) = -76, clamped
        // to -56, so consumed[1] = 80 and the list scrolls only the remaining 20.
        val layoutParams = vToolBar.layoutParams as LinearLayout.LayoutParams
        val oldTopMargin = layoutParams.topMargin
        val toolBarHeight = vToolBar.height;
        var defaultTop = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultTop = ScreenUtil.getStatusBarHeight(activity)
        }
        layoutParams.topMargin = Math.max(-toolBarHeight, Math.min(defaultTop, oldTopMargin - dy))
        vToolBar.layoutParams = layoutParams
        consumed[1] = oldTopMargin - layoutParams.topMargin
        // mListener is lateinit, so reading it before setNestedListener has been called throws;
        // this check skips the outer listener until one has been set.
        if (this::mListener.isInitialized) {
            // The outer listener gets a fresh array, so anything it consumes does not reduce the
            // scroll left for the list.
            mListener.onNestedPreScroll(target, dx, dy, IntArray(2), type)
        }
    }

    /**
     * 初始化
     */
    private fun initView(rootView: NSLinearLayout) {
        vToolBar = rootView.findViewById(R.id.rl_toolbar)
        rvHostList = rootView.findViewById(R.id.rv_host_list)
        vHostError = rootView.findViewById(R.id.v_host_error)
        // The error view doubles as a retry button: it shows the spinner and requests the host
        // list again. showResult hides the spinner once a result arrives.
        vHostError.setOnClickListener {
            showLoading()
            eventSender.sendEvent(EventFactory.simple(EventFactory.Home.EVENT_REQUEST_HOST_LIST))
        }
        flFilter = rootView.findViewById(R.id.fl_home_filter)
        flFilter.setOnClickListener {
            // The filter dialog sends a filtrate event only when the user confirms. The monitor
            // call runs as soon as the dialog opens, whether or not the user confirms.
            DialogUtil.showFiltrateDialog(activity, UserService.getUserService().filterCondition.languages, object : DialogUtil.ConfirmCallback {
                override fun onConfirm() {
                    eventSender.sendEvent(EventFactory.simple(EventFactory.Home.EVENT_HOST_FILTRATE))
                }
            })
            MainPageMonitor.obtainMonitor().filter()
        }
        flSearch = rootView.findViewById(R.id.fl_home_search)
        flSearch.setOnClickListener {
            StartActivityUtil.startSearchUserActivity(activity)
            MainPageMonitor.obtainMonitor().search()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = ScreenUtil.getStatusBarHeight(activity)
            val layoutParams = vToolBar.layoutParams as LinearLayout.LayoutParams
            // The starting margin equals defaultTop in onNestedPreScroll, so the toolbar starts
            // fully expanded below the status bar.
            layoutParams.topMargin = statusBarHeight
        }

        hostListAdapter = HostListAdapter(activity)
        layoutManager = GridLayoutManager(activity, 2)
        // The grid has two columns. Header rows span both columns, and every other item takes one
        // column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (hostListAdapter.getItemViewType(position) == hostListAdapter.TYPE_HEADER) return 2
                return 1
            }
        }
        rvHostList.setHasFixedSize(true)
        rvHostList.layoutManager = layoutManager
        rvHostList.adapter = hostListAdapter

        srlRefresh = rootView.findViewById(R.id.srl_refresh)
        srlRefresh.setColorSchemeResources(R.color.colorLoading)
        srlRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setRefreshIng(true)
                eventSender.sendEvent(EventFactory.simple(EventFactory.Home.EVENT_REQUEST_HOST_LIST))
            }
        })
        rlDisturb = rootView.findViewById(R.id.rl_host_status)
        sbDisturb = rootView.findViewById(R.id.sb_host_status)
        pbDisturb = rootView.findViewById(R.id.pb_host_disturb)
        // A checked switch sends 0 and an unchecked one sends 2, which matches the 0 that initData
        // treats as checked.
        sbDisturb.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            eventSender.sendEvent(RequestHostDisturbEvent(if (isChecked) 0.toShort() else 2.toShort()))
            MainPageMonitor.obtainMonitor().switchState()
        }
        pbLoading = rootView.findViewById(R.id.pb_host_loading)
        // Registers this object so the root layout forwards nested pre-scrolls to
        // onNestedPreScroll.
        rootView.setNestedListener(this)
    }

    /**
     * 展示房主列表
     */
    fun showHostList(hostList: List<Host>) {
        hostListAdapter.refreshHostData(hostList)
    }

    /**
     * 设置是否正在刷新
     */
    fun setRefreshIng(con: Boolean) {
        srlRefresh.setRefreshing(con)
    }

    fun setBanner(bannerView: View) {
        hostListAdapter.setHeaderView(bannerView)
    }

    fun setEmptyView(emptyView: View?) {
        hostListAdapter.setFooterView(emptyView)
    }

    /**
     * Hides the loading spinner, then shows either the refreshable list or the error view, never
     * both.
     */
    fun showResult(con: Boolean) {
        hideLoading()
        if (con) {
            srlRefresh.visibility = View.VISIBLE
            vHostError.visibility = View.GONE
        } else {
            srlRefresh.visibility = View.GONE
            vHostError.visibility = View.VISIBLE
        }
    }

    fun setStateBtn(isOpen: Boolean) {
        // Uses setCheckedNoEvent, so setting the state from a result does not send another
        // request.
        sbDisturb.setCheckedNoEvent(isOpen)
    }

    fun getOnLineBtnState(): Int {
        // Converts the switch's current checked state into the OPEN or CLOSE constants from
        // ResultHostDisturbEvent.
        return if (sbDisturb.isChecked) ResultHostDisturbEvent.OPEN else ResultHostDisturbEvent.CLOSE
    }

    fun showDisturbLoading() {
        pbDisturb.visibility = View.VISIBLE
        // INVISIBLE keeps the switch's space in the layout, so the progress bar takes its place
        // without moving other views.
        sbDisturb.visibility = View.INVISIBLE
    }

    fun hideDisturbLoading() {
        pbDisturb.visibility = View.INVISIBLE
        // Reverses showDisturbLoading and shows the switch again.
        sbDisturb.visibility = View.VISIBLE
    }

    fun showLoading() {
        pbLoading.visibility = View.VISIBLE
    }

    fun hideLoading() {
        pbLoading.visibility = View.GONE
    }
}
