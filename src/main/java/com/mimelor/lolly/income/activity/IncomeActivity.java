/*
 * Hosts the income home screen: after setting its layout and the toolbar top padding, it creates
 * an IncomeService and then an IncomePresenter that share the activity's event sender, and
 * registers each as an event handler. On destroy the service's onDestory runs before the
 * superclass teardown.
 */
package com.mimelor.lolly.income.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.income.presenter.IncomePresenter;
import com.mimelor.lolly.income.service.IncomeService;

/**
 * 文件描述：收益-首页
 */

public class IncomeActivity extends BaseEventActivity {

    private IncomeService mIncomeService;
    private IncomePresenter mIncomePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        setTopPadding(R.id.rl_toolbar);

        init();
    }

    private void init()
    {
        mIncomeService = new IncomeService(mEventSender, IncomeActivity.this);
        registEventHandle(mIncomeService);
        mIncomePresenter =  new IncomePresenter(IncomeActivity.this, mEventSender);
        registEventHandle(mIncomePresenter);
    }

    @Override
    protected void onDestroy() {
        mIncomeService.onDestory();
        super.onDestroy();
    }
}
