/*
 * Binds a profile-editing screen's widgets to a UserBean and enables the save button only when an
 * edited value differs from the bound bean. bindData fills the fields and seeds a working language
 * list. Text changes, date picks, language choices and country updates each re-run
 * updateSaveState, which compares the edited values with the bound bean. Saving clones the bean,
 * copies the edited values into the clone and passes it to the Listener. The Listener also
 * validates nickname and intro and handles back. showKeyboard moves the content above the soft
 * keyboard and shows a mask that hides the keyboard when tapped.
 */
package com.mimelor.lolly.userpage.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.EditUserPageMonitor;
import com.mimelor.lolly.util.DateUtil;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.LanguageUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UserInfoEditView {
    private static final String TAG = "UserInfoEditView";
    BaseActivity mContext;
    UserBean mUserBean;
    EditText etName;
    EditText etIntro;
    TextView tvBirthday;
    TextView tvLanguage;
    TextView tvNationality;
    TextView tvSave;
    View paneBirthday;
    View paneLanguage;
    View paneNationality;
    ImageView mImBack;
    /**
     * Edited birthday in epoch milliseconds. It is compared with the bean's birthday to detect a
     * change and is written into the saved copy.
     */
    long mBirthday;
    Listener mListener;
    /**
     * Working copy of the selected language codes. The language dialog edits this list directly,
     * and it is compared in order with the bean's array.
     */
    List<Integer> mLanguage = new ArrayList<>();
    /**
     * Mirrors the save button's enabled state so the host can ask needSave() whether there are
     * unsaved edits.
     */
    boolean mNeedSave;
    View llContent;//包住所有View的布局（可隐藏）
    View vMask;//想隐藏软键盘时可覆盖在llContent上面的蒙层View

    /**
     * Callbacks supplied by the host. The check methods return whether the text is acceptable, and
     * updateSaveState uses the nickname result to force saving off.
     */
    public interface Listener {
        void save(UserBean userBean);

        boolean checkNickName(String nickName);

        boolean checkIntro(String intro);

        void back();
    }


    public UserInfoEditView(BaseActivity context, Listener mListener) {
        this.mContext = context;
        this.mListener = mListener;
        init();
    }


    /**
     * mUserBean is assigned first because the setText calls below fire the text watchers, which
     * call updateSaveState, and that method dereferences mUserBean.
     */
    public void bindData(UserBean userBean) {
        this.mUserBean = userBean;

        etName.setText(mUserBean.getNickName());
        etIntro.setText(mUserBean.getUserDesc());
        tvBirthday.setText(DateUtil.formatDateByLong(mUserBean.getBirthday(), "MM/dd/yyyy"));
        setLanguage(mUserBean.getLanguage());
        mBirthday = mUserBean.getBirthday();
        // Appends the bean's codes to mLanguage after the label is set. From here the dialog edits
        // this list, not the bean.
        initLanguageList(mUserBean.getLanguage());
    }

    public void clearFocus() {
        etIntro.clearFocus();
        etName.clearFocus();
    }

    public boolean needSave() {
        return mNeedSave;
    }

    private void init() {
        etName = (EditText) mContext.findViewById(R.id.id_et_name);
        etIntro = (EditText) mContext.findViewById(R.id.id_et_intro);
        tvBirthday = (TextView) mContext.findViewById(R.id.id_tv_birth);
        tvLanguage = (TextView) mContext.findViewById(R.id.id_tv_language);
        tvNationality = (TextView) mContext.findViewById(R.id.id_tv_nation);
        paneBirthday = mContext.findViewById(R.id.id_pane_birth);
        paneLanguage = mContext.findViewById(R.id.id_pane_language);
        paneNationality = mContext.findViewById(R.id.id_pane_nation);
        mImBack = (ImageView) mContext.findViewById(R.id.id_iv_back);
        tvSave = (TextView) mContext.findViewById(R.id.id_tv_save);
        llContent = mContext.findViewById(R.id.ll_content);
        vMask = mContext.findViewById(R.id.id_pane_mask);

        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //获取焦点
                if (hasFocus) {
                    EditUserPageMonitor.obtainMonitor().nichengEditUserPage();
                }
            }
        });


        etIntro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //获取焦点
                if (hasFocus) {
                    EditUserPageMonitor.obtainMonitor().jieshaozijiEditUserPage();
                }
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.checkNickName(etName.getText().toString());
                }
                updateSaveState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Registering a second focus listener on etName replaces the one set above. When the field
        // loses focus and the Listener rejects the nickname, the soft keyboard is shown again for
        // it.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //判断是否合格
                    if (mListener != null && !mListener.checkNickName(etName.getText().toString())) {
                        // showSoftInput with flags 0 requests the keyboard for etName without
                        // forcing it.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etName, 0);
                    }
                }
            }
        });
        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.checkIntro(etIntro.getText().toString());
                }
                updateSaveState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        paneBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditUserPageMonitor.obtainMonitor().shengriEditUserPage();
                showDatePicker();
            }
        });

        paneNationality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditUserPageMonitor.obtainMonitor().guojiaEditUserPage();
                StartActivityUtil.startSelectCountryActivity(mContext);
            }
        });

        paneLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditUserPageMonitor.obtainMonitor().yuyanEditUserPage();
                showLanguageChoose();
            }
        });

        mImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditUserPageMonitor.obtainMonitor().ReturnEditUserPage();
                if (mListener != null) {
                    mListener.back();
                }
            }
        });

        // Builds the saved result on a clone, so mUserBean keeps the original values that
        // updateSaveState compares against.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditUserPageMonitor.obtainMonitor().saveEditUserPage();
                UserBean userBean = mUserBean.clone();
                userBean.setNickName(etName.getText().toString());
                userBean.setUserDesc(etIntro.getText().toString());
                userBean.setBirthday(mBirthday);
                userBean.setLanguage(getLanguageArray());
                // The country comes from the TextView's tag, which setCountryTag sets, not from
                // the displayed name. With no tag an empty string is saved.
                userBean.setCountry(tvNationality.getTag() == null ? "" : tvNationality.getTag().toString());
                if (mListener != null) {
                    mListener.save(userBean);
                }

            }
        });

        vMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the mask only hides the keyboard. The mask is visible while showKeyboard
                // has a non-zero height.
                KeyboardUtil.hideKeyboard(llContent);

            }
        });
    }


    /**
     * Calls updateSaveState, which reads tvNationality's tag, so call setCountryTag first or the
     * new country is not seen as a change.
     */
    public void setCountry(String CountryName) {
        tvNationality.setText(CountryName);
        updateSaveState();
    }

    public void setCountryTag(String tag) {
        tvNationality.setTag(tag);
    }

    private void setLanguage(int[] languages) {
        String languageString = LanguageUtil.getLanguageString(mContext, languages);
        tvLanguage.setText(languageString);
    }

    /**
     * Recomputes mNeedSave and the save button from scratch. If the Listener rejects the nickname,
     * saving is off. Otherwise it is on when any of name, intro, birthday, country or languages
     * differs from mUserBean.
     */
    private void updateSaveState() {
        boolean enable = false;
        if (etName.getText().toString() != null && (getLanguageArray() != null || getLanguageArray().length != 0)) {
            if (mListener != null && !mListener.checkNickName(etName.getText().toString())) {
                mNeedSave = enable;
                tvSave.setEnabled(mNeedSave);
                return;
            } else {

                boolean name_enabled = false;
                // Any difference from the bean's nickname counts, including added or removed
                // whitespace.
                if (etName.getText() != null && !mUserBean.getNickName().equals(etName.getText().toString())) {
                    name_enabled = true;
                }
                LogUtils.e(TAG, "服务器的介绍 - " + mUserBean.getUserDesc() + ",本地的介绍 - " + etIntro.getText());

                boolean int_enable = false;
                // A null saved intro counts as unchanged while the field is empty. Once text is
                // typed it counts as changed.
                if (mUserBean.getUserDesc() == null && !TextUtils.isEmpty(etIntro.getText().toString())) {
                    int_enable = true;
                } else if (mUserBean.getUserDesc() != null && !mUserBean.getUserDesc().equals(etIntro.getText().toString())) {
                    int_enable = true;
                }

                boolean bir_enable = false;
                if (mUserBean.getBirthday() != mBirthday) {
                    bir_enable = true;
                }
                boolean nation_enable = false;
                // The country counts as changed only when a tag is present. A null saved country
                // needs a non-empty tag, and a non-null one needs a tag that differs from it.
                if (mUserBean.getCountry() == null && tvNationality.getTag() != null && !TextUtils.isEmpty(tvNationality.getTag().toString())) {
                    nation_enable = true;
                } else if (mUserBean.getCountry() != null && tvNationality.getTag() != null && !mUserBean.getCountry().equals(tvNationality.getTag().toString())) {
                    nation_enable = true;
                }

                boolean lan_enable = false;
                // Arrays.equals is order-sensitive: saved [1, 2] against edited [2, 1] counts as a
                // change even though the same languages are chosen.
                if (!Arrays.equals(mUserBean.getLanguage(), getLanguageArray())) {
                    lan_enable = true;
                }

                LogUtils.e(TAG, "名字 ：" + name_enabled + ",生日：" + bir_enable + ",语言 ：" + lan_enable + ",国家：" + nation_enable + ",介绍：" + int_enable);

                // Any single changed field enables saving. When all five flags are false, saving
                // is disabled.
                if (name_enabled || bir_enable || lan_enable || nation_enable || int_enable) {
                    mNeedSave = !enable;
                    tvSave.setEnabled(mNeedSave);
                } else {
                    mNeedSave = enable;
                    tvSave.setEnabled(mNeedSave);
                }
            }
        } else {
            mNeedSave = enable;
            tvSave.setEnabled(mNeedSave);
        }


    }

    /**
     * Opens a date dialog preset to the bean's saved birthday and stores the pick in mBirthday.
     * Selectable dates run from 60 years ago up to 12 years ago, counted from now.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mUserBean.getBirthday());
        final DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                //yyyy-MM-dd
                final String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvBirthday.setText(date);
                mBirthday = DateUtil.string2Long(date, "yyyy-MM-dd");
                updateSaveState();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar earliestBirthCal = Calendar.getInstance();
        // Calendar.add with a negative amount moves the date back that many years from the current
        // moment.
        earliestBirthCal.add(Calendar.YEAR, -60);
        Calendar latestBirthCal = Calendar.getInstance();
        latestBirthCal.add(Calendar.YEAR, -12);

        dialog.getDatePicker().setMinDate(DateUtil.date2Long(earliestBirthCal.getTime()));
        dialog.getDatePicker().setMaxDate(DateUtil.date2Long(latestBirthCal.getTime()));
        dialog.show();
    }

    /**
     * The dialog receives mLanguage itself and changes it. onConfirm then refreshes the label and
     * the save state from the updated list.
     */
    private void showLanguageChoose() {
        DialogUtil.showChooseLanguageDialog(mContext, mLanguage, new DialogUtil.ConfirmCallback() {
            @Override
            public void onConfirm() {
                setLanguage(getLanguageArray());
                updateSaveState();
            }
        });
    }

    /**
     * Copies mLanguage into a new int array in list order. An empty list gives a zero-length
     * array, never null.
     */
    private int[] getLanguageArray() {
        int[] arr = new int[mLanguage.size()];
        for (int i = 0; i < mLanguage.size(); i++) {
            arr[i] = mLanguage.get(i);
        }
        return arr;
    }

    private void initLanguageList(int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            mLanguage.add(arr[i]);
        }
    }


    /**
     * A height of 0 means the keyboard is hidden, so the mask goes away. The bottom margin is set
     * to the height, so 0 restores the layout. The cast requires llContent's parent to be a
     * RelativeLayout.
     */
    public void showKeyboard(int keyboardHeight) {//包住所有布局的底部让出软键盘高度，软键盘弹出时显示蒙层
        if (keyboardHeight == 0) {
            vMask.setVisibility(View.GONE);
        } else {
            vMask.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) llContent.getLayoutParams();
        p.bottomMargin = keyboardHeight;
        llContent.setLayoutParams(p);
    }


}
