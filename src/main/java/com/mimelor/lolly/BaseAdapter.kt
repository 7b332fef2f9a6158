/*
 * Base RecyclerView adapter that shows a list of items with an optional header view at the top and
 * an optional footer view at the bottom. Subclasses supply the row layout, the holder and the
 * binding. The adapter maps each adapter position to a dataList index, so subclasses only ever see
 * item positions. Header and footer rows are never bound.
 */
package com.mimelor.lolly

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

abstract class BaseAdapter<T>(var activity: Activity) : RecyclerView.Adapter<BaseAdapter.BaseHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    val TYPE_HEADER = 0

    val TYPE_NORMAL = 1

    val TYPE_FOOTER = 2

    /**
     * Items shown between header and footer; subclasses fill it and index it with the normal
     * position passed to onBindNormalViewHolder.
     */
    protected val dataList = ArrayList<T>()

    private var headerView: View? = null
    private var footerView: View? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseHolder {
        var view:View? = null
        when(viewType){
            // Header and footer rows reuse the single view set through setHeaderView or
            // setFooterView instead of inflating a new one.
            TYPE_HEADER -> view = headerView
            TYPE_FOOTER -> view = footerView
            TYPE_NORMAL -> view = LayoutInflater.from(activity).inflate(getLayoutId(),parent,false)
        }
        return getBaseHolder(view)
    }

    abstract fun getBaseHolder(itemView: View?): BaseHolder

    override fun onBindViewHolder(holder: BaseHolder?, position: Int) {
        val viewType = getItemViewType(position)
        when(viewType){
            TYPE_HEADER->{}
            TYPE_FOOTER->{}
            TYPE_NORMAL->{
                // Converts the adapter position to a dataList index before handing it to the
                // subclass.
                onBindNormalViewHolder(holder,getNormalPosition(position))
            }
        }
    }

    abstract fun getLayoutId():Int

    abstract fun onBindNormalViewHolder(holder: BaseHolder?, normalPosition: Int)

    /**
     * Adds one row per present header or footer, e.g. 3 items with both set gives 5.
     */
    override fun getItemCount(): Int {
        return if(headerView == null&&footerView == null){
            dataList.size
        } else if(headerView!=null&&footerView!=null){
            dataList.size+2
        } else{
            dataList.size+1
        }
    }

    /**
     * The header is always position 0 and the footer always the last position. With both set and 3
     * items, positions 0 and 4 are header and footer, and 1 to 3 are normal.
     */
    override fun getItemViewType(position: Int): Int {
        return if(headerView == null&&footerView == null){
            TYPE_NORMAL
        }else{
            if(headerView == null&&footerView != null){
                if(position == itemCount-1){
                    TYPE_FOOTER
                }else{
                    TYPE_NORMAL
                }
            }else if(headerView != null&&footerView == null){
                if(position == 0){
                    TYPE_HEADER
                }else{
                    TYPE_NORMAL
                }
            }else{
                if(position == 0){
                    TYPE_HEADER
                }else if(position == itemCount-1){
                    TYPE_FOOTER
                }else{
                    TYPE_NORMAL
                }
            }
        }
    }

    /**
     * Only a header shifts items, by one; a footer sits after all items, so it changes nothing.
     * With a header, position 1 maps to dataList index 0.
     */
    fun getNormalPosition(position:Int):Int{
        var normalPosition = position
        if(headerView == null&&footerView == null){
            normalPosition = position
        }else if(headerView == null&&footerView != null){
            normalPosition = position

        }else if(headerView != null&&footerView == null){
            normalPosition =position-1
        }else{
            normalPosition = position-1
        }
        return normalPosition
    }

    fun getNormalItemCount():Int{
        return dataList.size
    }

    /**
     * Takes a non-null view, so a header once set cannot be removed here, while setFooterView
     * accepts null to drop the footer.
     */
    fun setHeaderView(headerView: View){
        this.headerView = headerView
        // The row count and every position shift, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    fun setFooterView(footerView:View?){
        this.footerView = footerView
        notifyDataSetChanged()
    }

    abstract class BaseHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
