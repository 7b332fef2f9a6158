/*
 * Shows a confirm-or-cancel alert offering a photo at its price and, on confirm, buys it through
 * PurchaseService and applies the result. The constructor builds and shows the dialog at once, so
 * creating the object is enough to display it. Confirming reports agreement to the confirm-window
 * monitor, sends a loading event and then posts the purchase. On success the private chat page is
 * marked unlocked, the balance is changed by the returned photo's price, the listener is told, and
 * the loading is dismissed.
 */
package com.mimelor.lolly.purchase.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.mimelor.lolly.R;
import com.mimelor.lolly.base.events.ShowLoadingEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.monitor.ConfirmWinPageMonitor;
import com.mimelor.lolly.monitor.PrivateChatPageMonitor;
import com.mimelor.lolly.pay.utils.BalanceManager;
import com.mimelor.lolly.purchase.service.PurchaseService;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.DialogUtil;

public class PurchaseDialog {
    private PurchaseListener mListener;
    private PurchaseService mService;
    private Photo mPhoto;
    /**
     * Passed through unchanged as the second argument of the purchase request.
     */
    private int mid;
    private EventSender mSender;

    public interface PurchaseListener{
        void purchaseSuccess(Photo photo);
    }

    public PurchaseDialog(Context context, Photo photo, int mid, final PurchaseListener listener, EventSender sender) {
        mListener = listener;
        mService = new PurchaseService();
        mPhoto = photo;
        this.mid = mid;
        mSender = sender;
        AlertDialog.Builder builder = DialogUtil.getFissionCommonAlertBuilder(context);
        // The price is substituted into the text_purchase format string, so that string needs a
        // placeholder that matches the type getPrice returns.
        builder.setTitle(String.format(context.getString(R.string.text_purchase), photo.getPrice()));
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            // Cancel only notifies the monitor; no request is sent.
            ConfirmWinPageMonitor.obtainMonitor().CannelConfirmWinPage();
            }
        });
        builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmWinPageMonitor.obtainMonitor().AgreeConfirmWinPage();
                purchase();
            }
        });
        builder.show();
    }

    private void purchase() {
        // Loading is shown before the request so the user sees progress while the network call
        // runs.
        mSender.sendEvent(new ShowLoadingEvent(true));
        mService.purchase(mPhoto.getId(), mid, new PurchaseService.Listener() {
            @Override
            public void onSuccess(Photo photo) {
                //解锁聊天，余额变动，
                PrivateChatPageMonitor.obtainMonitor().UnLockedPrivateChatPage();
                // Uses the price of the photo returned by the server, not mPhoto's price.
                BalanceManager.getInstance().changeBalance(false,photo.getPrice());
                // The listener is optional; when it is null this is skipped, but the chat unlock
                // and balance change above still happen.
                if (mListener != null)
                    mListener.purchaseSuccess(photo);
                mSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING));
            }

            @Override
            public void onFail(int err) {

            }
        });
    }
}
