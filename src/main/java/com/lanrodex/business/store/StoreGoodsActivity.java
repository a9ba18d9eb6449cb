/*
 * Shows the shop's product list with a header row for filtering by category and cycling a sales
 * sort. getItemLayout, which the base list class calls to get the row layout, also builds the
 * search header and filter header and starts the category fetch. Category taps and sales taps both
 * push the same two request keys, CategoryId and SortBySales, through mAdapter.setRequestParam,
 * using the shared fields mCategoryCode and mSaleSort. getHolderView binds each ProductBean row,
 * and a row tap opens StoreGoodsDetailActivity with the product's spec code.
 */
package com.lanrodex.business.store;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseListAdapter;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.util.NumberUtil;
import com.android.library.view.SupportPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.main.GoodsSearchActivity;
import com.lanrodex.business.main.ProductBean;
import com.lanrodex.business.unionbusiness.CategoryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：小铺商品列表
 */
public class StoreGoodsActivity extends BaseListActivity<ProductBean> {

    /**
     * Category code sent as CategoryId; 0 matches the "all" entry seeded into mCategoryList and
     * the default in getRequestParam.
     */
    int mCategoryCode = 0;
    /**
     * Sales sort state sent as SortBySales, cycling 0, 1, 2; each value has its own colour and
     * arrow icon in the sales click handler.
     */
    int mSaleSort = 0;

    /**
     * Category choices for the popup: the seeded code-0 entry first, followed by whatever
     * getCategory appends.
     */
    List<CategoryBean> mCategoryList;
    TextView mTvCategory;
    TextView mTvSales;

