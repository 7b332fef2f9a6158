/*
 * Fills a read-only profile screen from a UserInfo. It formats the age, id, join month, languages
 * and gender badge. For hosts it shows either a free-time label or a price, depending on whether
 * the current app user has free time left. The country is not set by bindData and must be passed
 * separately through setCountry.
 */
package com.mimelor.lolly.userpage.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.util.DateUtil;
import com.mimelor.lolly.util.LanguageUtil;

/**
 * Looks up its TextViews in the activity once in the constructor, so the activity's layout must
 * already contain these ids when it is created.
 */
public class UserInfoView {

    private Activity mContext;
    private TextView tvName;
    private TextView tvAge;
    private TextView tvId;
    private TextView tvSign;
    private TextView tvPrice;
    private TextView tvCountry;
    private TextView tvLanguage;
    private TextView tvJoinTime;
    private View paneGender;
    private ImageView ivGender;
    private UserInfo mUserInfo;

    public UserInfoView(Activity mContext) {
        this.mContext = mContext;
        init();
    }

    public void bindData(UserInfo userInfo) {
        mUserInfo = userInfo;
        tvName.setText(userInfo.getNickName());
        setAge(userInfo.getBirth());
        setId(userInfo.getUid());
        tvSign.setText(userInfo.getDesc());
        // The price row appears only for hosts. Non-hosts hide it with GONE, so it takes no space.
        if (userInfo.isHost()) {
            tvPrice.setVisibility(View.VISIBLE);
            // Free time is read from the logged-in user, not from the profile shown. Any positive
            // value replaces the price with the free-time text.
            if (MyApplication.getInstance().getCurrentUser().getFreeTime() > 0) {//有免费时长
                tvPrice.setText(R.string.text_free_time);
            } else {//没有免费时长
                setPrice(userInfo.getHostInfo().getPrice());
            }
        } else {
            tvPrice.setVisibility(View.GONE);
        }

        setLanguage(userInfo.getLanguage());
        setJoinTime(userInfo.getJoinTime());
        setGender(userInfo.getSex());
    }

    public void setCountry(String country) {
        tvCountry.setText(country);
    }


    private void init() {
        tvName = (TextView) mContext.findViewById(R.id.id_tv_name);
        tvAge = (TextView) mContext.findViewById(R.id.id_tv_age);
        tvId = (TextView) mContext.findViewById(R.id.id_tv_id);
        tvSign = (TextView) mContext.findViewById(R.id.id_tv_sign);
        tvPrice = (TextView) mContext.findViewById(R.id.id_tv_price);
        tvCountry = (TextView) mContext.findViewById(R.id.id_tv_country);
        tvLanguage = (TextView) mContext.findViewById(R.id.id_tv_language);
        tvJoinTime = (TextView) mContext.findViewById(R.id.id_tv_join_time);
        paneGender = mContext.findViewById(R.id.id_pane_gender);
        ivGender = (ImageView) mContext.findViewById(R.id.id_iv_gender);
    }

    /**
     * Age counts whole years only, so a birthday later this year is not yet counted;
     * e.g. born December 2000, shown in January 2020, gives 19.
     */
    private void setAge(long birth) {
        tvAge.setText(DateUtil.getAge(birth) + "");
    }

    private void setId(int id) {
        // The id_title string must hold one format slot that accepts an int, which is filled with
        // the uid.
        String s = String.format(mContext.getString(R.string.id_title), id);
        tvId.setText(s);
    }

    private void setPrice(int price) {
        // Formats four times the price into text_price, so a price of 5 is shown as 20.
        String s = String.format(mContext.getString(R.string.text_price), price * 4);
        tvPrice.setText(s);
    }

    private void setLanguage(int[] languages) {
        String languageString = LanguageUtil.getLanguageString(mContext, languages);
        tvLanguage.setText(languageString);
    }

    private void setJoinTime(long joinTime) {
        // "MMMM yyyy" gives the full month name followed by the four-digit year.
        String joinTimeText = DateUtil.formatDateByLong(joinTime, "MMMM yyyy");
        tvJoinTime.setText(joinTimeText);
    }

    private void setGender(int gender) {
        // Any gender value other than GENDER_MALE gets the female icon and background.
        ivGender.setImageResource(gender == UserInfo.GENDER_MALE ? R.drawable.icon_mine_male : R.drawable.icon_mine_female);
        paneGender.setBackgroundResource(gender == UserInfo.GENDER_MALE ? R.drawable.bg_gender_male : R.drawable.bg_gender_female);
    }

}
