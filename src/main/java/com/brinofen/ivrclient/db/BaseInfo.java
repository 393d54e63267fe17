/*
 * Wraps a raw HashMap as a serializable set of key-value entries. saveInfo and getInfo write and
 * read entries, addInfo merges another instance's entries with incoming values replacing equal
 * keys, and most methods recreate the map if it has been set to null. getInfo returns null both
 * for a missing key and for a key stored with a null value.
 */
package com.brinofen.ivrclient.db;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseInfo implements Serializable {
	private Map infoMap = new HashMap();
	public Map getInfoMap() {
		 if(infoMap == null){
			 infoMap = new HashMap();
		 }
		 return infoMap;
	 }
	 public void setInfoMap(Map infoMap) {
		 this.infoMap = infoMap;
	 }
	 public void addInfo(BaseInfo addInfo) {
		 if(infoMap == null){
			 // When this map is null, the other instance's map object is taken over itself rather
			 // than copied, so later writes through either instance show in both.
			 infoMap = addInfo.getInfoMap();
		 }else{
			 infoMap.putAll(addInfo.getInfoMap());
		 }
	 }
	
	 public Object getInfo(String key) {
		 Object obj = null;
		 if (infoMap != null&&infoMap.containsKey(key)) {
			 obj = infoMap.get(key);
		 }
		 return obj;
	 }
	 public void saveInfo(String key,Object value) {
		 if(infoMap==null){
			infoMap =  new HashMap();
		 }
		 infoMap.put(key, value);
	 }
	 public void removeInfo(String key) {
		 if (infoMap != null && infoMap.containsKey(key)){
			 infoMap.remove(key);
		 }
	 }
	 
	 @Override
	public String toString() {
		String str = "BaseInfo [infoMap=";
		for(Object key : infoMap.keySet()) {
			// Entries are joined with no separator between them; for example, the map {a=1} prints
			// as "BaseInfo [infoMap=key:a,vaule1]".
			str += "key:"+key+','+"vaule"+infoMap.get(key);
		}
		str += "]";
		return str;
	}
	
}
