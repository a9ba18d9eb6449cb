/*
 * Bottom-anchored dialog with three linked wheels for choosing a province, city and district from
 * the local area table. Each wheel is backed by an AreaPickerAdapter over a list that DbHelper
 * returns for a parent RegionId: the first wheel lists rows with ParentId 0, and each lower wheel
 * lists the children of the item currently shown above it. Change listeners reload the lower
 * wheels, and the confirm button passes the three current entries to the OnSelectedListener before
 * dismissing.
 */
package com.lanrodex.business.addr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.library.view.wheelview.AbstractWheelTextAdapter;
import com.android.library.view.wheelview.OnWheelChangedListener;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.R;

import java.util.List;

public class AreaPicker extends Dialog implements View.OnClickListener {
    /**
     * Optional; when unset, confirming just closes the dialog.
     */
    private OnSelectedListener mListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(AreaBean first, AreaBean second, AreaBean third);
    }

    public AreaPicker(Context context) {
        super(context, R.style.normal_dialog);
    }

    private WheelView mFirst;
    private WheelView mSecond;
    private WheelView mThird;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The no-title feature is requested before setContentView, the order Android requires for
        // window features.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with full width and wrap-content height makes the dialog sit across the
        // bottom edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.layout_area_select);

        mFirst = (WheelView) findViewById(R.id.first_row);
        mSecond = (WheelView) findViewById(R.id.second_row);
        mThird = (WheelView) findViewById(R.id.third_row);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);

        setWheel();
    }

    private void setWheel() {
        // Picking a first-level entry reloads the second wheel and resets it to item 0, then loads
        // the third from that item (or empties it when there is no second level), so the three
        // wheels stay consistent.
        mFirst.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                AreaBean model = ((AreaPickerAdapter) mFirst.getViewAdapter()).getCurrentArea(mFirst.getCurrentItem());
                // A fresh DbHelper is made for every query because getArea closes its database
                // when done.
                List<AreaBean> listSecond = new DbHelper(getContext()).getArea(model.RegionId);
                mSecond.setViewAdapter(new AreaPickerAdapter(getContext(), listSecond));
                mSecond.setCurrentItem(0);
                if (listSecond != null && listSecond.size() > 0) {
                    List<AreaBean> listThird = new DbHelper(getContext()).getArea(listSecond.get(0).RegionId);
                    mThird.setViewAdapter((new AreaPickerAdapter(getContext(), listThird)));
                    mThird.setCurrentItem(0);
                } else {
                    // With no second level the third wheel gets that same empty list, so both
                    // lower wheels show nothing.
                    mThird.setViewAdapter(new AreaPickerAdapter(getContext(), listSecond));
                }
            }
        });
        mSecond.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                AreaBean model = ((AreaPickerAdapter) mSecond.getViewAdapter()).getCurrentArea(mSecond.getCurrentItem());
                // Changing the second wheel only reloads the third, leaving the first untouched.
                List<AreaBean> listThird = new DbHelper(getContext()).getArea(model.RegionId);
                mThird.setViewAdapter((new AreaPickerAdapter(getContext(), listThird)));
                mThird.setCurrentItem(0);
            }
        });
        // The third wheel has no dependents, so its change needs no action.
        mThird.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });

        // ParentId 0 selects the top-level rows that fill the first wheel.
        setWheelData(0l);
    }

    private void setWheelData(long pId) {
        List<AreaBean> listFirst = new DbHelper(getContext()).getArea(pId);
        // Initial load mirrors the change listeners: each lower wheel gets the children of the
        // first entry above it, for example the first province and then that province's first
        // city. When no top-level rows exist the wheels get no adapters.
        if (listFirst != null && listFirst.size() > 0) {
            mFirst.setViewAdapter(new AreaPickerAdapter(getContext(), listFirst));

            List<AreaBean> listSecond = new DbHelper(getContext()).getArea(listFirst.get(0).RegionId);
            mSecond.setViewAdapter(new AreaPickerAdapter(getContext(), listSecond));

            List<AreaBean> listThird = new DbHelper(getContext()).getArea(listSecond.get(0).RegionId);
            mThird.setViewAdapter(new AreaPickerAdapter(getContext(), listThird));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                if (mListener != null) {
                    // Each argument is the entry at its wheel's current position; getCurrentArea
                    // gives null for a wheel whose list is empty.
                    mListener.onSelected(((AreaPickerAdapter) mFirst.getViewAdapter()).getCurrentArea(mFirst.getCurrentItem()), ((AreaPickerAdapter) mSecond.getViewAdapter()).getCurrentArea(mSecond.getCurrentItem()), ((AreaPickerAdapter) mThird.getViewAdapter()).getCurrentArea(mThird.getCurrentItem()));
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * Read-only text adapter over one level of areas; the list reference is kept as given.
     */
    public class AreaPickerAdapter extends AbstractWheelTextAdapter {
        private List<AreaBean> mList;

        protected AreaPickerAdapter(Context context, List<AreaBean> list) {
            super(context);
            mList = list;
        }

        public AreaBean getCurrentArea(int currentPosition) {
            // Returns null rather than reading from the list when the list is missing or empty.
            return mList == null || mList.size() == 0 ? null : mList.get(currentPosition);
        }

        @Override
        public int getItemsCount() {
            return mList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mList.get(index).Name;
        }
    }
}
