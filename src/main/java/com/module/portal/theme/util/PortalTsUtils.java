/*
 * Manages custom page layouts in hp_grid_layout and their share rows in hpCustomShare. save picks
 * a free name by appending the first missing number, assigns the next id and inserts the layout
 * under its uuid. update renames a layout by uuid and delete removes it by uuid. disable clears
 * the shares of one layout found by uuid, batchDisable clears them for a list of layout ids, and
 * getUuid maps layout ids to uuids. Each method catches its own exceptions and reports failure
 * through its return value.
 */
package com.module.portal.theme.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;

public class PortalTsUtils {

    /**
     * 创建自定义页面信息
     * 
     * @param type
     *            样式类型
     * @param name
     *            名称
     * @param uuid
     *            数据
     */
    public boolean save(String type, String name, String uuid) {
        // Returns true only when uuid, name and type are all non-empty and the insert ran without
        // throwing.
        try {
            int id = 0;

            if (uuid != null && !"".equals(uuid)) {
                if (name != null && !"".equals(name)) {
                    if (type != null && !"".equals(type)) {

                        RecordSet rs = new RecordSet();
                        String layout_name;
                        String layout_names[];
                        List<String> versions = new ArrayList<String>();
                        //去重
                        rs.executeQuery("select layout_name from hp_grid_layout where layout_name like ?"
                                + " and (layout_delete is null or layout_delete = '' or layout_delete = '0')", name + "%");
                        // Only layouts not marked deleted (layout_delete null, empty or '0') count
                        // toward the numbering, so a deleted layout's name can be used again.
                        while (rs.next()) {
                            layout_name = rs.getString("layout_name");
                            // An exact match is version 1 and name plus an integer is that
                            // integer; existing "Home" and "Home2" make the new name "Home3".
                            layout_names = layout_name.split(java.util.regex.Pattern.quote(name));
                            if (layout_names != null && layout_names.length == 2) {
                                if (!"".equals(layout_names[1])) {
                                    try {
                                        Integer.valueOf(Integer.parseInt(layout_names[1]));
                                        versions.add(layout_names[1]);
                                    } catch (Exception e) {
                                    }
                                }
                            } else if (layout_names != null && layout_names.length == 0) {
                                versions.add("1");
                            }
                        }
                        Collections.sort(versions, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return Integer.parseInt(o1) - Integer.parseInt(o2);
                            }
                        });
                        for (int i = 0; i < versions.size(); i++) {
                            if ("1".equals(versions.get(0))) {
                                //找出数字首次不连续的位置往上+1
                                if (!versions.contains((Integer.parseInt(versions.get(i)) + 1) + "")) {
                                    name = name + (Integer.parseInt(versions.get(i)) + 1);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        // The id is the current maximum plus one, and 1 is used when that sum is
                        // 0.
                        rs.executeQuery("select max(id) from hp_grid_layout");
                        rs.first();
                        int _id = rs.getInt(1) + 1;
                        id = _id == 0 ? 1 : _id;
                        //保存自定义页面信息
                        String sql = "insert into hp_grid_layout(id,layout_type,layout_name,layout_title,layout_custom,layout_config,layout_uuid,layout_setting) values(?,?,?,?,'1','{}',?,'{\"preview\":\"/wui/theme/ecology9/image/ts/themeTsDefaultPreview.png\"}')";
                        // The name fills both layout_name and layout_title. layout_custom is '1',
                        // the config starts as an empty JSON object, and the setting holds a
                        // default preview image path.
                        rs.executeUpdate(sql, id, type, name, name, uuid);

                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 禁用
     */
    public boolean disable(String uuid) {
        // Returns true even when no share rows matched and false only if the delete throws; the
        // layout found by uuid keeps its own row.
        boolean result = true;
        try {
            String sql = "delete from hpCustomShare where layout = (select id from hp_grid_layout where layout_uuid = ?)";
            RecordSet rs = new RecordSet();
            rs.executeUpdate(sql, uuid);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 批量禁用
     */
    public boolean batchDisable(String ids) {
        boolean result = true;
        try {
            // Unlike disable, ids here are layout ids, not uuids. objects[0] is spliced into the
            // IN clause and params is passed as its bound values, so both come from this one call.
            List params = new ArrayList<>();
            Object objects[] = DBUtil.transListIn(ids, params);
            String sql = "delete from hpCustomShare where layout in (" + objects[0] + ")";
            RecordSet rs = new RecordSet();
            rs.executeUpdate(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 更新自定义页面
     * 
     * @param name
     *            名称
     * @param uuid
     *            uuid
     */
    public boolean update(String name, String uuid) {
        try {
            if (uuid == null || "".equals(uuid)) {
                return false;
            }

            if (name == null || "".equals(name)) {
                return false;
            }

            RecordSet rs = new RecordSet();
            String sql = "update hp_grid_layout set layout_name = ? where layout_uuid = ?";
            // Renames by uuid without the numbering used in save, so duplicate names are possible;
            // true means only that the statement did not throw.
            rs.executeUpdate(sql, name, uuid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 删除自定义页面
     * 
     * @param uuid
     *            uuid
     */
    public boolean delete(String uuid) {
        try {
            if (uuid == null || "".equals(uuid)) {
                return false;
            }

            RecordSet rs = new RecordSet();
            String sql = "delete from hp_grid_layout where layout_uuid = ?";
            // Only the layout row is removed; share rows in hpCustomShare are left untouched here.
            rs.executeUpdate(sql, uuid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取自定义页面uuid信息
     * 
     * @param ids
     *            自定义页面的id数组
     */
    public Map getUuid(String ids) {
        // Keys are layout ids as strings and values are their uuids. Ids with no row are simply
        // absent, and an empty ids string returns an empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (ids != null && !"".equals(ids)) {
                List<Integer> list = new ArrayList<Integer>();
                // transListIn fills list with the bound values, and objects[0] supplies the IN
                // clause text used below.
                Object objects[] = DBUtil.transListIn(ids, list);

                RecordSet rs = new RecordSet();
                String sql = "select id,layout_uuid from hp_grid_layout where id in (" + objects[0] + ")";

                rs.executeQuery(sql, list);

                while (rs.next()) {
                    String uuid = rs.getString("layout_uuid");
                    String id = rs.getString("id");
                    map.put(id, uuid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }
}
