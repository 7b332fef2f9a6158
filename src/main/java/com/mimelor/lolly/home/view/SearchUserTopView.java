/*
 * Handles the search bar at the top of the search screen: a cancel button that closes the activity
 * and logs the cancel, a text field, a clear button and a search icon. The field's text controls
 * whether the clear button shows. Both the keyboard's search action and the icon hand off to the
 * SearchListener, which then reads the query through getSearchUserId. hideImm and closeInput
 * remove focus and dismiss the soft keyboard.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.monitor.SearchPageMonitor;

/**
 * 搜索顶部
 */

public class SearchUserTopView {
    private static final String TAG = "SearchUserTopView";

    protected EventSender eventSender;
    protected Activity activity;

    private TextView mTvCancel;
    private ImageView mImClear;
    private EditText mEtSearch;
    private SearchListener searchListener;
    private ImageView mImSearch;

    public SearchUserTopView(Activity activity, EventSender eventSender, SearchListener searchListener) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.searchListener = searchListener;
        initView();
        initEvent();
    }

    private void initView() {
        View rootView = activity.getWindow().getDecorView();
        mTvCancel = rootView.findViewById(R.id.tv_cancel);
        mImClear = rootView.findViewById(R.id.im_clear_search_str);
        mEtSearch = rootView.findViewById(R.id.et_search);
        mImSearch = rootView.findViewById(R.id.im_search_icon);
    }

    private void initEvent() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the activity's end, so the monitor call that follows still
                // runs.
                activity.finish();
                SearchPageMonitor.obtainMonitor().cancel();
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only while the field has text; INVISIBLE rather than GONE
                // keeps its space reserved in the layout.
                if (editable.toString() != null && !TextUtils.isEmpty(editable.toString())) {
                    mImClear.setVisibility(View.VISIBLE);
                } else {
                    mImClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a search, and other actions are
                // ignored. Returning false lets the editor go on with its default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                    searchListener.searchUser();
                }
                return false;
            }
        });

        mImClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which hides this button again.
                mEtSearch.setText("");
            }
        });

        mImSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchListener != null) {
                    searchListener.searchUser();
                }
            }
        });
    }

    /**
     * Trims surrounding whitespace, so input of only spaces yields an empty string, and the caller
     * has to check for that.
     */
    public String getSearchUserId() {
        return mEtSearch.getText().toString().trim();
    }

    /**
     * Clears focus before hiding, so the field does not keep the keyboard attached; the hide
     * request uses the field's window token.
     */
    public void hideImm() {
        mEtSearch.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
    }

    /**
     * Does the same as hideImm but only while the field has focus, so repeated calls do nothing
     * once focus is gone.
     */
    public void closeInput() {
        if (mEtSearch.hasFocus()) {
            mEtSearch.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    public interface SearchListener {
        void searchUser();
    }

}
