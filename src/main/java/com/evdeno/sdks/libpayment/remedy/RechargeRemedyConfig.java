/*
 * Holds the settings that RechargeRemedyManager reads while resubmitting purchases. The nested
 * GooglePay carries three values: the user id that is compared with the user returned by a remedy,
 * the submit URL handed to each remedy, and a token. Nothing here is checked. The manager
 * dereferences getGooglePay() on every submit, so setGooglePay must be called before submitting
 * begins.
 */
package com.evdeno.sdks.libpayment.remedy;

public class RechargeRemedyConfig {
    private GooglePay mGooglePay;

    public GooglePay getGooglePay() {
        return mGooglePay;
    }

    public void setGooglePay(GooglePay googlePay) {
        mGooglePay = googlePay;
    }

    public static class GooglePay{
        private String userId;
        private String submitUrl;
        private String token;

        public GooglePay(String userId, String submitUrl, String token) {
            this.userId = userId;
            this.submitUrl = submitUrl;
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getSubmitUrl() {
            return submitUrl;
        }

        public void setSubmitUrl(String submitUrl) {
            this.submitUrl = submitUrl;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
