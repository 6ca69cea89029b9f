package com.pritavel.dev.entry;

import com.pritavel.dev.bean.SourceCode;
import com.pritavel.dev.dao.SourceCodeDao;
import com.pritavel.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;

/**
 * ecode 自身的配置（表 cloudstore_ecodeconfig：datatype + datakey -> datavalue）
 * 以及附件源码备份、集群同步标记等
 */
public class EcodeManager {

    /** 系统开关所在的类型 */
    public static final String SYSTEM = "system";

    /** 集群同步标记所在的类型：datakey = version 为最新变更标记，datakey = 节点ip 为该节点已同步到的标记 */
    public static final String SYNC = "sync";

    public static final String SYNC_VERSION = "version";

    /**
     * 读取配置，不存在时返回空串
     */
    public static String getValue(String type, String key) {
        // A blank argument, a missing row, a null value or a query error all return "", so callers
        // cannot tell them apart.
        if (StringUtils.isBlank(type) || StringUtils.isBlank(key)) {
            return "";
        }
        try {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select datavalue from cloudstore_ecodeconfig where datatype = ? and datakey = ?", type, key);
            if (rs.next()) {
                return StringUtils.defaultString(rs.getString("datavalue"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存配置，已存在则更新
     */
    public static void setValue(String type, String key, String value) {
        // A blank type or key is ignored and nothing is written.
        if (StringUtils.isBlank(type) || StringUtils.isBlank(key)) {
            return;
        }
        try {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select id from cloudstore_ecodeconfig where datatype = ? and datakey = ?", type, key);
            if (rs.next()) {
                // Updates only the first row found for this type and key, by its id.
                rs.executeUpdate("update cloudstore_ecodeconfig set datavalue = ? where id = ?", value, rs.getInt("id"));
            } else {
                rs.executeUpdate("insert into cloudstore_ecodeconfig (datatype,datakey,datavalue) values (?,?,?)", type, key, value);
            }
        } catch (Exception e) {
            new BaseBean().writeLog("ecode setValue error: " + type + "/" + key);
            e.printStackTrace();
        }
    }

    /**
     * 全部配置，key 为 datatype + datakey（如 systeminit），
     * 值为 y/n 的转为 Boolean，其余为字符串
     */
    public static Map getValues() {
        // Never returns null. An empty table or a failed query gives an empty map, and rows read
        // before an error are kept.
        Map<String, Object> values = new HashMap<String, Object>();
        try {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select datatype,datakey,datavalue from cloudstore_ecodeconfig");
            while (rs.next()) {
                // Joined with no separator, e.g. "system" + "debug" gives "systemdebug". Pairs
                // that join to the same text overwrite each other, and the later row wins.
                String key = rs.getString("datatype") + rs.getString("datakey");
                String value = rs.getString("datavalue");
                // Only y or n, in any case, become Boolean. Other text, such as "yes", stays a
                // String, and a null value is stored as null.
                if ("y".equalsIgnoreCase(value)) {
                    values.put(key, Boolean.TRUE);
                } else if ("n".equalsIgnoreCase(value)) {
                    values.put(key, Boolean.FALSE);
                } else {
                    values.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    private static boolean isOn(String type, String key) {
        // Anything but y or Y counts as off, including a missing row or an error.
        return "y".equalsIgnoreCase(getValue(type, key));
    }

    /**
     * debug 模式（发布时过滤 console）
     */
    public static boolean debug() {
        return isOn(SYSTEM, "debug");
    }

    /**
     * 读取附件内容时优先读取数据库备份
     */
    public static boolean readDbFirst() {
        return isOn(SYSTEM, "readdbfirst");
    }

    /**
     * 数据权限是否开启
     */
    public static boolean dataAuthorityAlive() {
        return isOn(SYSTEM, "dataAuthority");
    }

    /**
     * 标记系统初始化完成（CodingService.init 读取 systeminit）
     */
    public static void setInitValue() {
        setValue(SYSTEM, "init", "y");
    }

    /**
     * 标记资源文件夹初始化完成
     */
    public static void setInitRes() {
        setValue("resource", "init", "y");
    }

    /**
     * 备份附件源码到 cloudstore_sourcecode
     */
    public static void backup(int attachId, String content, int compiledId, String compiledContent) {
        SourceCodeDao dao = new SourceCodeDao();
        backupOne(dao, attachId, content);
        // The compiled content gets its own backup only when its id differs. When both ids match,
        // only content is kept.
        if (compiledId != attachId) {
            backupOne(dao, compiledId, compiledContent);
        }
    }

    private static void backupOne(SourceCodeDao dao, int id, String content) {
        // Non-positive ids and blank content are skipped, which leaves any existing backup for
        // that id as it is.
        if (id <= 0 || StringUtils.isBlank(content)) {
            return;
        }
        SourceCode code = new SourceCode();
        code.setId(id);
        code.setContent(content);
        // The old row is removed first so the insert does not meet an existing row with the same
        // id. If the insert then fails, the id has no backup.
        dao.deleteByKey(id);
        dao.insert(code);
    }

    /**
     * 查看附件源码备份（已解密）
     */
    public static Object find(int id) {
        return new SourceCodeDao().find(id);
    }

    /**
     * 把尚未备份的代码附件内容写入 cloudstore_sourcecode
     */
    public void attachment2db() {
        long start = System.currentTimeMillis();
        Set<Integer> ids = new HashSet<Integer>();
        RecordSet rs = new RecordSet();
        // Gathers every positive attachment and compiled id of undeleted segments. The set holds
        // an id shared by several segments only once.
        rs.executeQuery("select attachmentid,compiledid from cloudstore_codesegment where deleted = ?", 0);
        while (rs.next()) {
            int attachmentId = rs.getInt("attachmentid");
            int compiledId = rs.getInt("compiledid");
            if (attachmentId > 0) {
                ids.add(attachmentId);
            }
            if (compiledId > 0) {
                ids.add(compiledId);
            }
        }
        Set<Integer> saved = new HashSet<Integer>();
        rs.executeQuery("select id from cloudstore_sourcecode");
        while (rs.next()) {
            saved.add(rs.getInt("id"));
        }
        List<SourceCode> list = new ArrayList<SourceCode>();
        for (Integer id : ids) {
            // Ids already backed up are skipped, so repeated runs only add new ids and never
            // refresh old backups.
            if (saved.contains(id)) {
                continue;
            }
            String content = EcodeUtil.attachCode(id);
            // Blank content is not stored.
            if (StringUtils.isBlank(content)) {
                continue;
            }
            SourceCode code = new SourceCode();
            code.setId(id);
            code.setContent(content);
            list.add(code);
        }
        // All new rows go in one batch call, which may be an empty list.
        new SourceCodeDao().batchInsert(list);
        new BaseBean().writeLog("ecode附件迁移到数据库 数量：" + list.size() + " 耗时：" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * 人员手机号
     */
    public static String userMobile(int uid) {
        try {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select mobile from hrmresource where id = ?", uid);
            if (rs.next()) {
                return rs.getString("mobile");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when no user matches or the query fails.
        return "";
    }

    /**
     * 集群环境下记录一次变更，各节点（包括本节点）下次访问 /api/ecode/sync 时据此重新生成发布文件；
     * 单机无需处理
     */
    public static void updateSync() {
        // A single node writes nothing.
        if (!EcodeUtil.isCluster()) {
            return;
        }
        // Millis joined to EcodeUtil.uuid(), e.g. 1234567890123-<uuid>. The suffix keeps two
        // changes in the same millisecond apart as long as the uuid values differ.
        String version = System.currentTimeMillis() + "-" + EcodeUtil.uuid();
        setValue(SYNC, SYNC_VERSION, version);
    }
}
