/*
 * Holds the server endpoints as String constants, each built by appending a "Controller/Action"
 * path to the shared BASE prefix. Each value is a constant expression of static final Strings, so
 * the compiler joins the text and copies the result into any class that reads it. A change to BASE
 * or a path therefore reaches callers only once they are recompiled. The constants are grouped
 * loosely by the controller segment (Org..., Merchant..., User..., Mall, Common and others), which
 * shows which side of the platform an endpoint serves.
 */
package com.lanrodex.business.contract;

/**
 * Only static constants are declared, so callers read them as Urls.NAME and never need an
 * instance.
 */
public class Urls {
    /**
     * Every other constant appends its path to this prefix with no separator, so the prefix must
     * keep its trailing slash and no appended path may start with one; otherwise the joined URL
     * would lose or double the slash after "api".
     */
    public static final String BASE = "https://api.retail-platform.example/api/";
    /**
     * Resolves to BASE followed by OrgHome/GetIndex. Every constant below has the same shape, and
     * none carries a query string or placeholder.
     */
    public static final String MAIN_INDEX = BASE + "OrgHome/GetIndex";
    /**
     * The Mall constants from here to STORE_PRODUCT_LIST cover the catalogue side: categories,
     * merchants, shops, their product lists and details, and a nearby-shop lookup.
     */
    public static final String BUSINESS_CATEGORY = BASE + "Mall/GetProductCategoryList";
    public static final String BUSINESS_LIST = BASE + "Mall/GetMerchantList";
    public static final String BUSINESS_PRODUCT_LIST = BASE + "Mall/GetMerchantProductList";
    public static final String BUSINESS_PRODUCT_DETAIL = BASE + "Mall/GetMerchantProductDetail";
    public static final String BUSINESS_DETAIL = BASE + "Mall/GetMerchantDetail";
    public static final String STORE_LIST = BASE + "Mall/GetShopList";
    public static final String NEAR_BY_SHOP = BASE + "Mall/GetNearbyShopList";
    public static final String RECOMEND_PRODUCT = BASE + "Mall/GetRecommendProductList";
    public static final String STORE_PRODUCT_LIST = BASE + "Mall/GetShopProductList";

    /**
     * Order creation goes through MerchantOrder, while picking, receipt, cancellation, detail and
     * payment QR/result go through OrgOrder. So CREATE_PAY here and CREATE_PAY_ORDER further down
     * both end in GenPayQr but still point at different endpoints.
     */
    public static final String UPLOAD_ORDER = BASE + "MerchantOrder/CreateOrder";
    public static final String COMFIRM_PICK = BASE + "OrgOrder/ConfirmPicking";
    public static final String ENSURE_ORDER = BASE + "OrgOrder/ConfirmReceipt";
    public static final String ORDER_CANCEL = BASE + "OrgOrder/Cancel";
    public static final String ORDER_DETAIL = BASE + "OrgOrder/GetOrderDetail";
    public static final String CREATE_PAY = BASE + "OrgOrder/GenPayQr";
    public static final String PAY_RESULT = BASE + "OrgOrder/GetPayResult";



    /**
     * The four SAVE_STEP constants and the four GET_STEP constants pair up by the digit ending
     * their OrgAuth action, so SAVE_STEP_TWO (SaveOrg2) matches GET_STEP_TWO (GetOrgInfo2).
     */
    public static final String SAVE_STEP_ONE = BASE + "OrgAuth/SaveOrg1";
    public static final String SAVE_STEP_TWO = BASE + "OrgAuth/SaveOrg2";
    public static final String SAVE_STEP_THREE = BASE + "OrgAuth/SaveOrg3";
    public static final String SAVE_STEP_FOUR = BASE + "OrgAuth/SaveOrg4";
    public static final String GET_STEP_ONE = BASE + "OrgAuth/GetOrgInfo1";
    public static final String GET_STEP_TWO = BASE + "OrgAuth/GetOrgInfo2";
    public static final String GET_STEP_THREE = BASE + "OrgAuth/GetOrgInfo3";
    public static final String GET_STEP_FOUR = BASE + "OrgAuth/GetOrgInfo4";
    public static final String LOGIN = BASE + "OrgAuth/Login";
    public static final String ACCOUNT_INFO = BASE + "OrgAccount/GetAccountInfo";
    public static final String CHECK_PHONE = BASE + "OrgAuth/VerifyPhone";
    /**
     * SET_PWD and RESET_PWD use different controllers (OrgAuth and OrgCommon), so the two
     * constants are not interchangeable.
     */
    public static final String SET_PWD = BASE + "OrgAuth/SetPwd";
    public static final String RESET_PWD = BASE + "OrgCommon/ResetPwd";
    /**
     * PIC_UPLOAD and GET_SMS sit on the unprefixed Picture and Common controllers, unlike the
     * Org... paths around them.
     */
    public static final String PIC_UPLOAD = BASE + "Picture/Upload";
    public static final String GET_SMS = BASE + "Common/GetSmsCode";
    /**
     * STOP_SALE maps to the Offline action and START_SALE to Online, so the constant name
     * describes the effect rather than repeating the action word.
     */
    public static final String STOP_SALE = BASE + "OrgProduct/Offline";
    public static final String START_SALE = BASE + "OrgProduct/Online";
    public static final String ONLINE_GOODS = BASE + "OrgProduct/GetOnlineProductList";
    public static final String SEARCH_ONLINE_GOODS = BASE + "OrgProduct/SearchOnlineProduct";
    public static final String NEW_GOODS = BASE + "OrgProduct/GetNewProductList";
    public static final String MSG_LIST = BASE + "OrgMsg/GetMsgList";
    public static final String MSG_COUNT = BASE + "OrgMsg/Count";
    public static final String SUBMIT_ADVICE = BASE + "OrgCommon/Suggest";

