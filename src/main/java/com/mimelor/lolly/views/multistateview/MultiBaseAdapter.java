/*
 * Subclasses supply createHolder and bindData, which the RecyclerView callbacks call; this class
 * owns the row list, changes it through its own methods and notifies the view after each change.
 * Click handlers are set on each row at bind time.
 */
package com.mimelor.lolly.views.multistateview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: keeps the rows in datas and reports row clicks and long
 * clicks with their position. Subclasses create and bind the holders.
 */
public abstract class MultiBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    /**
     * Owned by the adapter; setDatas and addData copy the given elements into this list.
     */
    protected ArrayList<T> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnLongClickListener onLongClickListener;

    public MultiBaseAdapter(Context context) {
        this.mContext = context;
    }

    public abstract VH createHolder(ViewGroup parent, int viewType);

    public abstract void bindData(VH viewHolder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        bindData(holder, position);
        // Handlers are set on every bind and look up the listener at tap time, so a listener set
        // after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition gives the row's position now, not when it was bound, so
                    // it stays right after inserts and removals; it can be
                    // RecyclerView.NO_POSITION (-1) just after notifyDataSetChanged or for a
                    // removed row.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickListener == null) {
                    // Returning false with no listener leaves the long press unhandled, so it can
                    // fall through to other handling.
                    return false;
                }
                onLongClickListener.onLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public List<T> getDatas() {
        // Returns the live list; edits made through it are not followed by a notify, so the caller
        // must call one.
        return datas;
    }

    /**
     * Replaces the rows.
     */
    public void setDatas(List<T> list) {
        datas.clear();
        // A null list clears all rows.
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the rows; null adds none.
     */
    public void addData(List<T> list) {
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(T item) {
        datas.add(item);
        notifyDataSetChanged();
    }

    public void clearList() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        datas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Puts the item at the position and redraws only that row.
     */
    public void update(T item, int position) {
        datas.set(position, item);
        notifyItemChanged(position);
    }

    public void remove(T item) {
        // Removes the first element equal to item; the view is notified even if nothing was
        // removed.
        datas.remove(item);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        void onLongClick(View view, int position);
    }
}
