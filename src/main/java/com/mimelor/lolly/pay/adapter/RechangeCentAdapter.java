/*
 * Binds RechangeBean rows for a recharge product list. Each row shows a price, a point balance, an
 * optional bonus, a tv_once view that is hidden once the product has been bought, and a divider on
 * every row except the last. Tapping the price passes the row position to PaymentListener. The
 * adapter starts no payment itself, so taps do nothing until setPaymentListener is called.
 */
package com.mimelor.lolly.pay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.pay.model.RechangeBean;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;

public class RechangeCentAdapter extends MultiBaseAdapter<RechangeBean, RechangeCentAdapter.RechangeCentViewholder> {
    private static final String TAG = "RechangeCentAdapter";

    public RechangeCentAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(RechangeCentViewholder viewHolder, final int position) {
        final RechangeBean product = datas.get(position);
        LogUtils.e(TAG, "该条支付数据 - " + position + " = " + product);

        // The listener keeps the position passed to this bind. pay therefore reports the row index
        // as of this bind and does not look it up again at click time.
        viewHolder.mTvPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPaymentListener != null) {
                    mPaymentListener.pay(position);
                }
            }
        });
        // Integer division drops the remainder. A money value of 1999 shows as 19, and any value
        // below 100 shows as 0.
        int price = product.getProduct().money / 100;//取整
        viewHolder.mTvPrice.setText(String.format(mContext.getResources().getString(R.string.rechange_count), price));
        viewHolder.mTvPoint.setText(String.valueOf(product.getProduct().balance));
        // The bonus line appears only for a positive returnBalance. Zero or a negative value hides
        // it with GONE, so it takes no space.
        if (product.getProduct().returnBalance > 0) {
            viewHolder.mTvPointExtra.setVisibility(View.VISIBLE);
            viewHolder.mTvPointExtra.setText(String.format(mContext.getResources().getString(R.string.bonus), product.getProduct().returnBalance));
        } else {
            viewHolder.mTvPointExtra.setVisibility(View.GONE);
        }

        // isRechange is true for products recorded as already bought, and that hides tv_once.
        // Every other row shows it.
        if (product.isRechange()) {
            viewHolder.mTvOnce.setVisibility(View.GONE);
        } else {
            viewHolder.mTvOnce.setVisibility(View.VISIBLE);
        }

        // Only the final row drops its divider line.
        if (position == getItemCount() - 1) {
            viewHolder.mLine.setVisibility(View.GONE);
        } else {
            viewHolder.mLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RechangeCentViewholder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rechange_cent, parent, false);
        return new RechangeCentViewholder(view);
    }

    //----------------------------------------接口---------------------------------------

    /**
     * 触发支付的接口
     */
    public interface PaymentListener {
        /**
         * @param pos 那一条开始购买
         */
        void pay(int pos);
    }

    /**
     * This field is public and may be null. bindData's click handler checks it on every tap.
     */
    public PaymentListener mPaymentListener;

    public void setPaymentListener(PaymentListener paymentListener) {
        mPaymentListener = paymentListener;
    }

    //----------------------------------------Viewholder---------------------------------------
    static class RechangeCentViewholder extends RecyclerView.ViewHolder {
        private TextView mTvPoint;
        private TextView mTvPointExtra;
        private TextView mTvPrice;
        private View mLine;
        private TextView mTvOnce;

        public RechangeCentViewholder(View itemView) {
            super(itemView);
            mTvPoint = (TextView) itemView.findViewById(R.id.tv_point);
            mTvPointExtra = (TextView) itemView.findViewById(R.id.tv_point_extra);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTvOnce = (TextView) itemView.findViewById(R.id.tv_once);
            mLine = itemView.findViewById(R.id.v_line);
        }
    }
}
