/*
 * Fills a list with server messages: the base class fetches the chosen address, this class parses
 * the reply into MessageBean items and binds each one's title, content and time into the row
 * layout.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseListActivity;
import com.android.library.base.BaseViewHolder;
import com.android.library.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.contract.Urls;

import java.util.List;

/**
 * 消息列表。带 userType 打开时显示用户消息，否则显示商家消息。
 */
public class MessageListActivity extends BaseListActivity<MessageBean> {

    @Override
    public int getItemLayout() {
        // The screen title is set here as a side effect of the base class asking for the row
        // layout.
        setTitle("消息");
        return R.layout.layout_message_item;
    }

    @Override
    public void getHolderView(BaseViewHolder viewHolder, MessageBean bean) {
        viewHolder.setText(R.id.title, bean.Title);
        viewHolder.setText(R.id.content, bean.Content);
        viewHolder.setText(R.id.create_time, bean.CreateTime);
    }

    @Override
    public RequestParams getRequestParam() {
        // No parameters are sent with the request.
        return null;
    }

    @Override
    public String getRequestUrl() {
        return getIntent().getBooleanExtra("userType", false) ? Urls.USER_MSG_LIST : Urls.MSG_LIST;
    }

    @Override
    public List<MessageBean> onReponseSuccess(String json, String allJson) {
        // Only the first argument is parsed, as a JSON array of messages; allJson is not read.
        return new Gson().fromJson(json, new TypeToken<List<MessageBean>>() {
        }.getType());
    }
}
