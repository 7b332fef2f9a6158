/*
 * Collects a new user's avatar, nickname, language, birthday and gender into a UserBean from
 * CompleteUserInfoService, submits it, then refetches the user's own info and closes on success.
 * Each field editor writes into the bean and calls checkContent, which decides whether the submit
 * button is enabled. The avatar path runs through onActivityResult to a crop screen; a later
 * broadcast with action "action_upload_success" fills headPic and posterPic. The receiver is
 * registered in onCreate and unregistered in onDestroy. Each user action is also reported to
 * CompleteUserInfoMonitor.
 */
package com.mimelor.lolly.user.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast

import cn.dreamtobe.kpswitch.util.KeyboardUtil

import com.zenlenix.account.AccountRequest
import com.zenlenix.account.AccountSdk
import com.zenlenix.account.bean.User
import com.mimelor.lolly.BaseEventActivity
import com.mimelor.lolly.BuildConfig
import com.mimelor.lolly.MyApplication
import com.mimelor.lolly.R
import com.mimelor.lolly.jsonbean.UserBean
import com.mimelor.lolly.monitor.CompleteUserInfoMonitor
import com.mimelor.lolly.user.service.CompleteUserInfoService
import com.mimelor.lolly.util.DateUtil
import com.mimelor.lolly.util.DialogUtil
import com.mimelor.lolly.util.EmojiFilter
import com.mimelor.lolly.util.LogUtils
import com.mimelor.lolly.util.StartActivityUtil
import com.mimelor.lolly.util.ToastUtils
import com.mimelor.lolly.util.UploadPhotoUtil
import com.mimelor.lolly.util.UriUtil
import com.mimelor.lolly.util.Utils
import com.mimelor.lolly.views.CustomProgress
import com.mimelor.sdk.imageload.ImageLoad

import kotlinx.android.synthetic.main.activity_complete_userinfo.*

import java.util.Calendar

class CompleteUserInfoActivity : BaseEventActivity() {

    /**
     * The bean being edited: every listener writes into it and submit sends it. Most reads are
     * null-safe, but initView forces the birthday with !!, so a null bean throws there.
     */
    var userBean: UserBean? = null
    var datePickerDialog: DatePickerDialog? = null
    var completeUserInfoService: CompleteUserInfoService? = null

    companion object {
        val TAG = "CompleteUserInfoActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_userinfo)
        completeUserInfoService = CompleteUserInfoService()
        // Must run before initView, which reads userBean for the avatar, the nickname and the
        // birthday.
        userBean = completeUserInfoService?.initData()
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_upload_success")
        // On API 33 and later the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps from
        // reaching the receiver; older versions have no flag parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, intentFilter)
        }
        initView()

