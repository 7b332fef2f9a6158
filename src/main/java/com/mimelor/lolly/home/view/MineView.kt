/*
 * Binds a profile screen's widgets out of a given root view, fills them from a user record, and
 * forwards taps to a listener. Construction runs initView first, which looks up every widget,
 * offsets the scroll content, and wires the click handlers. It then runs initData, which can be
 * called again later to refresh the same widgets. Rows shown only to hosts are hidden first and
 * then shown again based on the record. The block toggle shares its slot with a progress bar, and
 * showBlockLoading and hideBlockLoading swap which of the two is visible.
 */
package com.mimelor.lolly.home.view

import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.mimelor.lolly.MyApplication
import com.mimelor.lolly.R
import com.mimelor.lolly.jsonbean.UserBean
import com.mimelor.lolly.util.DateUtil
import com.mimelor.lolly.util.ScreenUtil
import com.mimelor.sdk.imageload.ImageLoad
import com.zcw.togglebutton.ToggleButton

class MineView(rootView: View, userBean: UserBean?, mineViewListener: MineViewListener) {
    private lateinit var tvUsername: TextView
    private lateinit var tvAge: TextView
    private lateinit var tvUserId: TextView
    private lateinit var tvBalance: TextView
    private lateinit var vGender: View

    private lateinit var ivHeadPic: ImageView
    private lateinit var tbBlock: ToggleButton
    private lateinit var pbBlock: ProgressBar

    private lateinit var rlRecharge: RelativeLayout
    private lateinit var rlEarning: RelativeLayout
    private lateinit var rlFollow:RelativeLayout
    private lateinit var rlFans: RelativeLayout
    private lateinit var rlBecomeBroadcaster: RelativeLayout
    private lateinit var rlBlock: RelativeLayout
    private lateinit var rlSetting: RelativeLayout
    private lateinit var rlPreviewEdit: RelativeLayout

    private lateinit var llGenderAge: LinearLayout

    /**
     * The order matters because initData writes to lateinit fields that only initView assigns.
     * Reversing the two calls would throw UninitializedPropertyAccessException.
     */
    init {
        initView(rootView, mineViewListener)
        initData(userBean)
    }

    /**
     * A null record returns at once and leaves every widget as it was. Nothing is cleared.
     */
    fun initData(userBean: UserBean?){
        if(userBean != null){
            tvUsername.text = userBean.nickName
            tvAge.text = DateUtil.getAge(userBean.birthday).toString() + ""
            tvUserId.text = userBean.userId
            tvBalance.text = userBean.balance.toString() + ""
            // Sex 1 picks the male drawables and sex 2 the female ones. Any other value leaves
            // both backgrounds as they were, including from an earlier call.
            if(userBean.getSex() == 1){
                llGenderAge.setBackgroundResource(R.drawable.bg_gender_male)
                vGender.setBackgroundResource(R.drawable.icon_mine_male)
            }else if(userBean.getSex() == 2){
                llGenderAge.setBackgroundResource(R.drawable.bg_gender_female)
                vGender.setBackgroundResource(R.drawable.icon_mine_female)
            }
            ImageLoad.displayAvaterImg(ivHeadPic, userBean.httpHeadPic, R.drawable.default_avatar)

            // These rows are reset to GONE before the host check. Without this, a repeat call for
            // a non-host would keep showing rows that an earlier host record made visible.
            rlEarning.visibility = View.GONE
            rlFans.visibility = View.GONE
            rlBlock.visibility = View.GONE
            rlBecomeBroadcaster.visibility = View.GONE



            if(userBean.isHost()){
                rlEarning.visibility = View.VISIBLE
                rlFans.visibility = View.VISIBLE
                rlBlock.visibility = View.VISIBLE

                if(userBean.isLocalShield){
                    tbBlock.setToggleOn()
                }

            }else{
                //普通女生显示成为主播
                if(userBean.sex == 2)
                    rlBecomeBroadcaster.visibility = View.VISIBLE
            }

        }
    }

