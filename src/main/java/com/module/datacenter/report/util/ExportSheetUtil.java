/*
 * Runs a sheet export for one request: the parameter map and user given at construction go to
 * ReportSheetImpExpUtil.exportSheet, which fills a new result map that is returned even if the
 * export throws.
 */
package com.module.datacenter.report.util;

import java.util.HashMap;
import java.util.Map;

import weaver.hrm.User;

public class ExportSheetUtil {

    private Map<String,Object> params;

    private User user;

    public ExportSheetUtil(Map<String, Object> request2Map, User user) {
        this.user = user;
        this.params = request2Map;
    }


    public Map<String,Object> startExportSheet() {

        Map<String,Object> resultData = new HashMap<>();

        ReportSheetImpExpUtil biz = new ReportSheetImpExpUtil();
        try {
            biz.exportSheet(params, resultData, user);
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
        return resultData;
    }
}
