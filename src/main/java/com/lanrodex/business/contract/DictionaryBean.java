/*
 * Holds one dictionary entry: an item code with its display text and value.
 */
package com.lanrodex.business.contract;

import com.android.library.base.BaseBean;

public class DictionaryBean extends BaseBean {
    public String ItemCode;
    public String Text;
    public String Value;
}