    //商品采购模块
    public static final String SUBMIT_STOCK = BASE + "OrgProduct/SubmitStock";
    /**
     * The stock constants mix controllers: submitting, applying and deleting stock use OrgProduct,
     * the stock order list and GO_PAY use OrgOrder, and APPLY_STORE and SHARE_URL use Mall and
     * Share.
     */
    public static final String APPLY_STOCK = BASE + "OrgProduct/ApplyStock";
    public static final String STOCK_ORDER_LIST = BASE + "OrgOrder/GetStockOrderList";
    public static final String DELETE_STOCK = BASE + "OrgProduct/DeleteStock";
    public static final String PURCHASE_LIST = BASE + "OrgProduct/GetStockApplyList";
    public static final String GO_PAY = BASE + "OrgOrder/GoPay";
    public static final String APPLY_STORE = BASE + "Mall/ApplyShop";
    public static final String SHARE_URL = BASE + "Share/GetShare";

    //订单管理模块
    public static final String ORDER_LIST = BASE + "OrgOrder/GetOrderList";
    /**
     * Uses the same OrgOrder controller as ORDER_DETAIL but a separate action that looks an order
     * up by exchange code.
     */
    public static final String ORDER_DETAIL_EXCHANGE_CODE = BASE + "OrgOrder/GetOrderDetailByExchangeCode";
    public static final String INCOME = BASE + "OrgIncome/GetIndex";
    public static final String INCOME_LIST = BASE + "OrgIncome/GetIncomeList";
    public static final String STORE_GOODS_LIST = BASE + "Mall/GetShopProductListByOrgCode";
    /**
     * BUSINESS_GOODS and SEARCH_PRODUCT share the SearchProduct action but differ in controller
     * (MerchantProduct and Mall), so they reach separate endpoints.
     */
    public static final String BUSINESS_GOODS = BASE+ "MerchantProduct/SearchProduct";
    public static final String SEARCH_PRODUCT = BASE + "Mall/SearchProduct";
    public static final String STORE_DETAIL = BASE+ "Mall/GetShopDetail";
    public static final String BUSINESS_GOODS_DETAIL = BASE + "MerchantProduct/GetProductDetail";
    public static final String BUSINESS_SAVE_PRODUCT = BASE + "MerchantProduct/SaveProduct";
    public static final String BUSINESS_OFFLINE_PRODUCT = BASE + "MerchantProduct/Offline";
    public static final String BUSINESS_SHOP_INFO = BASE + "MerchantShop/GetShopInfo";


