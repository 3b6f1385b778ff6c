package com.norvidor.honyar.data;

/**
 * 模式类型
 * 
 */
public class AcModeType {
    // 超级空调模式
    public static final int MODE_HOT = 0;// 制热（除湿模式色值为这个）
    public static final int MODE_COOL = 1;// 制冷
    public static final int MODE_ARE = 2;// 静烟
    public static final int MODE_AERATION = 3;// 抽烟
    public static final int MODE_AUTO = 4;// 自动

    /**
     * Air levels run 1 (best) to 4 (worst); none of them uses 0.
     */
    public static final int AIR_BEST = 1;// 优
    public static final int AIR_GOOD = 2;// 良
    public static final int AIR_NORMAL = 3;// 中
    public static final int AIR_BAD = 4;// 差

    /**
     * Starts at 100, clear of the mode values 0 to 4.
     */
    public static final int AC_CUSTOM_BASE_INDEX = 100;// 自定义模式下的空调模式起始值
}
