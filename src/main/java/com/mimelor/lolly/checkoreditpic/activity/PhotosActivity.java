/*
 * Shows a user's photos as swipeable full-screen pages with an icon indicator, and lets a viewer
 * pay to unlock charged photos. The photo list, the self flag and the start page come in through
 * the launching Intent. init reads them, and bindData builds a PhotosAdapter whose listener calls
 * back into this activity. An unlock tap leads to purchase, which checks login and balance before
 * opening a PurchaseDialog. On success, updatePhotos patches the matching entry in mPhotos,
 * broadcasts the whole list for the photo wall and rebuilds the adapter at the remembered page.
 */
package com.mimelor.lolly.checkoreditpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.checkoreditpic.adapter.PhotosAdapter;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.EditUserPageMonitor;
import com.mimelor.lolly.monitor.HostPageMonitor;
import com.mimelor.lolly.purchase.dialog.PurchaseDialog;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人图片列表展示界面
 *
 */
public class PhotosActivity extends BaseEventActivity {
    /**
     * 图片列表KEY
     */
    public static final String EXTRA_KEY_PHOTOS = "photos";

    /**
     * 是否是当前登录用户
     */
    public static final String EXTRA_KEY_IS_SELF = "isSelf";

    /**
     * 点击图片的位置
     */
    public static final String EXTRA_KEY_POSITION = "position";

    private ViewPager mPhotosViewPager;
    private IconPageIndicator mIndicator;
    private PhotosAdapter mAdapter;
    private List<Photo> mPhotos;
    private boolean isSelf;

    /**
     * Page shown when the pager is bound. It starts from the Intent and is moved to the unlocked
     * photo's index before a purchase, so a rebuild after success reopens that same page.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photos);
        init();
    }

    private void init() {
        mPhotosViewPager = (ViewPager) findViewById(R.id.id_vp_photos);
        mIndicator = (IconPageIndicator) findViewById(R.id.id_ipi_photos);

        // The extra must be a serializable List of Photo. Later edits to its items, the adapter
        // rebuild and the broadcast all go through this one list.
        mPhotos = (List<Photo>) getIntent().getSerializableExtra(EXTRA_KEY_PHOTOS);
        isSelf = getIntent().getBooleanExtra(EXTRA_KEY_IS_SELF, false);
        mPosition = getIntent().getIntExtra(EXTRA_KEY_POSITION, 0);
        // The dot indicator only appears for two or more photos; with a single photo it is hidden.
        if (mPhotos.size() > 1)
            mIndicator.setVisibility(View.VISIBLE);
        else
            mIndicator.setVisibility(View.GONE);
        bindData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 绑定以及刷新数据
     */
    private void bindData() {
        mAdapter = PhotosAdapter.create(this, isSelf, mPhotos, new PhotosAdapter.AdapterListener() {
            @Override
            public void onUnlock(Photo photo) {
                // The photo passed here is the same object the adapter took from mPhotos, so
                // indexOf finds its page.
                mPosition = mPhotos.indexOf(photo);
                purchase(photo);
            }

            @Override
            public void onFinish() {
                // The back tap is reported to the edit-page monitor for one's own photos and to
                // the host-page monitor otherwise, and the screen closes in both cases.
                if (isSelf) {
                    EditUserPageMonitor.obtainMonitor().datufanhuiEditUserPage();//编辑页面大图界面点击返回
                } else {
                    HostPageMonitor.obtainMonitor().datufanhui();//主页点击大图界面返回按钮
                }
                finish();
            }
        });
        mPhotosViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPhotosViewPager, mPosition);
    }

    /**
     * 购买解锁
     */
    private void purchase(Photo photo) {
        // A user who is not logged in is sent to login and nothing is bought. Otherwise the
        // balance must be at least the price: balance 10 and price 10 opens the dialog, while
        // balance 9 goes to the recharge prompt.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(PhotosActivity.this);
        } else {
            UserBean user = (UserBean) AccountSdk.getInstance().getLoginUser();
            if (user.getBalance() >= photo.getPrice()) {
                new PurchaseDialog(this, photo, -1, new PurchaseDialog.PurchaseListener() {
                    @Override
                    public void purchaseSuccess(Photo photo) {
                        updatePhotos(photo);
                    }
                }, mEventSender);
            } else {
                DialogUtil.showToReChange(PhotosActivity.this);
            }
        }
    }

    private void updatePhotos(Photo photo) {
        for (Photo item : mPhotos) {
            // Entries are matched by id, not by reference, and only the first match takes the new
            // URL and pay state.
            if (item.getId() == photo.getId()) {
                item.setUrl(photo.getUrl());
                item.setPayState(photo.getPayState());
                break;
            }
        }
        sendPhotoWallUpdateBroadcast();
        // Rebuilding the adapter recreates every page view, so the unlocked photo loses its pay
        // pane and loads its new URL.
        bindData();
    }

    /**
     * 发送广播更新图片墙
     */
    private void sendPhotoWallUpdateBroadcast() {
        Intent intent = new Intent("action_update_photo_wall");
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_PHOTOS, (ArrayList<Photo>) mPhotos);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }


}
