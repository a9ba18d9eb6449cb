/*
 * Shows a full-width dialog at the bottom of the screen with one wheel listing a string array, and
 * reports the chosen index and text. The constructor only stores the array. onCreate sets up the
 * window, inflates the layout, wires the two buttons and installs the adapter through setWheel.
 * The left button dismisses without a result. The right button passes the current position and its
 * string to the listener, if one is set, and then dismisses.
 */
package com.lanrodex.business.util;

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

/**
 * 
 * 下拉选择，列表选择器
 * 
 */
public class ListSelectView extends Dialog implements View.OnClickListener {

    private Context mContext;
    private WheelView mWheelView;
    private String[] mArray;
    private OnSelectedListener mListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_view:
                dismiss();
                break;
            case R.id.tv_right_view:
                if (mListener != null) {
                    // The cast holds because setWheel installs an AreaPickerAdapter, and the wheel
                    // position is the same index into mArray.
                    mListener.onSelected(mWheelView.getCurrentItem(), ((AreaPickerAdapter) mWheelView.getViewAdapter()).getCurrentText(mWheelView.getCurrentItem()));
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Read only when the right button is clicked, so it can be set before or after show(); with no
     * listener, confirming just dismisses.
     */
    public void setOnSelectedListener(OnSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * The array is stored as given and is not read until onCreate builds the adapter.
     */
    public ListSelectView(Context context, String[] array) {
        super(context, R.style.normal_dialog);
        this.mContext = context;
        this.mArray = array;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Android requires requestFeature before any content is added, so this must precede
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the decor padding so the content can reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.layout_list_select);

        mWheelView = (WheelView) findViewById(R.id.wheel_view);
        findViewById(R.id.tv_left_view).setOnClickListener(this);
        findViewById(R.id.tv_right_view).setOnClickListener(this);
        // Needs mWheelView, so it must run after the findViewById above.
        setWheel();
    }

    public void setWheel() {
        mWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
        mWheelView.setViewAdapter(new AreaPickerAdapter(mContext, mArray));
    }

    /**
     * Maps each wheel index straight to the same index of the array, so both item count and text
     * come from that one array.
     */
    public class AreaPickerAdapter extends AbstractWheelTextAdapter {

        private String[] mList;

        protected AreaPickerAdapter(Context context, String[] list) {
            super(context);
            this.mList = list;
        }

        public String getCurrentText(int position) {
            return mList[position];
        }

        @Override
        public int getItemsCount() {
            // An empty array gives a wheel with zero items.
            return mList.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mList[index];
        }
    }

    public interface OnSelectedListener {
        void onSelected(int pos, String val);
    }
}
