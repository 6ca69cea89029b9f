package com.pritavel.dev.bean;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 按写入顺序保存（store）和遍历的 Properties
 */
public class OrderedProperties extends Properties {

	/**
	 * Fixed so that serialized instances stay compatible while the class keeps this shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Mirrors the key set in insertion order. Every mutator below updates it, so any new override
	 * that adds or drops keys must do the same. Otherwise keys() and entrySet() drift from the
	 * table.
	 */
	private final LinkedHashSet<Object> orderedKeys = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		// A LinkedHashSet ignores a repeat add, so putting an existing key again keeps its first
		// position.
		orderedKeys.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		orderedKeys.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		orderedKeys.clear();
		super.clear();
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		// Enumerates a copy, so the properties can change while callers are still iterating.
		return Collections.enumeration(new LinkedHashSet<Object>(orderedKeys));
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		Set<Map.Entry<Object, Object>> entries = new LinkedHashSet<Map.Entry<Object, Object>>();
		synchronized (this) {
			for (Object key : orderedKeys) {
				entries.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(key, get(key)));
			}
		}
		return Collections.unmodifiableSet(entries);
	}

}
