package com.pritavel.dev.util;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

/**
 * 读取宿主系统的 license 信息（表 license：cid, companyname, license, cversion）
 */
public class LicenseUtil {

	private LicenseUtil() {
	}

	/**
	 * 读取 license 表中的一列（取第一条记录），不存在时返回空串
	 */
	private static String column(String column) {
		try {
			RecordSet rs = new RecordSet();
			// Selects every row but reads only the first, with no ordering.
			rs.executeQuery("select cid,companyname,license,cversion from license");
			if (rs.next()) {
				// A null column value becomes empty. Any error also yields an empty string.
				return StringUtils.defaultString(rs.getString(column)).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 客户id
	 */
	public static String getCid() {
		return column("cid");
	}

	/**
	 * 客户名称
	 */
	public static String getCompanyName() {
		return column("companyname");
	}

	/**
	 * 当前节点的 license 码
	 */
	public static String getLicenseCode() {
		return column("license");
	}

	/**
	 * 所有 license 码（当前节点及集群各节点登记的，见 CodingService.initLicense），逗号分隔
	 */
	public static String licenseList() {
		// Insertion order keeps the current node's code first, and duplicate codes are dropped.
		Set<String> set = new LinkedHashSet<String>();
		String current = getLicenseCode();
		if (StringUtils.isNotBlank(current)) {
			set.add(current);
		}
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select datavalue from cloudstore_ecodeconfig where datatype = ?", "license");
			while (rs.next()) {
				String value = StringUtils.trimToEmpty(rs.getString("datavalue"));
				if (StringUtils.isNotBlank(value)) {
					set.add(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StringUtils.join(set, ",");
	}

	/**
	 * 是否为厂商自己的 license（公司名称为泛微）
	 */
	public static boolean isWeaver() {
		// Substring match on the company name; an empty name gives false.
		return StringUtils.contains(getCompanyName(), "泛微");
	}
}
