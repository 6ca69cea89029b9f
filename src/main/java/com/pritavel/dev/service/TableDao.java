package com.pritavel.dev.service;

import com.pritavel.dev.bean.EcodeFile;
import com.pritavel.dev.bean.ReleaseLog;

import java.util.List;
import java.util.Map;

/**
 * 按数据库类型区分的 sql
 */
public interface TableDao {

    List<ReleaseLog> folderList(int page, int size, Map<String, Object> paramMap);

    List<ReleaseLog> exportFolderList(int page, int size, Map<String, Object> paramMap);

    void updateEcodeFile(EcodeFile file);

    String selectDataValue();

    /**
     * Overload that writes by attachment id and content instead of an EcodeFile.
     */
    void updateEcodeFile(int attachId, String content);
}
