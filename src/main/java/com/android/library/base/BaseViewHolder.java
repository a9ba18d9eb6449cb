/*
 * Builds or recycles a row view and caches its child views by id, so each id is looked up with
 * findViewById only once per row. BaseListAdapter calls get for every row it shows; the setters
 * then fill views through getView and return the holder so calls can be chained.
 */
package com.android.library.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row and caches the views looked up in it. It is kept as the row's tag, so a
 * recycled row reuses its holder.
 */
public class BaseViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private BaseViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        mConvertView = inflater.inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets get find it again when the row comes back as
        // convertView.
        mConvertView.setTag(this);
    }

    /**
     * The holder of convertView, or a new row of layoutId when there is none to reuse.
     */
    static BaseViewHolder get(LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseViewHolder holder;
        // A row whose tag is not a holder is replaced by a newly inflated row instead of being
        // cast.
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            holder = new BaseViewHolder(inflater, parent, layoutId);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        // Set on reuse too, since a recycled row now shows a different position.
        holder.mPosition = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setImageView(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /** the position of the row's item in the adapter */
    public int getPosition() {
        return mPosition;
    }
}
