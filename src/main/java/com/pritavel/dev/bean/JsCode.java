/*
 * Bean holding a size plus imp and exp strings, ordered by whether one object's imp text contains
 * the other's exp text.
 */
package com.pritavel.dev.bean;

/**
 * 排序对象
 *
 */
public class JsCode implements Comparable<JsCode> {

	private int size;

	private String imp;

	private String exp;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getImp() {
		return imp;
	}

	public void setImp(String imp) {
		this.imp = imp;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	/**
	 * Returns 1 (this after o) when o's imp contains this exp, -1 when only this imp contains o's
	 * exp, and 0 when both or neither hold or a null field makes contains throw; size plays no
	 * part.
	 */
	@Override
	public int compareTo(JsCode o) {
		try {
			String oImp = o.getImp();
			String oExp = o.getExp();
			if (oImp.contains(exp) && imp.contains(oExp)) {
				return 0;
			} else if (oImp.contains(exp)) {
				return 1;
			} else if (imp.contains(oExp)) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

}
