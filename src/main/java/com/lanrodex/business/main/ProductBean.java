/*
 * Data holder for a product, passed between screens as a Serializable extra and read by the cart
 * and pay-result screens.
 */
package com.lanrodex.business.main;

import com.android.library.base.BaseBean;
import com.lanrodex.business.unionbusiness.PictureBean;

import java.util.List;

public class ProductBean extends BaseBean{

    /**
     * Category : 分类
     * CategoryId : 1
     * ProductName : 商品名
     * PictureUrl : 图片地址
     * Describe : 描述
     * UnitPrice : 0
     * CategoryName :
     */

    //特购商品
    public long ProductCode;
    /**
     * Together with ProductCode, identifies one cart line: SaleGoodsActivity merges entries where
     * both values are equal and sends both values in the pay request.
     */
    public long ProductSpecCode;
    public String ProductSpec ;

    //统购商品使用
    public long ApplyId;

    //列表需要
    public String Category;
    public int CategoryId;
    /**
     * UnitPrice times TransQty gives each line's share of the cart total.
     */
    public double UnitPrice;
    public String CategoryName ;

    //详情需要
    public long OrgCode;
    public double StockPrice ;//统购价
    public double CostPrice;
    public double Postage;
    public String PublishTime;
    public String OnlineDate;
    public String StockSpec;
    public long StockSpecCode;
    public int MinTransQty;
    public int Status;
    public double Give;

    public String ProductName;

    public String PictureUrl;

    public List<String> Pictures;

    public PictureBean ProductListPic;

    public List<PictureBean> ProductPics ;

    //详情中的内容
    public String H5Url ;

    //库存
    public int StoreQty;
    public int SoldQty;

    public String Describe;

    //起售量
    public int RetailQty;
    //购物车数量
    public int TransQty;
}
