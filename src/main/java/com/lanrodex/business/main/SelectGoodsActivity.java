/*
 * Lists online products in a searchable list and hands the chosen product, with a purchase
 * quantity, back to the calling screen. BaseListActivity fetches from getRequestUrl and parses the
 * rows with onReponseSuccess, while onSearch swaps the request params for a Keyword filter. Each
 * row's buy button opens a quantity dialog. A valid quantity is stored in TransQty, and the
 * product is returned as the "goods" extra with RESULT_OK, closing both the dialog and the
 * activity.
 */
package com.lanrodex.business.main;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.android.library.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;

import java.util.List;

public class SelectGoodsActivity extends BaseListActivity<ProductBean> {
    @Override
    public void onSearch(String text) {
        RequestParams params = new RequestParams();
        params.put("Keyword", text);
        // Each search sets a fresh params object holding only Keyword, replacing the previous
        // params.
        mAdapter.setRequestParam(params);
    }

    @Override
    public int getItemLayout() {
        // The search header is set up here, so it happens whenever the base class asks for the
        // item layout.
        setSearchHeader();
        return R.layout.layout_select_goods_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, final ProductBean productBean) {
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.goods_image);
        // The image URL is PictureUrl with the picture_size string, formatted with 200 and 200,
        // appended to it.
        simpleDraweeView.setImageURI(productBean.PictureUrl + getString(R.string.picture_size, 200, 200));
        holder.setText(R.id.goods_name, productBean.ProductName);
        holder.setText(R.id.goods_spec, "规格：" + productBean.ProductSpec);
        holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(productBean.UnitPrice));
        holder.setText(R.id.goods_store, "库存：" + productBean.StoreQty);
        holder.getView(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputDialog(productBean);
            }
        });
    }

    @Override
    public RequestParams getRequestParam() {
        // No params for the first request, so the list starts unfiltered.
        return null;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.merchant.example/api/OrgProduct/GetOnlineProductList";
    }

    @Override
    public List<ProductBean> onReponseSuccess(String list, String paging) {
        // Only the list JSON is parsed into products; the paging string is not used here.
        return new Gson().fromJson(list, new TypeToken<List<ProductBean>>() {
        }.getType());
    }

    public void showInputDialog(final ProductBean productBean) {
        final Dialog dialog = new Dialog(this);
        // Back and outside taps do not close it; only cancel or an accepted quantity dismisses it.
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.layout_input_number_dialog, null);
        dialog.setContentView(view);
        TextView total = (TextView) view.findViewById(R.id.goods_store);
        final EditText inputEdit = (EditText) view.findViewById(R.id.number_input);
        total.setText("库存：" + productBean.StoreQty);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = inputEdit.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    ToastUtil.show(mContext, "请输入购买数量");
                } else {
                    int quantity;
                    try {
                        quantity = Integer.parseInt(number);
                    } catch (NumberFormatException e) {
                        // Too many digits for an int: refused below as a quantity of 0.
                        quantity = 0;
                    }
                    // The accepted range is 1 to StoreQty inclusive. With StoreQty 5, "5" passes,
                    // while "0", "6" and "-3" are refused with a toast and the dialog stays open.
                    if (quantity <= 0 || quantity > productBean.StoreQty) {
                        ToastUtil.show(mContext, "购买数量不正确");
                    } else {
                        // The chosen quantity goes on the bean itself before it is put in the
                        // result intent.
                        productBean.TransQty = quantity;
                        Intent intent = new Intent();
                        intent.putExtra("goods", productBean);
                        setResult(RESULT_OK, intent);
                        dialog.dismiss();
                        finish();
                    }
                }
            }
        });
        // Makes the window full width, centered and as tall as its content. This is applied before
        // show.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
