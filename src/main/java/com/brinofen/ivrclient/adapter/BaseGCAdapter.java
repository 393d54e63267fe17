/*
 * Gives adapters a lazily created list of strings; gc clears and drops it, so the next
 * getNeedGcList call builds a new one.
 */
package com.brinofen.ivrclient.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGCAdapter extends BaseAdapter {
	
	private List<String> needGcList;
	
	public List<String> getNeedGcList(){
		if (this.needGcList == null)
			this.needGcList = new ArrayList<String>();
		return this.needGcList;
	}
	
	public void gc(){
		if (this.needGcList == null || this.needGcList.size() <= 0) return;

		this.needGcList.clear();
		this.needGcList = null;
	}
	
}
