/*
 * Plain data holder for one region row of the local area table, one field per column.
 */
package com.lanrodex.business.addr;

import com.android.library.base.BaseBean;

public class AreaBean extends BaseBean {
    public int RegionId;
    public int Level;
    public String Name;
    public int ParentId;
    public String Spell;
}
