/*
 * Gathers app-wide constants, namely key names, the FileProvider authority and search history key,
 * plus two mutable static fields shared across the app.
 */
package com.lanrodex.business.contract;

import com.lanrodex.business.main.MineBean;

//常量定义于此类中
public class Constant {
    /**
     * 缓存名称
     */
    public final static String CONFIG_NAME = "business_config";
    //获取区域信息的时间
    public static final String LAST_GET_AREA = "last_get_area";

    public final static String USER_NAME = "user_name";
    public final static String USER_PWD = "user_pwd";
    /**
     * DownloadFileService passes this to FileProvider.getUriForFile, so it must match the
     * authority declared for the provider or sharing a downloaded file fails.
     */
    public final static String FILE_PROVIDER = "com.lanrodex.business.fileprovider";//外部缓存（拍照文件、安装包）交给别的应用时的地址

    public final static String SEARCH_GOODS_HISTORY = "search_goods_history";//搜索历史

    /**
     * This is static and mutable and shared by the whole process, so it is empty again after the
     * process restarts.
     */
    public static  MineBean mineBean;//个人信息
    public static int mPayType;
}
