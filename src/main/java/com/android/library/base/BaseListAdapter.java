/*
 * Adapts a list of beans to a list view. getView(int, View, ViewGroup) gets a recycled or new row
 * holder from BaseViewHolder, then hands it and the bean at that position to the subclass's
 * getView(BaseViewHolder, T) to fill in. The count comes from the shared list, which removeItem
 * edits before asking the view to redraw.
 */
package com.android.library.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of beans, one row of the given layout per bean. Subclasses fill a row in
 * {@link #getView(BaseViewHolder, Object)}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mBeanList;
    private int mItemLayout;

    public BaseListAdapter(Context context, int itemLayout) {
        // Starts with an empty ArrayList, so getCount is 0 until items go into mBeanList.
        this(context, new ArrayList<T>(), itemLayout);
    }

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    public BaseListAdapter(Context context, List<T> list, int itemLayout) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBeanList = list;
        mItemLayout = itemLayout;
    }

    public abstract void getView(BaseViewHolder holder, T bean);

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return mBeanList == null ? 0 : mBeanList.size();
    }

    @Override
    public T getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = BaseViewHolder.get(mInflater, convertView, parent, mItemLayout, position);
        getView(holder, getItem(position));
        return holder.getConvertView();
    }

    public void removeItem(int position) {
        mBeanList.remove(position);
        notifyDataSetChanged();
    }
}
