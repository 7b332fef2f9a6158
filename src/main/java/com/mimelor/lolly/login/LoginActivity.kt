/*
 * Drives the login screen. Each sign-in row starts a provider login through LoginService once the
 * application's navigation data has loaded, and a test row logs in directly with a stored user id
 * and key. A loading flag blocks a second login while one is in flight: it is set before
 * navigation loading starts and cleared only in onLoginSuccess or onLoginFail. Results reach those
 * two methods either as LoginService callbacks or through a broadcast receiver registered in
 * onCreate and unregistered in onDestroy. The terms text carries a clickable span that opens the
 * agreement page in a web view.
 */
package com.mimelor.lolly.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.zenlenix.account.AccountSdk
import com.zenlenix.account.bean.ThirdBean
import com.zenlenix.account.bean.User
import com.zenlenix.account.oauth.AuthorizeCallback
import com.zenlenix.account.oauth.LoginService
import com.mimelor.lolly.BaseEventActivity
import com.mimelor.lolly.MyApplication
import com.mimelor.lolly.R
import com.mimelor.lolly.base.events.ShowLoadingEvent
import com.mimelor.lolly.event.EventFactory
import com.mimelor.lolly.home.activity.HomeActivity
import com.mimelor.lolly.monitor.LoginMonitor
import com.mimelor.lolly.proflie.manager.UrlManager
import com.mimelor.lolly.util.LogUtils
import com.mimelor.lolly.util.MyClickableSpan
import com.mimelor.lolly.util.StartActivityUtil
import com.mimelor.lolly.util.ToastUtils

import java.util.HashMap

/**
 * Serves as the LoginService callback target, so provider results arrive at onLoginFail,
 * onLoginSuccess and onAuthorizeSuccess.
 */
class LoginActivity : BaseEventActivity(), LoginService.LoginCallback {

    /**
     * True from the moment a login starts until a success or failure callback runs; while it is
     * true, startLogin and login do nothing, so repeated taps are ignored.
     */
    private var loading = false
    var loginService: LoginService? = null

    /**
     * Maps a typed user id to its login key for the test login button; an id that is not in this
     * map only shows a toast.
     */
    private var users: MutableMap<String, String> = HashMap()

    init {
        users["254"] = "LOGIN_KEY_PLACEHOLDER_254"
        users["255"] = "LOGIN_KEY_PLACEHOLDER_255"
        users["244"] = "LOGIN_KEY_PLACEHOLDER_244"
        users["245"] = "LOGIN_KEY_PLACEHOLDER_245"
        users["246"] = "LOGIN_KEY_PLACEHOLDER_246"
        users["247"] = "LOGIN_KEY_PLACEHOLDER_247"
        users["235"] = "LOGIN_KEY_PLACEHOLDER_235"
        users["236"] = "LOGIN_KEY_PLACEHOLDER_236"
        users["237"] = "LOGIN_KEY_PLACEHOLDER_237"
        users["238"] = "LOGIN_KEY_PLACEHOLDER_238"
        users["20023"] = "LOGIN_KEY_PLACEHOLDER_20023"
        users["20024"] = "LOGIN_KEY_PLACEHOLDER_20024"
        users["20025"] = "LOGIN_KEY_PLACEHOLDER_20025"
        users["20026"] = "LOGIN_KEY_PLACEHOLDER_20026"
        users["20040"] = "LOGIN_KEY_PLACEHOLDER_20040"
        users["20041"] = "LOGIN_KEY_PLACEHOLDER_20041"
        users["20044"] = "LOGIN_KEY_PLACEHOLDER_20044"
        users["20059"] = "LOGIN_KEY_PLACEHOLDER_20059"
        users["20060"] = "LOGIN_KEY_PLACEHOLDER_20060"
        users["20061"] = "LOGIN_KEY_PLACEHOLDER_20061"
        users["20070"] = "LOGIN_KEY_PLACEHOLDER_20070"
        users["20071"] = "LOGIN_KEY_PLACEHOLDER_20071"
        users["20072"] = "LOGIN_KEY_PLACEHOLDER_20072"
        users["20073"] = "LOGIN_KEY_PLACEHOLDER_20073"
        users["20075"] = "LOGIN_KEY_PLACEHOLDER_20075"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "---------onCreate---------")
        setContentView(R.layout.activity_login)

