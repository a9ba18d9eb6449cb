/*
 * Plain data holder for one message: id, title, content and creation time.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

/**
 * 消息列表项，字段名与服务器返回的 JSON 一致
 */
public class MessageBean extends BaseBean {
    public long Id;
    public String Title;
    public String Content;
    public String CreateTime;
}
