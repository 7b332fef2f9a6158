/*
 * Declares a RecyclerView adapter typed on Host items, with its own empty HostHolder view holder
 * and a private Host list.
 */
package com.mimelor.lolly.home.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.mimelor.lolly.home.jsonbean.Host

class BaseAdapter : RecyclerView.Adapter<BaseAdapter.HostHolder>() {

    private val dataList = ArrayList<Host>()

    override fun onBindViewHolder(holder: HostHolder?, position: Int) {
        TODO(
            "not implemented"
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HostHolder {
        TODO(
            "not implemented"
        )
    }

    override fun getItemCount(): Int {
        TODO(
            "not implemented"
        )
    }

    class HostHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

    }
}