    /**
     * Besides returning the row layout, this method does one-time screen setup, so its side
     * effects run whenever the base class asks for the layout.
     */
    @Override
    public int getItemLayout() {
        // The category request is sent here, and its success callback appends to mCategoryList.
        getCategory();
        setSearchHeader();
        // The header keyword field is not editable here; tapping it opens GoodsSearchActivity
        // instead.
        setHeaderInputEnable(false);
        findViewById(R.id.input_keyword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, GoodsSearchActivity.class));
            }
        });
        // Seeds the list with a code-0 entry so the popup always has an "all" choice, even before
        // the category request returns.
        mCategoryList = new ArrayList<>();
        CategoryBean categoryBean = new CategoryBean();
        categoryBean.LevelName = "全部";
        categoryBean.CategoryCode = 0;
        mCategoryList.add(categoryBean);
        View view = getLayoutInflater().inflate(R.layout.layout_store_goods_header, null);
        mTvCategory = (TextView) view.findViewById(R.id.tv_category);
        mTvSales = (TextView) view.findViewById(R.id.tv_sales);
        mTvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory();
            }
        });
        mTvSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 to 1 to 2 and back to 0; for example, a tap while at 2 gives 0, which
                // shows the normal icon and the black text.
                if (mSaleSort == 2)
                    mSaleSort = 0;
                else
                    mSaleSort++;
                switch (mSaleSort) {
                    case 0:
                        mTvSales.setTextColor(getResources().getColor(R.color.black_light));
                        mTvSales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sales_order_normal, 0);
                        break;
                    case 1:
                        mTvSales.setTextColor(getResources().getColor(R.color.red));
                        mTvSales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sales_order_up, 0);
                        break;
                    case 2:
                        mTvSales.setTextColor(getResources().getColor(R.color.red));
                        mTvSales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sales_order_down, 0);
                        break;
                }
                // Sends the current category together with the new sort so neither filter is lost;
                // the category popup builds the same pair.
                RequestParams params = new RequestParams();
                params.put("CategoryId", mCategoryCode);
                params.put("SortBySales", mSaleSort);
                mAdapter.setRequestParam(params);
            }
        });
        // The filter row is added as a list header, so it sits above the product rows inside the
        // list.
        addHeaderView(view);
        return R.layout.layout_goods_search_item;
    }

    /**
     * 显示分类信息
     */
    private void showCategory() {
        // Returns without showing the popup if there are no categories to list.
        if (mCategoryList == null || mCategoryList.size() <= 0)
            return;
        View view = getLayoutInflater().inflate(R.layout.layout_category_window, null);
        // The popup fills the screen; the bg_buttom area below the list acts as a tap-to-close
        // backdrop.
        final SupportPopupWindow popupWindow = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.bg_buttom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.category_list);
        BaseListAdapter<CategoryBean> adapter = new BaseListAdapter<CategoryBean>(this, mCategoryList, R.layout.layout_category_item) {

            @Override
            public void getView(BaseViewHolder viewHolder, CategoryBean item) {
                ImageView imageView = viewHolder.getView(R.id.selected_image);
                TextView nameTextView = viewHolder.getView(R.id.category_name);
                nameTextView.setText(item.LevelName);
                // Marks the entry whose code equals mCategoryCode, so the current filter is shown
                // with a red name and a visible tick image.
                if (item.CategoryCode == mCategoryCode) {
                    imageView.setVisibility(View.VISIBLE);
                    nameTextView.setTextColor(StoreGoodsActivity.this.getResources().getColor(R.color.red));
                } else {
                    imageView.setVisibility(View.GONE);
                    nameTextView.setTextColor(StoreGoodsActivity.this.getResources().getColor(R.color.black_light));
                }
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Reads the tapped entry from the adapter view, so the position counts entries in
                // the popup list, not rows in the product list.
                mCategoryCode = ((CategoryBean) parent.getItemAtPosition(position)).CategoryCode;
                RequestParams params = new RequestParams();
                params.put("CategoryId", mCategoryCode);
                params.put("SortBySales", mSaleSort);
                mAdapter.setRequestParam(params);
            }
        });
        listView.setAdapter(adapter);
        // A background drawable combined with outside-touchable and focusable lets taps outside
        // the popup and the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Anchors the popup just below the category label in the header.
        popupWindow.showAsDropDown(mTvCategory);
    }

    /**
     * 获取分类列表
     */
    private void getCategory() {
        // Shows a progress indicator that onSuccess closes; on failure a retry view is shown that
        // calls this method again.
        showProgress(false, false);
        HttpUtil.getInstance().get(this, "https://api.shop.example/api/Mall/GetShopProductCategoryList", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Only the "Data" array of the response is parsed into CategoryBean objects; they
                // are appended after the seeded "all" entry.
                List<CategoryBean> list = new Gson().fromJson(response.optJSONArray("Data").toString(), new TypeToken<List<CategoryBean>>() {
                }.getType());
                mCategoryList.addAll(list);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject errorResponse) {
                showFailedView(new BaseActivity.OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getCategory();
                    }
                });
            }
        });
    }

    @Override
    public void getHolderView(BaseViewHolder viewHolder, ProductBean item) {
        SimpleDraweeView simpleDraweeView = viewHolder.getView(R.id.goods_image);
        // The picture_size string formatted with 200 and 200 is appended to the picture URL.
        simpleDraweeView.setImageURI(item.PictureUrl + getString(R.string.picture_size, 200, 200));
        viewHolder.setText(R.id.goods_name, item.ProductName);
        viewHolder.setText(R.id.goods_spec, item.ProductSpec);
        viewHolder.setText(R.id.goods_give, "赠送" + item.Give + "元");
        // The price is formatted with NumberUtil.formatTwo; the gift amount on the line above is
        // printed as it comes.
        viewHolder.setText(R.id.goods_price, "¥ " + NumberUtil.formatTwo(item.UnitPrice));
        viewHolder.setText(R.id.goods_sale_number, "销量：" + item.SoldQty);
        TextView saleText = viewHolder.getView(R.id.goods_give);
        // The gift label is set visible on every bind.
        saleText.setVisibility(View.VISIBLE);
    }

    @Override
    public RequestParams getRequestParam() {
        // Starting parameters for the list request: all categories (0) and no sales sort (0),
        // matching the initial field values.
        RequestParams params = new RequestParams();
        params.put("CategoryId", 0);
        params.put("SortBySales", 0);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/Mall/GetShopProductList";
    }

    @Override
    public List<ProductBean> onReponseSuccess(String json, String allJson) {
        // Only the json argument is parsed, as a list of products; allJson is not used.
        return new Gson().fromJson(json, new TypeToken<List<ProductBean>>() {
        }.getType());
    }

    @Override
    public void onItemClick(int position, ProductBean item) {
        Intent intent = new Intent(this, StoreGoodsDetailActivity.class);
        // StoreGoodsDetailActivity reads this extra with getLongExtra, using 0 when the extra is
        // absent.
        intent.putExtra("ProductSpecCode", item.ProductSpecCode);
        startActivity(intent);
    }

}
