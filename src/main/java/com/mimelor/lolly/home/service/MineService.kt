/*
 * Carries out the server side of the local-user shield setting. handleEvent takes
 * RequestShieldLocalUser events from the event bus, and updateUserInfo posts the new value to the
 * user_update url. The request's callbacks answer with a ResultShieldLocalUser through
 * eventSender, which MinePresenter waits for to clear its loading state. On success the returned
 * user also replaces the account SDK's login user.
 */
package com.mimelor.lolly.home.service

import com.zenlenix.account.AccountSdk
import com.mimelor.lolly.event.EventFactory
import com.mimelor.lolly.event.EventHandler
import com.mimelor.lolly.event.EventSender
import com.mimelor.lolly.home.event.RequestShieldLocalUser
import com.mimelor.lolly.home.event.ResultShieldLocalUser
import com.mimelor.lolly.jsonbean.UserBean
import com.mimelor.lolly.proflie.manager.UrlManager
import com.mimelor.lolly.util.LogUtils
import com.mimelor.sdk.net.HttpManager
import com.mimelor.sdk.net.callback.CallBackEx
import com.mimelor.sdk.net.model.BaseResponse
import com.mimelor.sdk.net.model.HttpResponse
import com.google.gson.JsonObject

class MineService(eventSender: EventSender): EventHandler {
    var eventSender: EventSender
    init {
        this.eventSender = eventSender
    }
    override fun handleEvent(event: EventFactory.FissionEvent) {
        when (event.getEventId()) {
            // Only shield requests are handled, and other event ids are ignored.
            EventFactory.UserInfo.EVENT_REQUEST_SHIELD_LOCAL_USER -> {
                updateUserInfo(event as RequestShieldLocalUser)
            }
            else -> {

            }
        }
    }

    private fun updateUserInfo(event: RequestShieldLocalUser) {
        val jsonObject = JsonObject()
        // The attribute is sent as a JSON string in the user_attr parameter; for example, shield 1
        // gives user_attr={"localShield":1}.
        jsonObject.addProperty("localShield", event.shield);
        val updateUrl = UrlManager.getUrl("user_update")
        HttpManager.post<BaseResponse<UserBean>>(updateUrl)
            .params("user_attr", jsonObject.toString())
            .execute(object : CallBackEx<BaseResponse<UserBean>>() {
                override fun success(response: BaseResponse<UserBean>?) {
                    // Success needs both code 0 and a user payload. The server's localShield is
                    // then passed back with code 0.
                    if (response?.code == 0 && response.dataInfo != null) {
                        // Storing the user here lets later reads of the login user, such as in
                        // MinePresenter, see the new shield state.
                        AccountSdk.getInstance().setLoginUser(response.dataInfo)
                        val event: EventFactory.FissionEvent =
                            ResultShieldLocalUser(0, response.dataInfo.localShield)
                        eventSender.sendEvent(event)
                    } else {
                        // The server's code is forwarded unchanged, so code 0 with no data still
                        // reaches the presenter as a success.
                        val event: EventFactory.FissionEvent = ResultShieldLocalUser(response!!.code)
                        eventSender.sendEvent(event)
                    }
                }

                // Network exceptions and HTTP failures both report code 1, which the presenter
                // treats like any non-zero code.
                override fun exception(response: HttpResponse<BaseResponse<UserBean>>?) {
                    LogUtils.e(
                        "fission_host",
                        "ShieldUrl url:" + response?.httpRequest?.url + "\n error:" + response?.exception
                    )
                    val event: EventFactory.FissionEvent = ResultShieldLocalUser(1)
                    eventSender.sendEvent(event)
                }

                override fun failed(response: HttpResponse<BaseResponse<UserBean>>?, code: Int) {
                    LogUtils.e(
                        "fission_host",
                        "ShieldUrl url:" + response?.httpRequest?.url + "\n failed:" + response?.code()
                    )
                    val event: EventFactory.FissionEvent = ResultShieldLocalUser(1)
                    eventSender.sendEvent(event)
                }

            })
    }
}
