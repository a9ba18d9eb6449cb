/*
 * Holds one news item; Gson fills its public fields by JSON key name for NewsListActivity.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;

public class NewsBean extends BaseBean {

    public long Code;

    public String BeginTime ;

    public int SortNo;

    public String Title ;

    public String PicUrl ;


    public String Abstract ;

    public String Message ;

    public int ReadQty ;

    public String H5Url ;

}
