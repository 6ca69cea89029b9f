package com.pritavel.dev.constant;

/**
 * 排序序号
 */
public class CodeNumConst {

    // 系统文件夹的显示顺序，排在所有文件夹之前（不参与置顶计算）
    public static final int MIN = -999999;

    // 合并顺序：有导出模块的文件，排在前面
    public static final int MID_START = 10000;

    // 合并顺序：没有导入、导出模块的文件
    public static final int MID = 50000;

    // 合并顺序：只有导入模块的文件，排在后面
    public static final int MID_END = 90000;
}
