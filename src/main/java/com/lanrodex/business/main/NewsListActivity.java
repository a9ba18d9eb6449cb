/*
 * Lists merchant news on top of BaseListActivity. It supplies the row layout, the request URL and
 * the parsing of the JSON array into NewsBean items. Each item is bound to a row, and a tap opens
 * the item's H5Url in WebViewActivity.
 */
package com.lanrodex.business.main;

import android.content.Intent;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.WebViewActivity;

import java.util.List;

public class NewsListActivity extends BaseListActivity<NewsBean> {


    @Override
    public int getItemLayout() {
        // Sets the screen title as a side effect, at whatever point the base class asks for the
        // item layout.
        setTitle("商家资讯");
        return R.layout.layout_news_item;
    }

    @Override
    public void getHolderView(BaseViewHolder viewHolder, NewsBean bean) {
        viewHolder.setText(R.id.title,bean.Title);
        viewHolder.setText(R.id.detail,bean.Abstract);
        viewHolder.setText(R.id.read_times,"阅读  " + bean.ReadQty);
        viewHolder.setText(R.id.publish_time,bean.BeginTime);

        SimpleDraweeView draweeView = viewHolder.getView(R.id.news_image);
        draweeView.setImageURI(bean.PicUrl);
    }

    @Override
    public RequestParams getRequestParam() {
        return null;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.shop.example/api/OrgNews/GetNewsList";
    }

    @Override
    public List<NewsBean> onReponseSuccess(String json, String allJson) {

        // Only the json argument is parsed, as a JSON array of NewsBean; allJson is not read.
        return new Gson().fromJson(json,new TypeToken<List<NewsBean>>(){}.getType());
    }

    @Override
    public void onItemClick(int position, NewsBean bean) {
        Intent intent = new Intent(mContext,WebViewActivity.class);
        // A null or empty H5Url is passed on unchanged to WebViewActivity.
        intent.putExtra(WebViewActivity.URL_KEY,bean.H5Url);
        startActivity(intent);
    }
}
