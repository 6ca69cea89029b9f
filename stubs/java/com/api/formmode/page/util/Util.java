/* Stand-in for the OA host's form-mode page utility com.api.formmode.page.util.Util (the host is not available). */
package com.api.formmode.page.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 表单建模页面工具
 */
public class Util {

    /**
     * null 转为 ""，其他对象取 toString()
     */
    public static String null2String(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 按分隔符拆分为可修改的列表（保留空项，便于按原样拼回）；空字符串返回空列表
     */
    public static List splitString2List(String str, String separator) {
        List<String> list = new ArrayList<String>();
        if (StringUtils.isEmpty(str)) {
            return list;
        }
        String[] items = StringUtils.splitByWholeSeparatorPreserveAllTokens(str, separator);
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
