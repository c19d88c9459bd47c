package com.sydazo.broid.utils;

/**
 * 大小单位换算常量
 */

public class SizeUtils {

    // GB转成Byte-->
    public static final long GB_TO_BYTE = 1073741824;
    // KB转成Byte-->
    public static final long KB_TO_BYTE = 1024;
    // MB转成Byte-->
    public static final long MB_TO_BYTE = 1048576;

}
