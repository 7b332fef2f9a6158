/*
 * Binds Host records into a two-column grid of cards. Each card shows the nickname, an optional
 * description, an age computed from the birthday, a state label with a coloured dot and a poster
 * image, and opens the host's user page when clicked. refreshHostData replaces the contents of the
 * inherited dataList and triggers a full rebind. onBindNormalViewHolder reads that list by
 * position and sizes each card from the screen width. HostHolder looks up its child views once per
 * holder.
 */
package com.mimelor.lolly.home.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mimelor.lolly.BaseAdapter
import com.mimelor.lolly.R
import com.mimelor.lolly.home.jsonbean.Host
import com.mimelor.lolly.monitor.MainPageMonitor
import com.mimelor.lolly.util.DateUtil
import com.mimelor.lolly.util.ScreenUtil
import com.mimelor.lolly.util.StartActivityUtil
import com.mimelor.sdk.imageload.ImageLoad

class HostListAdapter(activity: Activity) : BaseAdapter<Host>(activity) {

    /**
     * Dot drawables are indexed by the host's state, in step with the host_state string array, so
     * a state must be a valid index into both arrays (0..2 for this one) or binding throws.
     */
    val dotStates = intArrayOf(R.drawable.green_dot, R.drawable.yellow_dot, R.drawable.red_dot)

    override fun getLayoutId(): Int = R.layout.item_home_host

    override fun getBaseHolder(itemView: View?): BaseAdapter.BaseHolder = HostHolder(itemView)

    override fun onBindNormalViewHolder(holder: BaseAdapter.BaseHolder?, position: Int) {
        val data = dataList[position]
        val hostHolder = holder as HostHolder
        hostHolder.tvNickname?.text = data.nickname
        val desc = data.description
        // Holders are recycled, so both branches set visibility explicitly; otherwise a hidden
        // description could stay hidden for a later host that has one.
        if (desc == null || desc.isBlank()) {
            hostHolder.tvDesc?.visibility = View.GONE
        } else {
            hostHolder.tvDesc?.visibility = View.VISIBLE
            hostHolder.tvDesc?.text = data.description
        }

        hostHolder.tvAge?.text = "${DateUtil.getAge(data.birthday)}"

        val states = activity.resources.getStringArray(R.array.host_state)
        val hostAttribute = data.hostAttribute
        val state = hostAttribute.state
        hostHolder.tvState?.text = states[state.toInt()]
        hostHolder.vState?.setBackgroundResource(dotStates[state.toInt()])

        ImageLoad.displayImg(hostHolder.ivPoster, data.headPicOrigin, R.color.hostBg)

        val itemMarginStart = activity.resources.getDimensionPixelSize(R.dimen.home_host_item_margin_start)
        val itemMarginEnd = activity.resources.getDimensionPixelSize(R.dimen.home_host_item_margin_end)
        val itemMarginTop = activity.resources.getDimensionPixelSize(R.dimen.home_host_item_margin_top)
        val itemMarginBottom = activity.resources.getDimensionPixelSize(R.dimen.home_host_item_margin_bottom)

        // Each card is half the screen width minus its horizontal margins. Its height is half the
        // width times 1.3372093 minus its vertical margins: with a 1080 px screen, 540 * 1.3372093
        // = 722.09, which truncates to 722 before the margins are subtracted.
        val mWidth = (ScreenUtil.getScreenWidth() / 2) - (itemMarginStart + itemMarginEnd)
        val mHeight = ((ScreenUtil.getScreenWidth() / 2 * 1.3372093F).toInt()) - (itemMarginTop + itemMarginBottom)


        val lp = RelativeLayout.LayoutParams(mWidth, mHeight)

        // Positions are never negative, so every item takes one of these branches; odd positions
        // swap the start and end margins so that neighbouring cards get mirrored spacing.
        if (position % 2 == 0) {
            lp.setMargins(itemMarginStart, itemMarginTop, itemMarginEnd, itemMarginBottom)
        } else if (position % 2 == 1) {
            lp.setMargins(itemMarginEnd, itemMarginTop, itemMarginStart, itemMarginBottom)
        }
        hostHolder.rootView?.layoutParams = lp

        // The listener captures this position's Host and is replaced on every bind, so a recycled
        // view opens the right user page before the click is recorded with MainPageMonitor.
        hostHolder.rootView?.setOnClickListener {
            StartActivityUtil.startUserPageActivity(activity, data.hostId)
            MainPageMonitor.obtainMonitor().host()
        }
    }

    /**
     * A null or empty list leaves the adapter empty, and notifyDataSetChanged still runs, so the
     * grid clears too.
     */
    fun refreshHostData(hostList: List<Host>?) {
        dataList.clear()
        if (hostList != null && hostList.size > 0) {
            dataList.addAll(hostList)
        }
        notifyDataSetChanged()
    }

    class HostHolder(itemView: View?) : BaseAdapter.BaseHolder(itemView) {

        var rootView: View? = itemView
        var tvNickname: TextView? = itemView?.findViewById(R.id.tv_home_host_name)
        var tvState: TextView? = itemView?.findViewById(R.id.tv_home_host_state)
        var vState: View? = itemView?.findViewById(R.id.v_home_host_state)
        var ivPoster: ImageView? = itemView?.findViewById(R.id.iv_home_host_poster)
        var tvAge: TextView? = itemView?.findViewById(R.id.tv_home_host_age)
        var tvDesc: TextView? = itemView?.findViewById(R.id.tv_home_host_desc)
    }
}