    private fun initView(rootView: View, mineViewListener: MineViewListener) {

        // 状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 获取状态栏高度
            val statusbarHeight = ScreenUtil.getStatusBarHeight(MyApplication.getInstance())
            val scrollview = rootView.findViewById(R.id.sv_content) as ScrollView
            val framelayoutParams = scrollview.layoutParams as FrameLayout.LayoutParams
            framelayoutParams.topMargin = statusbarHeight
        }

        tvUsername = rootView.findViewById(R.id.tv_mine_username)
        tvAge = rootView.findViewById(R.id.tv_mine_user_age)
        tvUserId = rootView.findViewById(R.id.tv_mine_uid)
        tvBalance = rootView.findViewById(R.id.tv_mine_balance)
        vGender = rootView.findViewById(R.id.v_mine_gender)

        ivHeadPic = rootView.findViewById(R.id.iv_mine_head_pic)
        tbBlock = rootView.findViewById(R.id.tb_mine_block)
        pbBlock = rootView.findViewById(R.id.pb_mine_block)

        rlRecharge = rootView.findViewById(R.id.rl_mine_recharge)
        rlEarning = rootView.findViewById(R.id.rl_mine_earning)
        // The generic findViewById takes its type from the field being assigned. Both this id and
        // the next are therefore returned as RelativeLayout, whatever their names suggest.
        rlFollow = rootView.findViewById(R.id.tv_follow)
        rlFans = rootView.findViewById(R.id.tv_fans)
        rlBecomeBroadcaster = rootView.findViewById(R.id.rl_mine_become_host)
        rlBlock = rootView.findViewById(R.id.rl_mine_shield)
        rlSetting = rootView.findViewById(R.id.rl_mine_setting)
        rlPreviewEdit = rootView.findViewById(R.id.rl_mine_edit)
        llGenderAge = rootView.findViewById(R.id.ll_mine_gender_age)

        rlPreviewEdit.setOnClickListener { mineViewListener.onToUserPage() }
        rlRecharge.setOnClickListener { mineViewListener.onToRecharge() }
        rlEarning.setOnClickListener { mineViewListener.onToEarning() }
        rlFollow.setOnClickListener { mineViewListener.onToFollow() }
        rlFans.setOnClickListener { mineViewListener.onToFans() }
        rlBecomeBroadcaster.setOnClickListener { mineViewListener.onBecomeHost() }
        // The listener receives the toggle's new state when the user taps it; setToggleOn/Off
        // (initData, toggle()) do not tell it.
        tbBlock.setOnToggleChanged { on -> mineViewListener.onBlockLocal(on) }
        rlSetting.setOnClickListener { mineViewListener.onToSettings() }
    }

    /**
     * This reads the toggle's current state and sets the opposite one. For example, if the toggle
     * is on, it ends up off.
     */
    fun toggle(){
        if(tbBlock.isToggleOn){
            tbBlock.setToggleOff()
        }else
            tbBlock.setToggleOn()
    }


    /**
     * This shows pbBlock in the toggle's place by making the toggle GONE. hideBlockLoading
     * reverses the swap.
     */
    fun showBlockLoading(){
        pbBlock.visibility = View.VISIBLE
        tbBlock.visibility = View.GONE
    }

    fun hideBlockLoading(){
        pbBlock.visibility = View.GONE
        tbBlock.visibility = View.VISIBLE
    }

    /**
     * Each callback matches one row or control wired in initView. onBlockLocal receives the
     * toggle's new on/off state.
     */
    interface MineViewListener {
        fun onToUserPage()
        fun onToRecharge()
        fun onToEarning()
        fun onToFollow()
        fun onToFans()
        fun onBecomeHost()
        fun onBlockLocal(shield: Boolean)
        fun onToSettings()
    }
}
