/*
 * Keeps the cloudstore_plugin table in step with plugin files on disk. check is the entry point:
 * it compares a plugin's file modify date and time with the stored row. It calls update when they
 * differ and add when no matching row exists, and returns whether the plugin counts as changed. In
 * a cluster, rows are told apart by host, so lookups use the server IP or the plugin's host;
 * outside a cluster they use the name alone. add inserts only when the category path passes a path
 * check, the name and host pair is new, and the file exists.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.EcodePlugin;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.security.util.SecurityMethodUtil;

public class EcodePluginDao {
    /**
     * 通过编号获取插件对象
     *
     * @param name 编号
     * @return 查询结果
     */
    public EcodePlugin get(String name) {
        RecordSet rs = new RecordSet();
        // In a cluster the same plugin name can have one row per host, so the query is narrowed to
        // this server's IP. Otherwise the first row found by name is used.
        if (EcodeUtil.isCluster()) {
            // OA集群场景需要根据 host 唯一定位数据
            String host = EcodeUtil.serverIp();
            String sql = "select * from cloudstore_plugin where name = ? and host = ?";
            rs.executeQuery(sql, name, host);
        } else {
            String sql = "select * from cloudstore_plugin where name = ?";
            rs.executeQuery(sql, name);
        }
        if (rs.next()) {
            EcodePlugin plugin = new EcodePlugin();
            plugin.setId(rs.getString("id"));
            plugin.setName(rs.getString("name"));
            plugin.setDatekey(rs.getString("datakey"));
            plugin.setExtension(rs.getString("extension"));
            plugin.setCategory(rs.getString("category"));
            plugin.setStatus(rs.getString("status"));
            plugin.setModifyDate(rs.getString("modifydate"));
            plugin.setModifyTime(rs.getString("modifytime"));
            plugin.setOperatingDate(rs.getString("operatingdate"));
            plugin.setOperatingTime(rs.getString("operatingtime"));
            plugin.setHost(rs.getString("host"));
            return plugin;
        }
        return null;
    }

    /**
     * Looks up the row for an explicit name and host pair whatever the cluster setting; check uses
     * it to find this host's copy of a plugin.
     */
    public EcodePlugin get(String name, String host) {
        String sql = "select * from cloudstore_plugin where name = ? and host = ?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, name, host);
        if (rs.next()) {
            EcodePlugin plugin = new EcodePlugin();
            plugin.setId(rs.getString("id"));
            plugin.setName(rs.getString("name"));
            plugin.setDatekey(rs.getString("datakey"));
            plugin.setExtension(rs.getString("extension"));
            plugin.setCategory(rs.getString("category"));
            plugin.setStatus(rs.getString("status"));
            plugin.setModifyDate(rs.getString("modifydate"));
            plugin.setModifyTime(rs.getString("modifytime"));
            plugin.setOperatingDate(rs.getString("operatingdate"));
            plugin.setOperatingTime(rs.getString("operatingtime"));
            plugin.setHost(rs.getString("host"));
            return plugin;
        }
        return null;
    }

    /**
     * 新增记录
     *
     * @param plugin 插件对象
     */
    public void add(EcodePlugin plugin) {
        BaseBean log = new BaseBean();
        String id = plugin.getId();
        String name = plugin.getName();
        String category = plugin.getCategory();
        String status = plugin.getStatus();
        String datakey = plugin.getDatekey();
        String host = plugin.getHost();
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();

        // A blank id is replaced by a random UUID with its dashes stripped, which gives 32 hex
        // characters.
        if (StringUtils.isBlank(id)) {
            id = UUID.randomUUID().toString().replaceAll("-", "");
        }
        // Without a name there is no key for the row, so the call does nothing.
        if (StringUtils.isBlank(name)) {
            return;
        }
        String extension = CodeEditUtil.getFileExtension(name);
        // The category holds the plugin file path. A path that fails SecurityMethodUtil's check is
        // logged and skipped without inserting.
        if (!SecurityMethodUtil.isValidPath(category)) {
            log.writeLog("Ecode Plugin Error!");
            log.writeLog("name = " + name);
            log.writeLog("category = " + category);
            return;
        }
        RecordSet rs = new RecordSet();
        String selectSql = "select id from cloudstore_plugin where name = ? and host = ?";
        rs.executeQuery(selectSql, new Object[]{name, host});
        // An existing row for the same name and host is left untouched, so repeated adds insert at
        // most once.
        if (rs.next()) {//存在
            return;
        }

        File tmp = new File(category);
        // The stored modify date and time come from the file on disk, while the operating date and
        // time record when the row was written. No row is written if the file is missing.
        if (tmp.exists()) {
            String modifyDate = DateUtil.getModDate(tmp);
            String modifyTime = DateUtil.getModTime(tmp);
            String sql = "insert into cloudstore_plugin (id,name,category,datakey,extension,status,modifydate,modifytime,operatingdate,operatingtime,host) values " +
                    "(?,?,?,?,?, ?,?,?,?,?, ?)";
            rs.executeUpdate(sql, id, name, category, datakey, extension, status, modifyDate, modifyTime, date, time, host);
        }
    }

    /**
     * 更新插件记录
     *
     * @param plugin 插件对象
     */
    public void update(EcodePlugin plugin) {
        String id = plugin.getId();
        String name = plugin.getName();
        String host = plugin.getHost();
        String category = plugin.getCategory();
        String status = plugin.getStatus();
        String datakey = plugin.getDatekey();
        String modDate = plugin.getModifyDate();
        String modTime = plugin.getModifyTime();
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        // Both id and name are required. The name itself is not written; it only serves as a
        // guard.
        if (StringUtils.isBlank(id) || StringUtils.isBlank(name)) {
            return;
        }
        // Modify date and time are copied from the plugin object, so the next check compares
        // against them. Operating date and time are set to now.
        String sql = "update cloudstore_plugin set category=?,status=?,datakey=?,modifydate=?,modifytime=?,operatingdate=?,operatingtime=?,host=? where id = ?";
        RecordSet rs = new RecordSet();
        rs.executeUpdate(sql, category, status, datakey, modDate, modTime, date, time, host, id);
    }

    /**
     * 更新jar对应的id
     *
     * @param plugin
     */
    public void updateDataKey(EcodePlugin plugin) {
        String name = plugin.getName();
        String datakey = plugin.getDatekey();
        if (StringUtils.isBlank(name)) {
            return;
        }
        // Matches by name only, so in a cluster every host's row with this name gets the same data
        // key.
        String sql = "update cloudstore_plugin set datakey=? where name = ?";
        RecordSet rs = new RecordSet();
        rs.executeUpdate(sql, datakey, name);

    }

    public boolean exist(String name) {
        if (StringUtils.isBlank(name)) {
            return false;
        }
        RecordSet rs = new RecordSet();
        // True when any host has a row with this name.
        rs.executeQuery("select id from cloudstore_plugin where name = ?", name);
        if (rs.next()) {
            return true;
        }
        return false;
    }

    public List<EcodePlugin> all() {
        List<EcodePlugin> list = new ArrayList<>();
        RecordSet rs = new RecordSet();
        // Returns every row across all hosts. The host column is not copied onto the returned
        // objects.
        String sql = "select * from cloudstore_plugin where 1=1";
        rs.executeQuery(sql);
        while (rs.next()) {
            String id = rs.getString("id");
            String name = rs.getString("name");
            String extension = rs.getString("extension");
            String category = rs.getString("category");
            String datakey = rs.getString("datakey");
            String status = rs.getString("status");
            String modifyDate = rs.getString("modifydate");
            String modifyTime = rs.getString("modifytime");
            String operatingdate = rs.getString("operatingdate");
            String operatingtime = rs.getString("operatingtime");

            EcodePlugin plu = new EcodePlugin();
            plu.setId(id);
            plu.setName(name);
            plu.setExtension(extension);
            plu.setCategory(category);
            plu.setDatekey(datakey);
            plu.setStatus(status);
            plu.setModifyDate(modifyDate);
            plu.setModifyTime(modifyTime);
            plu.setOperatingDate(operatingdate);
            plu.setOperatingTime(operatingtime);
            list.add(plu);
        }
        return list;
    }

    /**
     * 检查与数据库相比是否有更新
     *
     * @param plugin
     * @return
     */
    public boolean check(EcodePlugin plugin) {
        if (plugin == null) {
            return false;
        }
        boolean flag = false;
        String id = plugin.getId();
        String name = plugin.getName();
        String host = plugin.getHost();
        String modDate = plugin.getModifyDate();
        String modTime = plugin.getModifyTime();
        // Both name and host must be present, because the cluster branch looks up by host.
        if (StringUtils.isBlank(name) || StringUtils.isBlank(host)) {
            return flag;
        }

        RecordSet rs = new RecordSet();
        String checkNameSql = "select * from cloudstore_plugin where name = ?";
        rs.executeQuery(checkNameSql, name);
        if (rs.next()) {

            // Example: if the name exists under another host but not this one, add is called and
            // false is returned. A name absent from every host goes to the outer else, which adds
            // it and returns true.
            if(EcodeUtil.isCluster()) {
                EcodePlugin tmp = get(name, host);//查询本机同名jar包
                if (tmp != null) {
                    id = tmp.getId();
                    String lastDate = tmp.getModifyDate();
                    String lastTime = tmp.getModifyTime();
                    // When the stored and file modify date and time are equal, there is no change.
                    // Any difference copies the stored id onto the plugin and overwrites that row.
                    if (StringUtils.equals(lastDate, modDate) && StringUtils.equals(lastTime, modTime)) {
                        flag = false;
                    } else {
                        flag = true;
                        plugin.setId(id);
                        update(plugin);//有更新，更新数据
                    }
                } else {
                    flag = false;
                    // 将当前ip对应服务器的jar包新增入库
                    add(plugin);
                }
            }else{
                // Outside a cluster, the first row found by name is compared, whatever its host.
                id = rs.getString("id");
                String lastDate = rs.getString("modifydate");
                String lastTime = rs.getString("modifytime");
                if (StringUtils.equals(lastDate, modDate) && StringUtils.equals(lastTime, modTime)) {
                    flag = false;
                } else {
                    flag = true;
                    plugin.setId(id);
                    update(plugin);//有更新，更新数据
                }
            }
        } else {//新文件
            flag = true;
            add(plugin);
        }
        return flag;
    }
}
