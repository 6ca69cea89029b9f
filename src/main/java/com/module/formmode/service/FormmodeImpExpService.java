/*
 * Looks up the file name and stored path of an import/export log entry by its id.
 */
package com.module.formmode.service;

import java.util.HashMap;
import java.util.Map;

import weaver.conn.RecordSet;
import weaver.general.Util;

/**
 * 模块导入导出服务类
 */
public class FormmodeImpExpService {

    /**
     * 获取导出日志文件路径
     * @param logid 日志id
     */
    public Map<String,String> getExpFilePath(String logid) {
        String fileName = "";
        String filePath = "";
        String sql = "select filename,filepath from mode_impexp_log where id=?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql,new Object[]{logid});
        // If no log row matches, both values stay as empty strings, so callers always get both
        // keys.
        if(rs.next()) {
            fileName = Util.null2String(rs.getString("filename"));
            filePath = Util.null2String(rs.getString("filepath"));
        }
        Map<String,String> result = new HashMap<>();
        result.put("fileName",fileName);
        result.put("filePath",filePath);
        return result;
    }

}