    public static final String PRODUCT_DETAIL = BASE + "OrgProduct/GetProductDetail";
    /**
     * BUSINESS_SALES and BUSINESS_PROFIT use OrgIncome even though their names start with
     * BUSINESS, while BUSINESS_SALES_LIST and BUSINESS_INCOME_LIST use MerchantIncome. The name
     * prefix therefore does not reliably tell the controller.
     */
    public static final String BUSINESS_SALES = BASE + "OrgIncome/GetMerchantIncomeList";
    public static final String BUSINESS_SALES_LIST = BASE + "MerchantIncome/GetIncomeList";
    public static final String BUSINESS_INCOME = BASE + "MerchantIncome/GetIndex";
    public static final String BUSINESS_INTEGRAL = BASE + "MerchantIntegral/GetIndex";
    public static final String BUSINESS_INCOME_LIST = BASE + "MerchantIncome/GetMyIncomeList";
    public static final String BUSINESS_PROFIT = BASE + "OrgIncome/GetMerchantProfitList";
    public static final String STORE_SALES = BASE + "OrgIncome/GetShopIncomeList";
    public static final String STORE_PROFIT = BASE + "OrgIncome/GetShopProfitList";
    public static final String BUSINESS_INTEGRAL_WITHDRAW = BASE + "MerchantIntegral/ApplyWithdraw";
    public static final String BUSINESS_INTEGRAL_RECORD = BASE + "MerchantIntegral/GetIntegralList";
    /**
     * From here most constants use the User... controllers for info, messages, withdrawal, bank
     * accounts, identity checks, orders and integral. Several mirror Org actions under another
     * controller; for example, USER_BANK_SAVE and SAVE_BANK both end in SaveBankAccount.
     */
    public static final String USER_INFO = BASE + "UserInfo/GetIndex";
    public static final String STORE_GOODS_DETAIL = BASE + "Mall/GetShopProductDetail";
    public static final String BUSINESS_ORDER_LIST = BASE + "MerchantOrder/GetOrderList";
    public static final String CREATE_PAY_ORDER = BASE + "MerchantOrder/GenPayQr";
    public static final String USER_MAIN_INDEX = BASE + "UserHome/GetIndex";
    public static final String USER_RECOMMEND_SAVE = BASE + "UserInfo/SaveReferrer";
    public static final String USER_MSG_LIST = BASE + "UserMsg/GetMsgList";
    public static final String USER_MSG_COUNT = BASE + "UserMsg/Count";
    /**
     * GET_USER_BY_PHONE lives under MerchantOrder rather than UserInfo, even though it fetches
     * user data.
     */
    public static final String GET_USER_BY_PHONE = BASE + "MerchantOrder/GetUserInfoByPhone";
    public static final String USER_WITHDRAW = BASE + "UserAccount/ApplyWithdraw";
    public static final String USER_CASH_DETAIL_LIST = BASE + "UserIncome/GetCashTransList";
    public static final String USER_CASH_DETAIL = BASE + "UserIncome/GetCash";
    public static final String USER_DETAIL_INFO = BASE + "UserInfo/GetUserInfo";
    public static final String USER_BANK_LIST = BASE + "UserBank/GetBankAccountList";
    public static final String USER_BANK_DEFAULT = BASE + "UserBank/SetDefault";
    public static final String USER_BANK_DELETE = BASE + "UserBank/Delete";
    public static final String USER_BANK_SAVE = BASE + "UserBank/SaveBankAccount";
    public static final String USER_AUTH_INFO = BASE + "UserInfo/GetIdVerifyInfo";
    public static final String USER_AUTH_SUBMIT = BASE + "UserInfo/VerifyId";
    /**
     * USER_PAY goes through UserPayment/GoPay, a separate endpoint from GO_PAY on OrgOrder.
     */
    public static final String USER_PAY = BASE + "UserPayment/GoPay";
    public static final String USER_RECOMMEND = BASE + "UserInfo/GetMyReferrer";
    public static final String USER_ORDER_SUBMIT = BASE + "UserOrder/SubmitOrder";
    public static final String USER_CANCEL_ORDER = BASE + "UserOrder/Cancel";
    public static final String USER_DELETE_ORDER = BASE + "UserOrder/Delete";
    public static final String USER_ENSURE_ORDER = BASE + "UserOrder/Confirm";
    public static final String USER_REFUND = BASE + "UserOrder/ApplyRefund";
    public static final String CHECK_UPDATE = BASE + "Version/Checkver";
    /**
     * The path spells these actions "Recommand" while the constant names use RECOMMEND. Only the
     * string value ends up in the URL, so the spelling in the path is the one that counts.
     */
    public static final String USER_RECOMMEND_INFO = BASE + "UserInfo/GetRecommandInfo";
    public static final String USER_RECOMMEND_LIST = BASE + "UserInfo/GetRecommandList";
    public static final String USER_CONSUME_REWARD = BASE + "UserIncome/GetConsumeRewardList";
    public static final String USER_INTEGRAL = BASE + "UserIntegral/GetIndex";
    public static final String USER_RECOMMEND_REWARD = BASE + "UserIncome/GetExpandRewardList";
    public static final String RECOMMEND_POINT_LIST = BASE + "UserIntegral/GetRecommendIntegralList";
    public static final String USER_INTEGRAL_RECORD = BASE + "UserIntegral/GetIntegralList";
    public static final String USER_INTEGRAL_WITHDRAW = BASE + "UserIntegral/ApplyWithdraw";
    public static final String USER_REGISTER = BASE + "Auth/UserRegister";
    /**
     * MALL_LIST and MALL_CATEGORY are Mall actions listing integral products and shop product
     * categories. MALL_ORDER_LIST and MALL_ORDER_DETAIL, despite the same prefix, are UserOrder
     * actions.
     */
    public static final String MALL_LIST = BASE + "Mall/GetIntegralProductList";
    public static final String MALL_CATEGORY = BASE + "Mall/GetShopProductCategoryList";
    public static final String USER_BUSINESS_ORDER = BASE + "UserOrder/GetMerchantOrderList";
    public static final String USER_SENCE_ORDER = BASE + "UserOrder/GetShopLocalOrderList";
    public static final String USER_POST_ORDER = BASE + "UserOrder/GetShopPostOrderList";
    public static final String MALL_ORDER_LIST = BASE + "UserOrder/GetIntegralOrderList";
    public static final String MALL_ORDER_DETAIL = BASE + "UserOrder/GetIntegralOrderDetail";
    public static final String USER_STORE_ORDER_DETAIL = BASE + "UserOrder/GetShopOrderDetail";