        // The service takes this activity as both its context and its callback, so it must exist
        // before any row is tapped and before onActivityResult forwards results to it.
        loginService = LoginService(this, this)
        loginService?.setGoogleClientId(getString(R.string.google_server_client_id))
        loginService?.setFBAccountCustomColor(ContextCompat.getColor(this, R.color.fb_login_et))

        // Each row starts one provider login and also records through LoginMonitor which provider
        // was picked.
        findViewById<RelativeLayout>(R.id.rl_login_facebook).setOnClickListener {
            startLogin(AuthorizeCallback.facebook)
            LoginMonitor.obtainMonitor().fbLogin()
        }
        findViewById<RelativeLayout>(R.id.rl_login_google).setOnClickListener {
            startLogin(AuthorizeCallback.googleLogin)
            LoginMonitor.obtainMonitor().googleLogin()
        }
        findViewById<RelativeLayout>(R.id.rl_login_email).setOnClickListener {
            startLogin(AuthorizeCallback.fbAccountKit_email)
            LoginMonitor.obtainMonitor().emailLogin()
        }
        findViewById<RelativeLayout>(R.id.rl_login_phone).setOnClickListener {
            startLogin(AuthorizeCallback.fbAccountKit_phone)
            LoginMonitor.obtainMonitor().phoneLogin()
        }

        val text = getString(R.string.login_items)
        val itemsShort = getString(R.string.login_items_short)
        var s = text.indexOf(itemsShort)
        val e: Int
        if (s == -1) {
            s = 0
            e = 0
        } else {
            e = s + itemsShort.length
        }
        val sp = SpannableString(text)
        val color = ContextCompat.getColor(this, R.color.colorCommonYellow)
        val span = object : MyClickableSpan(color) {
            override fun onClick(arg0: View) {
                // An empty URL means nothing opens. Otherwise a language parameter is appended: a
                // URL with no query yet gets ?lg=<language>, and one that already has a query gets
                // &lg=<language>.
                var url = UrlManager.getUrl("static_html5_agreee")
                if (!TextUtils.isEmpty(url)) {
                    url += if (!url.contains("?")) {
                        "?"
                    } else {
                        "&"
                    }
                    url += "lg=" + MyApplication.getInstance().appLanguage
                    StartActivityUtil.startWebViewActivity(this@LoginActivity, url, getString(R.string.login_agree_title))
                }
            }
        }
        sp.setSpan(span, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight hides the press colour that LinkMovementMethod would otherwise
        // paint over the link; the movement method is what lets the span receive clicks at all.
        findViewById<TextView>(R.id.tv_login_items).highlightColor = ContextCompat.getColor(this, R.color.transparent)
        findViewById<TextView>(R.id.tv_login_items).text = sp
        findViewById<TextView>(R.id.tv_login_items).movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            //user information for test
            val userId = findViewById<EditText>(R.id.et_uid).text.toString()
            // The membership check guarantees that the non-null assertion on the next line holds.
            if (userId in users.keys) {
                login(userId, users[userId]!!)
            } else {
                ToastUtils.toast("无此账号请向服务器人员申请一个账号！")
            }
        }

