/*
 * Confirmation screen for a purchase order. It receives the chosen products as the "selectList"
 * extra, lists them, loads the delivery address and shows the order total. The addrDetailBean
 * field is the shared state: it is null while no address is known, it is sent to AddrActivity
 * (request 1000) when one exists, and submitting is refused while it is null. On submit it posts
 * the address code and every product's ApplyId, then opens OrderPayActivity with the returned
 * OrderCode and the same product list.
 */
package com.lanrodex.business.goodsmgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListAdapter;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AddrActivity;
import com.lanrodex.business.main.ProductBean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockPayEnsureActivity extends BaseActivity {

    @ViewInject(R.id.recieve_address)
    TextView mTvAddr;

    @ViewInject(R.id.recieve_name)
    TextView mTvName;

    @ViewInject(R.id.recieve_phone)
    TextView mTvPhone;

    @ViewInject(R.id.select_list)
    ListView mSelectList;

    @ViewInject(R.id.order_money)
    TextView mTvMoney;

    @ViewInject(R.id.no_addr_tip)
    TextView mTvNoAddrTip;

    @ViewInject(R.id.addr_content)
    LinearLayout mAddrContent;

    @ViewInject(R.id.no_addr_content)
    LinearLayout noAddrContent;

    /**
     * Products passed in by the caller. setAddr treats null or empty as a total of zero, while the
     * adapter and submitOrder use the list as given.
     */
    List<ProductBean> mSelected;

    /**
     * Current delivery address. It is set by the lookup in getAddr or by a pick returned from
     * AddrActivity.
     */
    AddrDetailBean addrDetailBean;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_stock_pay_ensure);
        setTitle("确认进货订单");

        // Unchecked cast: the caller must put a List of ProductBean under "selectList".
        mSelected = (List<ProductBean>) getIntent().getSerializableExtra("selectList");

        // Runs before the address lookup so the no-address tip is already underlined if that panel
        // is shown.
        setAddrText();

        getAddr();

        // Each row shows ProductSpec as the spec and StockSpec as the purchase unit, with TransQty
        // as the count.
        BaseListAdapter<ProductBean> adapter = new BaseListAdapter<ProductBean>(this, mSelected, R.layout.layout_purchase_item) {
            @Override
            public void getView(BaseViewHolder holder, ProductBean productBean) {
                SimpleDraweeView simpleDraweeView = holder.getView(R.id.goods_image);
                simpleDraweeView.setImageURI(productBean.PictureUrl + StockPayEnsureActivity.this.getString(R.string.picture_size, 200, 200));
                holder.setText(R.id.goods_name, productBean.ProductName);
                holder.setText(R.id.goods_spec, "规格：" + productBean.ProductSpec);
                holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(productBean.StockPrice));
                holder.setText(R.id.goods_purchase_spec, "进货单位：" + productBean.StockSpec);
                holder.setText(R.id.goods_purchase_number, "x " + productBean.TransQty);
            }
        };
        mSelectList.setAdapter(adapter);
    }

    /**
     * Reads the tip text already set in the layout and underlines all of it, from index 0 to its
     * length.
     */
    private void setAddrText() {
        String str = mTvNoAddrTip.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//下划线
        mTvNoAddrTip.setText(spannableString);
    }

    /**
     * Requests the delivery address with AddressCode 0. A non-null response is parsed with Gson
     * into AddrDetailBean; a null response shows the no-address panel. A failure shows the failed
     * view, whose click calls getAddr again.
     */
    private void getAddr() {
        showProgress(false, false);

        RequestParams params = new RequestParams();
        params.put("AddressCode", 0);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/OrgAddress/GetDeliveryAddress", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                if (response != null) {
                    addrDetailBean = new Gson().fromJson(response.toString(), new TypeToken<AddrDetailBean>() {
                    }.getType());
                    setAddr(addrDetailBean);
                } else {
                    setAddr(null);
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getAddr();
                    }
                });
            }
        });
    }

    /**
     * Switches between the two address panels and refreshes the total. Because the total is only
     * written here, it first appears once the address lookup or a pick completes.
     */
    private void setAddr(AddrDetailBean bean) {
        if (bean == null) {
            noAddrContent.setVisibility(View.VISIBLE);
            mAddrContent.setVisibility(View.GONE);
        } else {
            addrDetailBean = bean;
            noAddrContent.setVisibility(View.GONE);
            mAddrContent.setVisibility(View.VISIBLE);

            mTvName.setText(bean.ContactName);
            mTvPhone.setText(bean.ContactTel);
            // Province, city, district and street are concatenated with no separator.
            mTvAddr.setText(bean.Province + bean.City + bean.District + bean.Address);
        }

        // The total is the sum of TransQty times StockPrice, e.g. 2 × 10.5 plus 1 × 3 gives 24.0,
        // then it is formatted into the order_total HTML string.
        double total = 0;
        if (mSelected != null && mSelected.size() > 0) {
            for (ProductBean productBean : mSelected) {
                total += productBean.TransQty * productBean.StockPrice;
            }
        }

        mTvMoney.setText(Html.fromHtml(getString(R.string.order_total, NumberUtil.formatTwo(total))));
    }

    /**
     * Both address panels open AddrActivity for request 1000, passing the current address as
     * "addr" when there is one.
     */
    @OnClick({R.id.no_addr_content, R.id.addr_content, R.id.submit_order})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_addr_content:
            case R.id.addr_content:
                Intent intent = new Intent(this, AddrActivity.class);
                if (addrDetailBean != null) {
                    intent.putExtra("addr", addrDetailBean);
                }
                startActivityForResult(intent, 1000);
                break;
            case R.id.submit_order:
                // Blocks submission until an address exists, since submitOrder reads
                // addrDetailBean.AddressCode.
                if (addrDetailBean == null) {
                    ToastUtil.show(this, "请填写收货地址");
                    return;
                }
                submitOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1000 is handled, and a result without "addr" leaves the
        // current address unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data.getSerializableExtra("addr") != null) {
                setAddr((AddrDetailBean) data.getSerializableExtra("addr"));
            }
        }

    }

    /**
     * ApplyId values are collected in list order into a JSONArray sent as one parameter beside
     * AddressCode. On success the response's OrderCode and the same selection are handed to
     * OrderPayActivity.
     */
    private void submitOrder() {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("AddressCode", addrDetailBean.AddressCode);
        JSONArray array = new JSONArray();
        for (int i = 0; i < mSelected.size(); i++) {
            array.put(mSelected.get(i).ApplyId);
        }
        params.put("ApplyId", array);
        HttpUtil.getInstance().post(this, "https://api.shop.example/api/OrgProduct/SubmitStock", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                Intent pay = new Intent(mContext, OrderPayActivity.class);
                pay.putExtra("OrderCode", response.optString("OrderCode"));
                pay.putExtra("selectList", (Serializable) mSelected);
                startActivity(pay);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
            }
        });
    }
}