        // Paired with back() in onDestroy.
        CompleteUserInfoMonitor.obtainMonitor().enter()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    fun initView() {

        iv_head_pic.setOnClickListener {
            DialogUtil.showTakePhotoDialog(this)
            CompleteUserInfoMonitor.obtainMonitor().uploadheader()
        }
        // Shows the bean's current avatar, or the default drawable.
        ImageLoad.displayAvaterImg(iv_head_pic, userBean?.httpHeadPic, R.drawable.icon_edit_avatar_default)

        et_complete_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Stores the trimmed text, so "  Ann " becomes "Ann". Whitespace alone leaves an
                // empty nickname, which disables submit.
                userBean?.nickName = et_complete_name.text.trim().toString()
                checkContent()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        et_complete_name.setOnClickListener{
            CompleteUserInfoMonitor.obtainMonitor().nickName()
        }

        et_complete_name.run {
            // The watcher is already attached, so this setText also stores the trimmed nickname
            // and runs checkContent.
            this.setText(userBean?.nickName)
        }
        rl_complete_language.setOnClickListener {
            DialogUtil.showChooseLanguageDialog(this,
                    completeUserInfoService?.languages,
                    object : DialogUtil.ConfirmCallback {
                        override fun onConfirm() {
                            // The dialog gets the service's language list. On confirm, both the
                            // shown label and the committed value are read back from the service,
                            // so the choice must live there.
                            LogUtils.e("fission_user", "completeUserInfoService?.languages:" + completeUserInfoService?.languages)

                            tv_complete_language.setText(completeUserInfoService?.getShowLanguage(this@CompleteUserInfoActivity))
                            userBean?.language = completeUserInfoService?.getCommitLanguage()
                            checkContent()
                        }
                    })
            CompleteUserInfoMonitor.obtainMonitor().language()
        }
        tv_complete_language.run {
            this.setText(completeUserInfoService?.getShowLanguage(this@CompleteUserInfoActivity))
        }
        rl_complete_birthday.setOnClickListener {
            val c = Calendar.getInstance()
            // The picker opens on 1 January 1995; Calendar months are zero-based.
            c.set(1995, Calendar.JANUARY, 1)
            this.datePickerDialog = DatePickerDialog(this,
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        val date = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                        tv_complete_birthday.text = date
                        userBean?.birthday = DateUtil.string2Long(date, "yyyy-MM-dd")
                        checkContent()
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            // at most 60 years old
            this.datePickerDialog?.datePicker?.minDate =
                    System.currentTimeMillis() - 60 * 60 * 24 * 365 * 60 * 1000L
            // at least 12 years old
            this.datePickerDialog?.datePicker?.maxDate =
                    System.currentTimeMillis() - 60 * 60 * 24 * 365 * 12 * 1000L
            // Both bounds use 365-day years. For 60 years the Int product before *1000L is
            // 1,892,160,000, just under Int.MAX_VALUE. An age of 69 or more would overflow before
            // the Long multiply.
            this.datePickerDialog?.show()
            CompleteUserInfoMonitor.obtainMonitor().birthday()
        }
        // A birthday of 0 or less counts as unset. The label stays empty, and that keeps submit
        // disabled.
        val birthday: Long = userBean?.birthday!!
        if (birthday > 0) {
            tv_complete_birthday.text = DateUtil.formatDateByLong(birthday)
        }
        rl_complete_gender.setOnClickListener {
            val builder = DialogUtil.getFissionCommonAlertBuilder(this)
            val sexs = arrayOf<CharSequence>(getString(R.string.male),
                    getString(R.string.female))
            // Item 0 maps to male with sex 1; any other item maps to female with sex 2.
            builder.setItems(sexs) { dialog, which ->
                if (which == 0) {
                    tv_complete_gender.text = getString(R.string.male)
                    userBean?.sex = 1
                } else {
                    tv_complete_gender.text = getString(R.string.female)
                    userBean?.sex = 2
                }
                checkContent()
            }
            builder.show()
            CompleteUserInfoMonitor.obtainMonitor().sex()
        }
        tv_complete_gender.run {
            // If the service returns an empty label, submit stays disabled until a gender is
            // picked.
            this.setText(completeUserInfoService?.getShowGender(this@CompleteUserInfoActivity))
        }
        checkContent()

        btn_complete_submit.setOnClickListener {
            // checkContent does not check the avatar, so the button can be enabled without one.
            // headPic is set only by the upload broadcast.
            if (TextUtils.isEmpty(userBean?.headPic)) {//需要上传照片
                Toast.makeText(this, R.string.complete_photo_upload, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (EmojiFilter.containsEmoji(userBean?.nickName)) {//昵称包括表情
                Toast.makeText(this, R.string.complete_nickname_contain_emoji, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!Utils.isLegal(userBean?.nickName)) {//昵称不合法
                Toast.makeText(this, R.string.complete_nickname_not_legal, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Every later path closes this progress: onCompleteFailed closes it directly, and
            // onCompleteSuccess leads to getUserInfo, where both callbacks close it.
            CustomProgress.getInstance().createProgress(this)
            completeUserInfoService?.completeUserInfo(userBean, object : CompleteUserInfoService.CompleteInfoCallback {
                override fun onCompleteSuccess() {
                    // Only flavors whose name starts with "german" also mark the app as having a
                    // registered user.
                    if (BuildConfig.FLAVOR.startsWith("german")) {
                        MyApplication.getInstance().setIsRegisterUser(true)
                    }
                    getUserInfo()
                }

                override fun onCompleteFailed(code: Int) {
                    // 2000013 means the nickname exists and 2000009 means it is prohibited. Every
                    // other code shows the generic server-busy toast.
                    if (code == 2000013) {
                        ToastUtils.toast(R.string.complete_nickname_exist)
                    } else if (code == 2000009) {
                        ToastUtils.toast(R.string.complete_nickname_prohibited)
                    } else {
                        ToastUtils.toast(R.string.server_busy)
                    }
                    CustomProgress.getInstance().closeProgress()
                }
            })
            // Reported on each tap that passes the local checks, before the server answers.
            CompleteUserInfoMonitor.obtainMonitor().next()
        }
        iv_mask.setOnClickListener {
            KeyboardUtil.hideKeyboard(iv_mask)
        }

    }

    /**
     * Finishes only when the self-info request succeeds. On error the progress closes and the
     * screen stays open, so the user can submit again.
     */
    fun getUserInfo() {
        AccountRequest.getSelfInfoRequest(object : AccountSdk.UserInfoCallback {
            override fun onError(code: Int) {
                CustomProgress.getInstance().closeProgress()
            }

            override fun onSuccess(user: User) {
                CustomProgress.getInstance().closeProgress()
                finish()
            }
        })
    }

    /**
     * The nickname comes from the bean, but birthday, language and gender come from the labels'
     * text. A field counts as filled only once its label shows something.
     */
    fun checkContent() {
        var isOk = true
        if (TextUtils.isEmpty(userBean?.nickName)) {
            isOk = false
        }
        if (TextUtils.isEmpty(tv_complete_birthday.text)) {
            isOk = false
        }
        if (TextUtils.isEmpty(tv_complete_language.text)) {
            isOk = false
        }
        if (TextUtils.isEmpty(tv_complete_gender.text)) {
            isOk = false
        }
        if (isOk) {
            btn_complete_submit.isEnabled = true
        } else {
            btn_complete_submit.isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is cleared after unregistering, so it is never unregistered twice.
        broadcastReceiver?.run {
            this@CompleteUserInfoActivity.unregisterReceiver(broadcastReceiver)
            broadcastReceiver = null
        }
        CompleteUserInfoMonitor.obtainMonitor().back()
    }

    /**
     * Created as a property initializer, so it exists before onCreate registers it.
     */
    internal var broadcastReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("action_upload_success" == intent.action) {
                // The local crop path is used only to show the avatar at once. The crop URL goes
                // to headPic, which submit requires, and the original goes to posterPic.
                var localPicUrl = intent.getStringExtra("localCropPath")
                val serverOriginUrl = intent.getStringExtra("serverOriginUrl")
                val serverCropUrl = intent.getStringExtra("serverCropUrl")
                userBean?.run {
                    this.headPic = serverCropUrl
                    this.posterPic = serverOriginUrl
                }
                LogUtils.i(TAG,"upload localPicUrl:" + localPicUrl + ",serverOriginUrl:" + serverOriginUrl + ",serverCropUrl:" + serverCropUrl)
                ImageLoad.displayAvaterImgFromFile(iv_head_pic, localPicUrl, R.drawable.icon_edit_avatar_default)

            }
        }
    }

    override fun doProfilePermission() {
        StartActivityUtil.startTakePhotoActivity(this)
    }

    override fun doWriteStorage() {
        UploadPhotoUtil.chooseLocalPhoto(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            var path: String? = null
            // Request 324 gives a content Uri that is resolved to a file path, and 315 gives a
            // path extra. Any other code, or a null result, leaves path null and starts no crop.
            when (requestCode) {
                // photo picked from local storage
                324 -> path = UriUtil.getRealPathFromURI(this, data?.getData())
                // photo taken with the camera
                315 -> path = data?.getStringExtra("photoPath")
            }
            if (path != null) {
                StartActivityUtil.startCropPhotoActivity(this, path, true, false)
            }
        }
    }
}