    /**
     * These reference-data lookups cover industry categories, item lists and content text by
     * category code, and every action name here starts with Get.
     */
    public static final String INDUSTRY_CATEGORY = BASE + "Industry/GetIndustryCategoryList";
    public static final String INDUSTRY_LIST = BASE + "Industry/GetIndustryCategoryLevelList";
    public static final String DICTIONARY = BASE + "Operator/GetItemList";
    public static final String GET_DICTIONARY = BASE + "Operator/GetContentTextListByCategoryCode";
    public static final String CASH_LIST = BASE + "OrgIncome/GetCashRecordList";

    public static final String MALL_GOODS_DETAIL = BASE + "Mall/GetIntegralProductDetail";
    public static final String NEWS_LIST = BASE + "OrgNews/GetNewsList";
    public static final String DELIVER = BASE + "OrgOrder/Deliver";
    public static final String GET_CONTENT = BASE + "Operator/GetContentByContentCode";
    /**
     * The OrgBank constants match the USER_BANK ones action by action for list, set default,
     * delete and save. Only this group has an extra detail call (BANK_CARD_DETAIL).
     */
    public static final String BANK_CARD_LIST = BASE + "OrgBank/GetBankAccountList";
    public static final String BANK_CARD_DETAIL = BASE + "OrgBank/GetBankAccountDetail";
    public static final String BANK_DEFAULT = BASE + "OrgBank/SetDefault";
    public static final String BANK_DELETE = BASE + "OrgBank/Delete";
    public static final String AGREE_REFUND = BASE + "OrgOrder/OrgAgreeRefund";
    public static final String SAVE_BANK = BASE + "OrgBank/SaveBankAccount";
    /**
     * GET_ADDR and SAVE_ADDR use OrgAddress, while USER_ADDR_LIST and SAVE_USER_ADDR use
     * UserAddress. Both save constants end in SaveAddress but reach different endpoints.
     */
    public static final String GET_ADDR =BASE + "OrgAddress/GetDeliveryAddress";
    public static final String SAVE_ADDR = BASE + "OrgAddress/SaveAddress";
    public static final String USER_ADDR_LIST = BASE + "UserAddress/GetUserAddressList";
    public static final String SAVE_USER_ADDR = BASE + "UserAddress/SaveAddress";
    public static final String GET_ALL_AREA = BASE + "Region/GetAllBaiduRegionList";
    /**
     * Finding, resetting and setting the pay password all use the unprefixed Payment controller.
     * USER_SCAN_PAY and UPDATE_USER_INFO, listed between them, belong to UserOrder and UserInfo.
     */
    public static final String USER_FIND_PAY_PWD = BASE + "Payment/FindPayPwd";
    public static final String USER_SCAN_PAY = BASE + "UserOrder/ScanCodeSubmitOrder";
    public static final String UPDATE_USER_INFO = BASE + "UserInfo/UpdateUserInfo";
    public static final String USER_RESET_PAY_PWD = BASE + "Payment/ResetPayPwd";
    public static final String USER_SET_PAY_PWD = BASE + "Payment/SetPayPwd";
}
