/*
 * Integer flags for whether a custom button is shown (0) or hidden (1).
 */
package com.norvidor.honyar.data;

/**
 *自定义按钮类型
 */
public class CustomButtonType {

    public final static int VISIBLE = 0;// 显示 
    public final static int INVISIBLE = 1;// 不显示 
}
