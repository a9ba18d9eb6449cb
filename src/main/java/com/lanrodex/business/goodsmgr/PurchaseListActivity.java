/*
 * Hosts four PurchaseFragment tabs and runs their selection mode. Each tab gets its own Type. The
 * right header text toggles selection mode on the current tab together with a bottom bar that is
 * built on first use. The bar's buttons act on the current fragment's beanMap: delete posts the
 * chosen ApplyIds and, on success, removes those rows locally, while pay hands the chosen products
 * to StockPayEnsureActivity. A page change hides the bar and turns off selection mode on the
 * fragment at mLastPosition.
 */
package com.lanrodex.business.goodsmgr;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.android.library.base.BaseTabActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.util.ToastUtil;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseListActivity extends BaseTabActivity {

    /**
     * Bottom bar with delete and pay buttons. It stays null until selection mode is first entered
     * and is then kept and shown or hidden. Its visibility doubles as the selection-mode flag in
     * onClick.
     */
    private View mButtomView;

    @Override
    protected void init() {
        setRightTxt("选择");
        setTitle("进货申请列表");
        List<Class<? extends Fragment>> fragments = new ArrayList<>();
        fragments.add(PurchaseFragment.class);
        fragments.add(PurchaseFragment.class);
        fragments.add(PurchaseFragment.class);
        fragments.add(PurchaseFragment.class);

        // Per-tab arguments: the outer key is the tab position and the inner key matches
        // PurchaseFragment.setType. Tab 0 gets Type 2, tab 1 gets Type 1, tab 2 gets Type 3 and
        // tab 3 gets Type 4.
        Map<Integer, Map<String, Integer>> params = new HashMap<>();

        Map<String, Integer> approvedParams = new HashMap<>();
        approvedParams.put("setType", 2);
        params.put(0, approvedParams);

        Map<String, Integer> pendingParams = new HashMap<>();
        pendingParams.put("setType", 1);
        params.put(1, pendingParams);

        Map<String, Integer> refusedParams = new HashMap<>();
        refusedParams.put("setType", 3);
        params.put(2, refusedParams);

        Map<String, Integer> finishedParams = new HashMap<>();
        finishedParams.put("setType", 4);
        params.put(3, finishedParams);

        addFragment(getResources().getStringArray(R.array.purchase_status), fragments, params);
    }

    @OnClick(R.id.right_view)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_view:
                // A missing or hidden bar means selection mode is off, so this click turns it on.
                // Turning it off passes false for removal, which keeps the rows and only clears
                // the selection.
                if (mButtomView == null || mButtomView.getVisibility() == View.GONE) {
                    setRightTxt("取消");
                    ((PurchaseFragment)getCurrentFragment()).setEditable(true,false);
                    showButtom();
                } else {
                    setRightTxt("选择");
                    ((PurchaseFragment)getCurrentFragment()).setEditable(false, false);
                    mButtomView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void showButtom() {
        if (mButtomView == null) {
            mButtomView = View.inflate(this, R.layout.layout_buttom_button, null);
            mButtomView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteOrder();
                }
            });
            mButtomView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payOrder();
                }
            });
            ((LinearLayout)mPager.getParent()).addView(mButtomView);
        } else {
            mButtomView.setVisibility(View.VISIBLE);
        }

        // Pay is offered only on the first tab (Type 2); the other tabs allow delete only.
        if (getCurrentPositon() != 0) {
            mButtomView.findViewById(R.id.pay).setVisibility(View.GONE);
        } else {
            mButtomView.findViewById(R.id.pay).setVisibility(View.VISIBLE);
        }
    }

    private void deleteOrder() {
        Map<Integer, ProductBean> selectBean = ((PurchaseFragment)getCurrentFragment()).beanMap;
        if (selectBean == null || selectBean.size() == 0) {
            ToastUtil.show(this, "请选择要删除的申请");
            return;
        }
        showProgressDialog(false,true);

        RequestParams params = new RequestParams();

        // The ApplyId of each selected bean goes into one JSON array sent as a single parameter.
        JSONArray array = new JSONArray();
        for (Integer key : selectBean.keySet()) {
            array.put(selectBean.get(key).ApplyId);
        }

        params.put("ApplyId",array);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgProduct/DeleteStock", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // On success the selected rows are removed from the adapter in place instead of
                // reloading the list. On failure only the dialog closes, and selection mode and
                // the selection stay as they were.
                setRightTxt("选择");
                ((PurchaseFragment)getCurrentFragment()).setEditable(false,true);
                mButtomView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    private void payOrder() {
        Map<Integer, ProductBean> selectBean = ((PurchaseFragment)getCurrentFragment()).beanMap;
        if (selectBean == null || selectBean.size() == 0) {
            ToastUtil.show(this, "请选择要支付的申请");
            return;
        }

        // Copies the selected beans into an ArrayList so they can travel as a Serializable extra.
        // Their order follows HashMap iteration, not row order.
        List<ProductBean> selectList = new ArrayList<>();
        for (Integer key : selectBean.keySet()) {
            selectList.add(selectBean.get(key));
        }
        Intent intent = new Intent(this, StockPayEnsureActivity.class);
        intent.putExtra("selectList", (Serializable) selectList);
        startActivity(intent);
    }

    @Override
    protected void onPagerChanged(int position) {
        // The bar belongs to the activity rather than to a tab, so it is hidden on every page
        // change.
        if(mButtomView != null) {
            mButtomView.setVisibility(View.GONE);
        }

        // The fragment at mLastPosition leaves selection mode with its rows kept and its selection
        // cleared.
        if(getFragment(mLastPosition) != null && ((PurchaseFragment)getFragment(mLastPosition)).getEditable()) {
            ((PurchaseFragment)getFragment(mLastPosition)).setEditable(false,false);
        }

        setRightTxt("选择");
    }
}
