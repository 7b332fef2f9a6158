/*
 * Builds the country list for a country picker when a country-list request event arrives. It reads
 * a JSON array from a raw resource and turns each entry into a SortCountryBean holding the name,
 * dial code, code and a one-character sort letter. It then sorts the collected list with
 * CountryComparator and reports it through the event sender as a RequestCountyListFinalEvent.
 * Parsed entries build up in one list owned by the instance.
 */
package com.mimelor.lolly.userpage.service;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.userpage.event.RequestCountyListFinalEvent;
import com.mimelor.lolly.userpage.model.SortCountryBean;
import com.mimelor.lolly.util.CountryComparator;
import com.mimelor.lolly.util.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class SelectCountryService implements EventHandler {
    private static final String TAG = SelectCountryService.class.getSimpleName();
    private Activity activity;
    private EventSender mEventSender;
    /**
     * Created once in the constructor and only ever added to, so entries from earlier loads stay
     * in the list.
     */
    private ArrayList<SortCountryBean> mAllCountryList;
    private CountryComparator mCountryComparator;

    public SelectCountryService(Activity activity, EventSender eventSender) {
        this.activity = activity;
        mEventSender = eventSender;
        mAllCountryList = new ArrayList<>();
        mCountryComparator = new CountryComparator();

    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {

        // Only the country-list request is handled; every other event id is ignored.
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_REQUEST_COUNTRY_LIST:
                getCountryList();
                break;
            default:
                break;
        }
    }


    private void getCountryList() {
        SortCountryBean countrySortModel = null;
        try
        {
            InputStream in = activity.getResources().openRawResource(R.raw.diallingcode);
            String text= FileUtils.readTextInputStream(in);
            JSONArray jsonArray = JSON.parseArray(text);

            for (int i =0 ;i< jsonArray.size();i++)
            {
                // Each array element supplies "name", "dial_code" and "code"; the name also sets
                // the sort letter.
                JSONObject obj= jsonArray.getJSONObject(i);
                String countryName=obj.getString("name");
                String countryNumber = obj.getString("dial_code");
                String countryCode = obj.getString("code");
                countrySortModel = new SortCountryBean(countryName,countryNumber,countryCode);
                // For example, a name of " albania" gets the sort letter "A", and a blank name
                // gets a null letter.
                String sortLetter = getSortLetterBySortKey(countryName);
                countrySortModel.sortLetters = sortLetter;
                mAllCountryList.add(countrySortModel);
            }
        }catch (Exception e)
        {
            // Any exception while opening, reading or parsing the resource ends the loop and sends
            // a failure event.
            mEventSender.sendEvent(new RequestCountyListFinalEvent(false));
        }
        Collections.sort(mAllCountryList, mCountryComparator);
        mEventSender.sendEvent(new RequestCountyListFinalEvent(true,mAllCountryList));
    }

    /**
     * Trims the key and returns its first character upper-cased, so "  japan" gives "J". A null or
     * all-whitespace key returns null. The upper-casing already happens before the A–Z check, so
     * the check changes nothing.
     */
    public String getSortLetterBySortKey(String sortKey)
    {
        String sortString = null;
        if (sortKey == null || "".equals(sortKey.trim()))
        {
            return  null;
        }

        sortString = sortKey.trim().substring(0, 1).toUpperCase();
        if (sortString.matches("[A-Z]")) {
            sortString = sortString.toUpperCase();
        }
        return sortString;
    }
}
