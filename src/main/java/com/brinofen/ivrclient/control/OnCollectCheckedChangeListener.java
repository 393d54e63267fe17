/*
 * Turns a checked-state change into a flag on the shared BaseInfo and submits it on a background
 * GetDateThread with CMD_SUBMIT_COLLECTION, which reports to the given handler.
 */
package com.brinofen.ivrclient.control;

import android.os.Handler;
import android.widget.CompoundButton;

import com.brinofen.ivrclient.db.BaseInfo;

public class OnCollectCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
	String LOGTAG = "OnCollectCheckedChangeListener";
	BaseInfo info;
	Handler handler;
	
	public OnCollectCheckedChangeListener(BaseInfo info,Handler handler){
		this.info = info;
		this.handler = handler;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		Object obj_tag = buttonView.getTag();
		if(obj_tag !=null){
			
			// A tag of "0" makes the change a no-op; any non-null tag must be a String for this
			// cast.
			if(((String)obj_tag).equals("0")){
				return;
			}
		}
		
		
		// Checked saves flag "1", unchecked "2", overwriting the value in the shared info object.
		if(isChecked){
			info.saveInfo("flag","1");
		}else{
			info.saveInfo("flag","2");
		}
		GetDateThread getThread =  new GetDateThread(handler,GetDateThread.CMD_SUBMIT_COLLECTION,info);
		getThread.start();
	}
	
    
}
