/*
 * A screen for picking a country, assembled from a service and a list presenter that share this
 * activity's event sender and are registered as event handlers. The public keys and codes are
 * constants that other classes can use when they start this screen for a result.
 */
package com.mimelor.lolly.userpage.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.presenter.SelectCountryListPresenter;
import com.mimelor.lolly.userpage.service.SelectCountryService;

public class SelectCountryActivity extends BaseEventActivity {
    private SelectCountryService mSelectCountryService;
    private SelectCountryListPresenter mSelectCountryListPresenter;
    public static final String KEY_COUNTY = "key_county";
    public static final String KEY_COUNTY_CODE = "key_county_code";
    public static final int REQUEST_CODE = 2017;
    public static final int RESULE_CODE = 2018;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcountry);
        setTopPadding(R.id.rl_toolbar);
        // The service is created and registered before the presenter; both get the same
        // mEventSender.
        mSelectCountryService = new SelectCountryService(this, mEventSender);
        registEventHandle(mSelectCountryService);
        mSelectCountryListPresenter = new SelectCountryListPresenter(this, mEventSender);
        registEventHandle(mSelectCountryListPresenter);
    }
}
