/*
 * Imports a form from a file path by passing the current user and the caller's address, taken from
 * param_ip, to FormImportServices, and returns that service's result map unchanged.
 */
package com.module.workflow.form.util;

import com.module.workflow.form.service.FormImportServices;

import java.util.HashMap;
import java.util.Map;

import weaver.general.Util;
import weaver.hrm.User;

/**
 * 导入表单
 */
public class ImportFormUtil {
    private User user;
    private Map<String, Object> params;

    private ImportFormUtil() {
    }

    public ImportFormUtil(User user, Map<String, Object> params) {
        this.user = user;
        this.params = params;
    }

    public Map<String, Object> importForm(String filePath) {
        Map<String, Object> apiDatas = new HashMap<>();//返回参数
        String remoteAddr = Util.null2String(params.get("param_ip"));
        FormImportServices formimport = new FormImportServices();
        formimport.setUser(user);
        formimport.setRemoteAddr(remoteAddr);
        // Replaces the empty map made above, so the caller gets exactly what the import service
        // returns.
        apiDatas = formimport.importFormFromCloudStore(filePath);
        return apiDatas;
    }
}
