package org.zalvilor.utils.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Watches the SMS content provider and forwards the newest inbox message
 * to the handler when it comes from one of the checked numbers.
 */
public class SmsContentObserver extends ContentObserver{
	private String address;
	private String content;
	private Cursor cursor = null;
	private Handler handler;
	private Context context;
	private String checkNumber1, checkNumber2;
	/**
	 * Messages are sent only when the newest inbox row's address equals checkNumber1 or
	 * checkNumber2; a null checkNumber1 throws on the first change.
	 */
	public SmsContentObserver(Handler handler, Context context, String checkNumber1, String checkNumber2) {
		super(handler);
		this.handler = handler;
		this.context = context;
		this.checkNumber1 = checkNumber1;
		this.checkNumber2 = checkNumber2;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		Uri inSMSUri = Uri.parse("content://sms/inbox");
		cursor = context.getContentResolver().query(inSMSUri, null, null, null, "date desc");
		if(cursor != null) {
			// An empty inbox sends nothing.
			if(cursor.moveToNext()) { // Take the latest one message
				address = cursor.getString(cursor.getColumnIndex("address"));
				content = cursor.getString(cursor.getColumnIndex("body"));
				// Address must match exactly, so a number in another format is ignored.
				if(checkNumber1.equals(address) || checkNumber2.equals(address)) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("address", address);
					data.putString("content", content);
					message.setData(data);
					handler.sendMessage(message);
				}
			}
			// Closed on every path after a non-null query so the cursor is not leaked on each
			// change.
			cursor.close();
		}
	}
}
