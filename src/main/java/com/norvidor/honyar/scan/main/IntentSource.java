package com.norvidor.honyar.scan.main;

/**
 * 意图的来源
 */
enum IntentSource {

    /** 来自应用程序的意图*/
    NATIVE_APP_INTENT,

    /** 来自一个产品搜索 URL*/
    PRODUCT_SEARCH_LINK,

    /** 来自 Zxing.appspot.com URL*/
    ZXING_LINK,

    /** An unknown source, for example an external app sending an unsupported intent*/
    NONE
}