        //当前是release状态隐藏测试专用登录输入框
        if ("product".endsWith("product")) {
            findViewById<LinearLayout>(R.id.ll_login_test).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_login_test).visibility = View.VISIBLE
        }

        // Results can also arrive as broadcasts. The receiver registered here is unregistered in
        // onDestroy, and the two calls must stay paired, or the receiver stays registered or
        // unregistering fails.
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_login_success")
        intentFilter.addAction("action_login_failed")
        registerReceiver(receiver, intentFilter)
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d(TAG, "---------onStart---------")
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.d(TAG, "---------onRestart---------")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d(TAG, "---------onResume---------")
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d(TAG, "---------onPause---------")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.d(TAG, "---------onStop---------")
    }

    /**
     * Sets loading before navigation loads, so a second tap during either stage is ignored. The
     * provider login starts only after navigation loading succeeds; a failure is reported as code
     * 1, which falls through to the server-busy toast.
     */
    private fun startLogin(type: Int) {
        if (!loading) {
            mEventSender.sendEvent(ShowLoadingEvent(true))
            loading = true
            MyApplication.getInstance().initNavigation(object : MyApplication.GetNavigationCallback {
                override fun onSuccess() {
                    loginService?.startLogin(type)
                }

                override fun onFailed() {
                    onLoginFail(1)
                }
            })
        }
    }

    /**
     * Provider sign-in screens return their results here, and forwarding them to the service is
     * what lets it finish the login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginService?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clears the loading flag and dismisses the loading indicator before choosing a reaction.
     * Codes 2000002 and 2000003 send the user to complete their profile and close this screen.
     * Code 1000019 shows the banned-account message. Any other code, including 1 from a navigation
     * failure, shows the server-busy message.
     */
    override fun onLoginFail(code: Int) {
        LogUtils.e(TAG, "error code:$code")
        loading = false
        mEventSender.sendEvent(EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING))
        when (code) {
            2000002, 2000003 -> {
                StartActivityUtil.startCompleteUserInfoActivity(this)
                finish()
            }
            1000019 -> {
                Toast.makeText(this, R.string.login_account_banned, Toast.LENGTH_SHORT).show()
            }
            else -> Toast.makeText(this, R.string.server_busy, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears the flag and dismisses the indicator like the failure path, then closes the screen.
     */
    override fun onLoginSuccess() {
        LogUtils.i(TAG, "onLoginSuccess")
        loading = false
        mEventSender.sendEvent(EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING))
        finish()
    }

    override fun onAuthorizeSuccess(thirdBean: ThirdBean) {
        LogUtils.i(TAG, "onAuthorizeSuccess")
    }

    /**
     * Releases the service and unregisters the receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "---------onDestroy---------")
        loginService?.destroy()
        unregisterReceiver(receiver)
    }

    /**
     * After the default back handling, starts HomeActivity with an "exit" extra set to true.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("exit", true)
        startActivity(intent)
    }

    /**
     * Routes broadcasts into the same success and failure handlers as the service callbacks. A
     * failure broadcast with no code is ignored, because getIntExtra then returns the default 0.
     * Unknown actions and null intents are ignored too.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                if ("action_login_success" == intent.action) {
                    onLoginSuccess()
                } else if ("action_login_failed" == intent.action) {
                    val errorCode = intent.getIntExtra("key_login_failed_code", 0)
                    if (errorCode != 0) {
                        onLoginFail(errorCode)
                    }
                }
            }
        }
    }

    /**
     * Test login. After navigation loads, it builds a User from the id and key and caches it as
     * both user info and the logged-in user, and only then calls checkLoginUser. No result is
     * returned here; the outcome arrives later through a callback or a broadcast. A navigation
     * failure reports code 1, just as in startLogin.
     */
    private fun login(uid: String, token: String) {
        if (!loading) {
            mEventSender.sendEvent(ShowLoadingEvent(false))
            loading = true
            MyApplication.getInstance().initNavigation(object : MyApplication.GetNavigationCallback {
                override fun onSuccess() {
                    val user = User()
                    user.userId = uid
                    user.loginKey = token
                    AccountSdk.getInstance().cacheUserInfo(user)
                    AccountSdk.getInstance().cacheLoginUser(user)
                    LogUtils.d(TAG, "开始登录（uid:$uid）...")
                    AccountSdk.getInstance().checkLoginUser()
                }

                override fun onFailed() {
                    onLoginFail(1)
                }
            })


        }
    }

    companion object {
        private const val TAG = "fission_login"
    }
}
