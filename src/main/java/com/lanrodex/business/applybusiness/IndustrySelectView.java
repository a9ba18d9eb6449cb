/*
 * Bottom-anchored dialog with two linked wheels for picking an industry. The first wheel lists the
 * top-level entries, and the second lists the SubList of whichever top entry is current. The list
 * comes in through the constructor, and onCreate builds the wheels. The confirm view passes both
 * current entries to the listener and closes the dialog, while the cancel view only closes it. If
 * no listener has been set, a confirmed choice is dropped.
 */
package com.lanrodex.business.applybusiness;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class IndustrySelectView extends Dialog implements View.OnClickListener{
    private Context mContext;
    WheelView mFirstWheel, mSecondWheel;
    /**
     * Top-level entries. setWheel reads the first entry's SubList, so the list must not be empty.
     */
    List<IndustryBean> mListBean;
    private OnSelectedListener mListener;

    public IndustrySelectView(@NonNull Context context,List<IndustryBean> listBean) {
        super(context, R.style.normal_dialog);
        mContext=context;
        mListBean=listBean;
    }

    public void setOnSelectedListener(OnSelectedListener listener){
        mListener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window=getWindow();
        // Removes the title and padding and stretches the window full width at the bottom, so the
        // dialog sits like a sheet.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity=Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.layout_category_select);
        mFirstWheel= (WheelView) findViewById(R.id.first_wheel);
        mSecondWheel= (WheelView) findViewById(R.id.second_wheel);
        findViewById(R.id.tv_left_view).setOnClickListener(this);
        findViewById(R.id.tv_right_view).setOnClickListener(this);
        setWheel();
    }

    public void setWheel(){
        // Whenever the first wheel moves, the second wheel gets that entry's SubList and jumps
        // back to its first item, so its index never points past a shorter child list.
        mFirstWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mSecondWheel.setViewAdapter(new PickerAdapter(mContext,mListBean.get(newValue).SubList));
                mSecondWheel.setCurrentItem(0);
            }
        });
        mFirstWheel.setViewAdapter(new PickerAdapter(mContext,mListBean));
        // Initial state: both wheels at index 0, showing the first top-level entry and its
        // children.
        mSecondWheel.setViewAdapter(new PickerAdapter(mContext,mListBean.get(0).SubList));
        mFirstWheel.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left_view:
                dismiss();
                break;
            case R.id.tv_right_view:
                if(mListener!=null){
                    // Each index is read through that wheel's own adapter, so the right-hand entry
                    // comes from the child list currently shown.
                    mListener.onSelected(((PickerAdapter)mFirstWheel.getViewAdapter()).getCurrent(mFirstWheel.getCurrentItem()),((PickerAdapter)mSecondWheel.getViewAdapter()).getCurrent(mSecondWheel.getCurrentItem()));
                }
                dismiss();
                break;
        }
    }

    /**
     * Text adapter over one list of IndustryBean that shows each Name. getCurrent maps a wheel
     * index back to its bean.
     */
    public class PickerAdapter extends AbstractWheelTextAdapter {
        private List<IndustryBean> mList;

        protected PickerAdapter(Context context,List<IndustryBean> list) {
            super(context);
            mList=list;
        }

        public IndustryBean getCurrent(int index){
            return mList.get(index);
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

    public interface OnSelectedListener{
        public void onSelected(IndustryBean left,IndustryBean right);
    }
}
