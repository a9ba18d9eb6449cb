/*
 * Fills a BaseListActivity with a search header, a product row layout, the request URL and a Gson
 * parser for the rows. The right header icon opens EditGoodsActivity with no product, and a row
 * tap opens it with that row's code; both use request code 1000, and a RESULT_OK return refreshes
 * the list. The search view toggles between searching and cancelling as the field gains or loses
 * focus, and tapping it sends the trimmed keyword to the adapter as its request parameters.
 */
package com.lanrodex.business.unionbusiness;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.util.NormalUtil;
import com.android.library.util.NumberUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.ProductBean;

import java.util.List;

public class BusinessGoodsListActivity extends BaseListActivity<ProductBean> {

    /**
     * Both views come from the header inflated in getHeader and are null before it runs.
     */
    EditText mEtKeyWord;
    TextView mTvCancel;

    @Override
    public View getHeader() {
        setRightDrawable(R.drawable.icon_add);
        setTitle("商品管理");
        View headerView = getLayoutInflater().inflate(R.layout.layout_search, null);
        mEtKeyWord = (EditText)headerView.findViewById(R.id.search_edit);
        mTvCancel = (TextView)headerView.findViewById(R.id.search_and_cancel);
        // Must follow the two findViewById calls, because setSearch attaches listeners to those
        // views.
        setSearch();
        return headerView;
    }

    @OnClick(R.id.right_content)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_content:
                Intent intent = new Intent(this, EditGoodsActivity.class);
                // Request code 1000 is shared with onItemClick, so either return path refreshes
                // the list.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    private void setSearch() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtil.hideIMM(BusinessGoodsListActivity.this);
                // The text is trimmed, so a blank field is sent as an empty keyword.
                String s = mEtKeyWord.getText().toString().trim();
                // Clearing focus fires the focus listener's else branch, which hides the button
                // and sets its label back.
                mEtKeyWord.clearFocus();
                mTvCancel.setVisibility(View.INVISIBLE);
                RequestParams params = new RequestParams();
                params.put("Keyword", s);
                // Only the Keyword parameter is handed to the adapter; getRequestParam itself
                // supplies none.
                mAdapter.setRequestParam(params);
            }
        });

        mEtKeyWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field has focus the button is visible and labelled for search;
                // otherwise it is hidden and labelled for cancel.
                if (hasFocus) {
                    mTvCancel.setVisibility(View.VISIBLE);
                    mTvCancel.setText("搜索");
                } else {
                    mTvCancel.setVisibility(View.INVISIBLE);
                    mTvCancel.setText("取消");
                }
            }
        });
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_order_goods_item;
    }

    @Override
    public void getHolderView(BaseViewHolder holder, ProductBean item) {
        SimpleDraweeView draweeView = holder.getView(R.id.goods_image);
        // Thumbnails ask for a 180 by 180 size through the picture_size string.
        draweeView.setImageURI(item.PictureUrl + getString(R.string.picture_size, 180, 180));
        holder.setText(R.id.goods_name, item.ProductName);
        holder.setText(R.id.goods_spec, item.Category);
        holder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(item.UnitPrice));
    }

    @Override
    public RequestParams getRequestParam() {
        // No extra parameters at first; a keyword reaches the adapter only through the search
        // button.
        return null;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.merchant.example/api/MerchantProduct/SearchProduct";
    }

    @Override
    public List<ProductBean> onReponseSuccess(String list, String response) {
        // list is the JSON array of rows and is parsed by Gson; response is not used.
        return new Gson().fromJson(list, new TypeToken<List<ProductBean>>() {}.getType());
    }

    @Override
    public void onItemClick(int position, ProductBean item) {
        Intent intent = new Intent(this, EditGoodsActivity.class);
        // The row's ProductCode goes under the lowercase key "productCode", while the header's add
        // button opens the editor with no code.
        intent.putExtra("productCode", item.ProductCode);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for request 1000 refreshes; a cancelled edit leaves the list as
        // it is.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            mAdapter.doRefresh();
        }
    }
}
