/*
 * Shows a bottom-anchored, full-width dialog with two linked wheels for picking a category and
 * then one of its subcategories. The first wheel lists the given beans. Each change on it swaps
 * the second wheel's adapter to the chosen bean's SubList and resets it to the top. The left
 * button only closes the dialog; the right one hands the two currently centred beans to the
 * listener, if one is set, and then closes it. The wheels exist only after onCreate has found
 * them, so setWheel relies on onCreate having run.
 */
package com.lanrodex.business.unionbusiness;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.library.view.wheelview.AbstractWheelTextAdapter;
import com.android.library.view.wheelview.OnWheelChangedListener;
import com.android.library.view.wheelview.WheelView;
import com.lanrodex.business.R;

import java.util.List;

public class CategorySelectView extends Dialog implements View.OnClickListener {

    private Context mContext;

    /**
     * Top-level categories, whose SubList feeds the second wheel. setWheel reads index 0 directly,
     * so the list must hold at least one bean.
     */
    List<CategoryBean> mListBean;

    WheelView mFirstWheel;

    WheelView mSecondWheel;


    public CategorySelectView(@NonNull Context context ,List<CategoryBean>  list) {
        super(context, R.style.normal_dialog);
        mContext = context;
        mListBean = list;
    }


    /**
     * Optional; when it is null the confirm button only dismisses the dialog.
     */
    private OnSelectedListener mListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //得到当前Dialog的Window对象
        Window window = getWindow();
        // The no-title feature is requested before setContentView below, because window features
        // cannot be requested once content has been set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;//设置靠底部显示
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.layout_category_select);
        mFirstWheel = (WheelView)findViewById(R.id.first_wheel);
        mSecondWheel = (WheelView)findViewById(R.id.second_wheel);
        findViewById(R.id.tv_left_view).setOnClickListener(this);
        findViewById(R.id.tv_right_view).setOnClickListener(this);
        setWheel();
    }


    public  void setWheel(){
        // Keeps the second wheel in step with the first. For example, moving the first wheel to
        // index 2 replaces the second wheel's items with mListBean.get(2).SubList and scrolls back
        // to item 0, so the second wheel's position never points past a shorter list.
        mFirstWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mSecondWheel.setViewAdapter(new PickerAdapter(mContext, mListBean.get(newValue).SubList));
                mSecondWheel.setCurrentItem(0);
            }
        });

        mFirstWheel.setViewAdapter(new PickerAdapter(mContext, mListBean));
        mSecondWheel.setViewAdapter(new PickerAdapter(mContext, mListBean.get(0).SubList));
        mFirstWheel.setCurrentItem(0);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_left_view:
                dismiss();
                return;
            case R.id.tv_right_view:
                if (mListener != null){
                    // Reads each selection back through that wheel's adapter, so the second bean
                    // always comes from the SubList currently on screen.
                    mListener.onSelected(((PickerAdapter)mFirstWheel.getViewAdapter()).getCurrent(mFirstWheel.getCurrentItem()),((PickerAdapter)mSecondWheel.getViewAdapter()).getCurrent(mSecondWheel.getCurrentItem()));
                }
                dismiss();
                return;
        }
    }

    /**
     * Adapts a list of beans to a wheel by showing each bean's LevelName; getCurrent maps a wheel
     * index back to its bean.
     */
    public class  PickerAdapter extends AbstractWheelTextAdapter{

        private List<CategoryBean> mList;

        protected PickerAdapter(Context context, List<CategoryBean> list) {
            super(context);
            mList = list;
        }

        public  CategoryBean getCurrent(int index){
            return mList.get(index);
        }

        @Override
        public int getItemsCount() {
            return mList.size();
        }

        @Override
        protected CharSequence getItemText(int i) {
            return mList.get(i).LevelName;
        }
    }

    public interface OnSelectedListener{
        void onSelected(CategoryBean categoryBeanFirst, CategoryBean categoryBeanSecond);
    }
}
