/*
 * Binds a list of BaseInfo entries to rows built from a layout id, where child view i shows the
 * value under key i. An Integer value is treated as a resource id, set as an ImageView background
 * or a TextView's text; any other value is cast to String and shown in a TextView, prefixed by
 * tips[i] when present, while ImageViews get their background cleared. The Context-only
 * constructors leave layoutId, viewId and key unset, so this getView needs one of the layout
 * constructors.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter extends BaseGCAdapter {
	String lOGTAG = BaseListAdapter.class.getSimpleName();
	protected List<BaseInfo> list = new ArrayList<BaseInfo>();
	Bitmap defaultBitmap = null;
	protected int rounded = 0;

	protected Context context;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context c) {
		super();
		this.context = c;

		mInflater = LayoutInflater.from(c);
	}

	public BaseListAdapter(Context c, List<BaseInfo> baseInfoList) {
		super();
		this.context = c;

		this.mInflater = LayoutInflater.from(c);
		// This constructor keeps the caller's list, or an empty one for null; the others copy into
		// their own list.
		this.list = baseInfoList != null ? baseInfoList : new ArrayList<BaseInfo>();
	}
	
	@Override
	public void gc(){
		super.gc();
	}
	
	
	int layoutId;
	int[] viewId;
	String[] key;
	
	/**
	 * The layout constructors copy bilist into the adapter's own list rather than keeping it; the
	 * second also sets the listener attached to every child view.
	 */
	public BaseListAdapter(List<BaseInfo> bilist, int layoutId,int[] viewId,String[] im_key,Context c){
		if(bilist!=null){
			this.list.addAll(bilist);
		}
		this.context = c;
		key = im_key;
		this.layoutId = layoutId;
		this.viewId = viewId;
		
		this.mInflater = LayoutInflater.from(c);
	}
	
	public BaseListAdapter(List<BaseInfo> bilist, int layoutId,int[] viewId,String[] im_key,Context c,View.OnClickListener listener){
		if(bilist!=null){
			this.list.addAll(bilist);
		}
		this.context = c;
		key = im_key;
		this.layoutId = layoutId;
		this.viewId = viewId;

		this.onChildViewClickListener = listener;
		this.mInflater = LayoutInflater.from(c);
	}

	String[] tips;

	View.OnClickListener onChildViewClickListener;
	public View.OnClickListener getOnChildViewClickListener() {
		return onChildViewClickListener;
	}

	public void setOnChildViewClickListener(View.OnClickListener onChildViewClickListener) {
		this.onChildViewClickListener = onChildViewClickListener;
	}

	/**
	 * After this getCount reports 0, and setList can refill the list.
	 */
	public void setListNull(){
		if(this.list != null)
			this.list.clear();
		this.list = new ArrayList<BaseInfo>();
	}

	public List<BaseInfo> getList() {
		return this.list;
	}

	/**
	 * The identity check matters: clearing this.list and then adding from the same object would
	 * leave it empty. Null is ignored.
	 */
	public void setList(List<BaseInfo> list) {
		if(list != null && list != this.list){
			this.list.clear();
			this.list.addAll(list);
		}
	}
	/**
	 * addlist true appends each entry, false replaces the contents, and a null l does nothing.
	 */
	public void setList(List<BaseInfo> l, boolean addlist) {
		if(l != null && addlist){
			for(BaseInfo bi : l){
				this.list.add(bi);
			}
		}else if(l != null){
			this.list.clear();
			this.list.addAll(l);
		}
	}

	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	@Override
	public BaseInfo getItem(int position) {
		return list==null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(layoutId, null);
			// Built once per inflated row, one slot per id in viewId, and reused through the row
			// tag.
			holder.viewArray = new View[viewId.length];
			for (int i = 0 ; i < viewId.length ; i++){
				holder.viewArray[i] = convertView.findViewById(viewId[i]);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final BaseInfo bi = list.get(position);
		convertView.setTag(R.string.tag_key_obj, bi);
		
		for(int i=0;i<holder.viewArray.length;i++){
			
			// Every bind resets visibility, the entry tag and the shared click listener, so
			// children beyond key.length still get these but keep whatever content they had.
			holder.viewArray[i].setVisibility(View.VISIBLE);
			
			View view = holder.viewArray[i];
			holder.viewArray[i].setTag(R.string.tag_key_obj, bi);
			if(onChildViewClickListener != null){
				holder.viewArray[i].setOnClickListener(onChildViewClickListener);
			}
			
			if(i < key.length){
				Object obj = bi.getInfo(key[i]);
				if(obj != null){
					if(obj instanceof Integer){
						int id = ((Integer)obj).intValue();
						if(view instanceof ImageView){
							((ImageView)holder.viewArray[i]).setBackgroundResource(id);
						} else if(view instanceof TextView){
							((TextView)holder.viewArray[i]).setText(id);
						}
					} else {
						// Non-Integer values must be Strings or the cast throws; with tips[0] =
						// "A: " and value "b" the first TextView shows "A: b".
						String s = (String)obj;
						if(!(view instanceof ImageView) && view instanceof TextView){
							((TextView)holder.viewArray[i]).setText( (tips!=null&&tips.length>i? tips[i] : "") + (String)bi.getInfo(key[i]));
						} else if(view instanceof ImageView){
							view.setBackgroundResource(0);
						}
					}
				} else if(view instanceof ImageView){
					// A missing value clears the view, so a recycled row does not show the
					// previous entry's content.
					view.setBackgroundResource(0);
				} else if(view instanceof TextView){
					((TextView)view).setText("");
				}
			}

		}
		
		return convertView;
	}

	private class ViewHolder {
		View[] viewArray;
	}

}
