package com.pritavel.dev.entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

/**
 * 宿主系统 license 表的查询
 */
public class LicenseManager {

    /**
     * 当前 license（license 表的第一条记录），没有时返回空 Map
     */
    public Map getLicense() {
        // The license code argument is not used, so null is passed.
        List<Map<String, String>> list = getLicenseList(null);
        if (list.isEmpty()) {
            return new HashMap<String, String>(0);
        }
        // The query has no order by, so "first" is whatever row the database returns first.
        return list.get(0);
    }

    /**
     * license 列表（licenseCode 不使用，调用方传 null）
     */
    public List<Map<String, String>> getLicenseList(Object licenseCode) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select cid,companyname,license,cversion from license");
            while (rs.next()) {
                Map<String, String> map = new HashMap<String, String>(4);
                map.put("cid", rs.getString("cid"));
                // The companyname column is exposed under the key companyName; the other keys keep
                // the column names.
                map.put("companyName", rs.getString("companyname"));
                map.put("license", rs.getString("license"));
                map.put("cversion", rs.getString("cversion"));
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
