/*
 * A HashMap with optional case-insensitive lookup of String keys. Entries keep the key as written,
 * and upperKeys maps the upper-case form of each key to that stored key. Writes register the
 * upper-case form; reads upper-case the query and translate it through upperKeys before reaching
 * the backing map. Each overridden operation locks on the map itself, though entrySet and keySet
 * return live views that are used outside the lock.
 */
package com.renletro.foundation.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StringHashMap extends HashMap {
	private boolean ignoreCase = false;
	
	private Map upperKeys = new HashMap();
	
	public StringHashMap() {
		this(true);
	}
	
	/**
	 * The map argument is ignored, and nothing is copied in.
	 */
	private StringHashMap(Map m, boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	
	public StringHashMap(boolean ignoreCase) {
		this(null,ignoreCase);
	}
	
	/**
	 * Null keys are dropped and return null. Storing "aDad" then "ADAD" keeps both entries but
	 * points "ADAD" at the later key, so lookups reach only that one.
	 */
	private Object putInternal(String key,Object value){
		synchronized(this){
			if(key==null){
				return null;
			}else{
				if(ignoreCase){
					upperKeys.put(key.toUpperCase(),key);
				}
				return super.put(key, value);
			}
		}
	}
	
	public static void main(String[] args) {
		StringHashMap map = new StringHashMap(true);
		// "aDad" is registered under "ADAD", so the "ADAd" lookups below find it and print true
		// and A.
		map.putInternal("aDad", "A");
		System.out.println(map.containsKey("ADAd"));
		System.out.println(map.get("ADAd"));
		Set set = map.entrySet();
		for(java.util.Iterator iter = set.iterator();iter.hasNext();){
			Map.Entry entry = (Map.Entry) iter.next();
			System.out.println(entry.getKey()+"="+entry.getValue());
		}
	}

	/**
	 * upperKeys is kept, so stale translations remain, but they lead to keys the backing map no
	 * longer holds.
	 */
	public void clear() {
		synchronized(this){
			super.clear();
		}
	}

	public Object clone() {
		synchronized(this){
			StringHashMap copy = (StringHashMap) super.clone();
			// Gives the copy its own translation table, so later puts on either map stay separate.
			copy.upperKeys = new HashMap(upperKeys);
			return copy;
		}
	}

	public boolean containsKey(Object key) {
		synchronized(this){
			if(key == null || !(key instanceof String)) {
				return false;
			} else {
				key = ignoreCase ? (String)upperKeys.get(((String)key).toUpperCase()) : key;
				return super.containsKey(key);
			}
		}
	}

	public boolean containsValue(Object value) {
		synchronized(this){
			return super.containsValue(value);
		}
	}

	
	public Set entrySet() {

		synchronized(this){
			return super.entrySet();
		}
	}

	public Object get(Object key) {
		
		synchronized(this){
			Object v = null;
			if(key == null || !(key instanceof String)) {
				v = null;
			}else if(ignoreCase){
				v = super.get(upperKeys.get(((String)key).toUpperCase()));
			}else{
				//(3)普通匹配
				v = super.get(key);
			}
			return v;
		}
	}

	
	public boolean isEmpty() {
		
		synchronized(this){
			return super.isEmpty();
		}
	}

	
	public Set keySet() {
		
		synchronized(this){
			return super.keySet();
		}
	}

	
	public Object put(Object key, Object value) {
		
		return putInternal((String)key, value);
	}

	
	public void putAll(Map t) {
		
		synchronized(this){
			super.putAll(t);
			// put 不保存 null 键；否则未登记的键都会查到 null 键的值
			super.remove(null);
			// HashMap.putAll 不经过 put，需要在此登记大写键
			if(ignoreCase){
				for(java.util.Iterator iter = t.keySet().iterator();iter.hasNext();){
					Object key = iter.next();
					if(key instanceof String){
						upperKeys.put(((String)key).toUpperCase(), key);
					}
				}
			}
		}
	}

	
	public Object remove(Object key) {
		
		synchronized(this){
			// Only the backing entry is removed, and the upperKeys translation stays.
			if(ignoreCase && key instanceof String ){
				String k = (String) upperKeys.get(((String)key).toUpperCase());
				return super.remove(k);
			}else{
				return super.remove(key);
			}
		}
	}

	
	public int size() {
		
		synchronized(this){
			return super.size();
		}
	}

	public Collection values() {
		synchronized(this){
			// Returns a snapshot list rather than a live view of the values.
			ArrayList list = new ArrayList(super.values());
			return list;
		}
	}
}
