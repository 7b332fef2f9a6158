/*
 * Drives the "me" page: it builds a MineView from the logged-in user, sends each tap to a monitor
 * call and an activity launch, and keeps the shown user in step with account broadcasts. Blocking
 * local users is asynchronous. onBlockLocal sends a RequestShieldLocalUser through eventSender,
 * and handleEvent later gets a ResultShieldLocalUser that ends the pending state.
 * shieldLocalUserLoading is shared by those two points, so only one request runs at a time. The
 * receiver is registered in init, so onDestroy must be called to unregister it.
 */
package com.mimelor.lolly.home.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.zenlenix.account.AccountSdk
import com.mimelor.lolly.MyApplication
import com.mimelor.lolly.R
import com.mimelor.lolly.event.EventFactory
import com.mimelor.lolly.event.EventHandler
import com.mimelor.lolly.event.EventSender
import com.mimelor.lolly.home.event.RequestShieldLocalUser
import com.mimelor.lolly.home.event.ResultShieldLocalUser
import com.mimelor.lolly.home.view.MineView
import com.mimelor.lolly.jsonbean.UserBean
import com.mimelor.lolly.monitor.MePageMonitor
import com.mimelor.lolly.proflie.manager.UrlManager
import com.mimelor.lolly.util.IntegerUtil
import com.mimelor.lolly.util.StartActivityUtil

class MinePresenter(context: Context?, rootView: View, eventSender: EventSender):
    EventHandler {

    var context: Context? = null
    var eventSender: EventSender
    private lateinit var mineView: MineView
    private var userBean: UserBean? = null
    /**
     * Set by onBlockLocal and cleared only by handleResultShieldLocalEvent. While true, further
     * block taps send nothing, so each request needs a result event or the switch stays locked.
     */
    private var shieldLocalUserLoading = false
    /**
     * Registered in init with the context passed in. onDestroy unregisters it with the same
     * context.
     */
    var receiver: BroadcastReceiver
    init {
        this.context = context
        // The cast is nullable, so with no login user the view is built with null.
        this.userBean = AccountSdk.getInstance().getLoginUser<UserBean>() as UserBean?
        this.eventSender = eventSender
        mineView = MineView(rootView, userBean, object : MineView.MineViewListener {
            override fun onToUserPage() {
                MePageMonitor.obtainMonitor().gerenzhuyeMePage()
                // With userBean null, the safe call hands null to IntegerUtil.format.
                StartActivityUtil.startUserPageActivity(this@MinePresenter.context, IntegerUtil.format(userBean?.userId))
            }

            override fun onToRecharge() {
                MePageMonitor.obtainMonitor().RechargeMePage()

                StartActivityUtil.startRechangeChannelActivity(this@MinePresenter.context)
            }

            override fun onToEarning() {
                MePageMonitor.obtainMonitor().EarningMePage()
                StartActivityUtil.startIncomeActivity(this@MinePresenter.context)
            }

            override fun onToFollow() {
                MePageMonitor.obtainMonitor().FollowingMePage()
                StartActivityUtil.startFollowListActivity(this@MinePresenter.context)
            }

            override fun onToFans() {
                MePageMonitor.obtainMonitor().FansMePage()
                StartActivityUtil.startFansActivity(this@MinePresenter.context)
            }

            override fun onBecomeHost() {
                MePageMonitor.obtainMonitor().HostApplyMePage()
                // Reads the login user from the account SDK at tap time rather than using the
                // field, so a user stored there by MineService is picked up.
                val userBean = AccountSdk.getInstance().getLoginUser<UserBean>() as UserBean
                var url = UrlManager.getUrl("static_html5_anchor")
                // With no url configured, nothing is opened.
                if (!TextUtils.isEmpty(url)) {
                    // Picks the separator. A url without a query starts one with "?", otherwise
                    // parameters are added with "&". For example "page" becomes "page?token=..."
                    // and "page?x=1" becomes "page?x=1&token=...".
                    url += if (!url.contains("?")) {
                        "?"
                    } else {
                        "&"
                    }
                    url += "token=" + userBean.loginKey
                    url += "&_t=" + 200
                    url += "&url=" + UrlManager.getUrl("host_apply")
                    url += "&lg=" + MyApplication.getInstance().getAppLanguage()
                    StartActivityUtil.startWebViewActivity(this@MinePresenter.context, url, this@MinePresenter.context?.getString(R.string.become_broadcaster))
                }
            }

            override fun onBlockLocal(on: Boolean) {
                MePageMonitor.obtainMonitor().BlockUserMePage()
                // Taps during a pending request are still counted by the monitor call above but
                // send no request.
                if (!shieldLocalUserLoading) {
                    shieldLocalUserLoading = true
                    mineView.showBlockLoading()
                    // The switch's new state goes out as 1 for on and 0 for off, and MineService
                    // posts it as the localShield attribute.
                    val event: EventFactory.FissionEvent = RequestShieldLocalUser(if (on) 1 else 0)
                    this@MinePresenter.eventSender.sendEvent(event)
                }
            }

            override fun onToSettings() {
                MePageMonitor.obtainMonitor().SettingMePage()
                StartActivityUtil.startSettingActivity(this@MinePresenter.context)
            }

        })
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent falls through to the branches below, where intent?.getAction() is
                // null and matches no action, so nothing happens.
                if(intent != null && "action_update_user_info;".equals(intent.getAction())){
                    // This broadcast carries the user itself as a serializable extra, so the field
                    // is taken from the intent rather than the account SDK.
                    userBean = intent.getSerializableExtra("user_info") as UserBean
                    mineView.initData(userBean)
                } else if("action_login_success".equals(intent?.getAction())) {
                    // Login broadcasts carry no user, so the current login user is read again from
                    // the account SDK.
                    userBean = AccountSdk.getInstance().getLoginUser<UserBean>() as UserBean?
                    mineView.initData(userBean)
                } else  if("action_update_photo_wall".equals(intent?.getAction())) {
                    userBean = AccountSdk.getInstance().getLoginUser<UserBean>() as UserBean?
                    mineView.initData(userBean)
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_update_user_info;")
        intentFilter.addAction("action_update_photo_wall")
        intentFilter.addAction("action_login_success")
        // On Android 13 (API 33) and later the receiver is registered as not exported, so
        // broadcasts from other apps do not reach it. Earlier versions use the call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(receiver, intentFilter)
        }
    }
    /**
     * Only the shield-result event is handled, and every other event id is ignored.
     */
    override fun handleEvent(event: EventFactory.FissionEvent) {
        when (event.getEventId()) {
            EventFactory.UserInfo.EVENT_RESULT_SHIELD_LOCAL_USER -> {
                handleResultShieldLocalEvent(event as ResultShieldLocalUser)
            }
            else -> {

            }
        }
    }

    /**
     * MineService sends code 1 for network errors and HTTP failures and forwards the server's code
     * otherwise. A non-zero code calls the view's toggle(), while code 0 leaves the switch as the
     * user set it. In every case loading is hidden and block taps are accepted again.
     */
    fun handleResultShieldLocalEvent(event: ResultShieldLocalUser){
        if (event.code != 0) {
            mineView.toggle()
        }
        mineView.hideBlockLoading()
        shieldLocalUserLoading = false
    }

    /**
     * Android throws IllegalArgumentException if the receiver is not registered, so call this once
     * per presenter.
     */
    public fun onDestroy() {
        context?.unregisterReceiver(receiver)
    }

}
