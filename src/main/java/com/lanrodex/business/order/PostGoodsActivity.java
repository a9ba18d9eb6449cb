/*
 * Ships an order: on creation it loads the list of logistics companies, then lets the user pick
 * one from a selection list and enter a tracking number, and posts both with the order code. The
 * companies must load before a choice can be made, and posting needs both a choice and a non-empty
 * number. A successful post returns RESULT_OK and closes, which the order list uses to refresh.
 */
package com.lanrodex.business.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.util.ListSelectView;

import java.util.List;

import org.json.JSONObject;

public class PostGoodsActivity extends BaseActivity {
    @ViewInject(R.id.post_way)
    TextView mTvPostWay;
    @ViewInject(R.id.post_number)
    EditText mEtPostNumber;

    /**
     * Display names built once from mPostList and reused, so their order matches the list indices.
     */
    String[] showPost;
    String orderCode;

    /**
     * Stays null until the logistics request returns a Data array.
     */
    List<PostBean> mPostList;

    /**
     * -1 means no company chosen yet; otherwise an index into mPostList.
     */
    private int mSelectedPosition = -1;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_post_goods);
        setTitle("发货");

        // The order code arrives as a string under the "OrderCode" extra.
        orderCode = getIntent().getStringExtra("OrderCode");
        getLogistics();
    }

    @OnClick({R.id.post_way, R.id.btn_post, R.id.left_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.post_way:
                showPostList();
                break;
            case R.id.btn_post:
                String number = mEtPostNumber.getText().toString();
                // Checks run in order, company first and then tracking number, and only the first
                // failing one is reported.
                if (mSelectedPosition == -1) {
                    ToastUtil.show(this, "请选择配送方式");
                } else if (TextUtils.isEmpty(number)) {
                    ToastUtil.show(this, "请输入快递单号");
                } else {
                    postOrder(mPostList.get(mSelectedPosition), number);
                }
                break;
            case R.id.left_view:
                finish();
                break;
            default:
                break;
        }
    }

    private void showPostList() {

        // If the companies have not loaded, tapping the field does nothing.
        if (mPostList != null && mPostList.size() > 0) {
            if (showPost == null || showPost.length == 0) {
                showPost = new String[mPostList.size()];
                for (int i = 0; i < mPostList.size(); i++) {
                    showPost[i] = mPostList.get(i).Text;
                }
            }
            ListSelectView listSelectView = new ListSelectView(this, showPost);
            listSelectView.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
                @Override
                public void onSelected(int position, String text) {
                    // The position indexes showPost, which was filled in the same order as
                    // mPostList.
                    mSelectedPosition = position;
                    mTvPostWay.setText(text);
                }
            });
            listSelectView.show();
        }
    }

    private void getLogistics() {
        showProgress(false);

        RequestParams params = new RequestParams();
        params.put("DictionaryCode", "LogisticsCompany");

        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Operator/GetItemList", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                closeProgress();
                // A reply without a Data array leaves mPostList null, so no company can be picked.
                if (data.optJSONArray("Data") != null) {
                    mPostList = new Gson().fromJson(data.optJSONArray("Data").toString(), new TypeToken<List<PostBean>>() {
                    }.getType());
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject data) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getLogistics();
                    }
                });
            }
        });
    }

    /**
     * Sends the order code, the company code and name, and the entered number. Success shows a
     * message, sets RESULT_OK and finishes; failure only closes the dialog, so the user can try
     * again.
     */
    private void postOrder(PostBean postBean, String number) {
        showProgressDialog(false, true);

        RequestParams params = new RequestParams();
        params.put("OrderCode", orderCode);
        params.put("DyCode", postBean.ItemCode);
        params.put("DyName", postBean.Text);
        params.put("DyNo", number);

        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgOrder/Deliver", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                closeProgressDialog();
                ToastUtil.show(mContext, "发货成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject data) {
                closeProgressDialog();
            }
        });
    }

}
