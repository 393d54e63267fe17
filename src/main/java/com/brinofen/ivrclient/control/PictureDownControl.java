/*
 * Downloads pictures over HTTP into an SD-card cache and decodes them into ImageViews, holding
 * decoded bitmaps for reuse. Positioned pictures go into a map keyed by list position and are
 * fetched one at a time, in ascending order from downPosition. Pictures added with position -1 go
 * into a separate FIFO queue, which has its own single download in flight. Each InflateTask writes
 * its file, then on the UI thread removes the entry, signals observers and starts the next
 * download of its kind. Network and SD-card monitor events and finished downloads all feed
 * updateUI, which throttles the change events sent to this object's own observers.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.ScreenUtil;

public class PictureDownControl extends Observable implements Observer {

	/**
	 * Pending downloads by position, one entry per position, so a later URL for the same position
	 * replaces the earlier one.
	 */
	private HashMap<Integer, String> picMap;
	private Queue<String> picExtraMap; // position为-1的图片的下载队列
	private HashMap<Integer, Integer> mapHeights;

	/**
	 * Each flag allows only one InflateTask of its kind at a time; it is set when a download
	 * starts and cleared in onPostExecute.
	 */
	private boolean isDownloading;
	private boolean isDownloadingExtra;

	private final String LOGTAG="PictureDownControl";
	private final int NOTIFY_INTERVAL_TIME=500;
	
	/**
	 * True while a delayed event 5000 is pending, so repeated triggers within NOTIFY_INTERVAL_TIME
	 * collapse into one notification.
	 */
	private boolean isNotifying;
	
	private Context context;
	private HashMap<Integer, Bitmap> recyleBitmaps;
	private HashMap<String, Bitmap> recyleExtraBitmaps;
	/**
	 * URLs of finished -1 downloads, grouped by the context that was current when each finished,
	 * so recycleBitmap(Context) can free that group's bitmaps.
	 */
	private HashMap<Context,ArrayList<String>> recyleMap;
	/**
	 * Lowest position downNext prefers; startDownLoad sets it to the started position plus one.
	 */
	private int downPosition;
	/**
	 * Registers with the global network and SD-card monitors so their events reach update; both
	 * monitors must already be registered with HBaseApp.
	 */
	public PictureDownControl(Context context){
		this.context=context;
		NetMonitorControl netMonitorControl = (NetMonitorControl) HBaseApp
				.getGlobalObjs(NetMonitorControl.class.getName());
		netMonitorControl.addObserver(this);
		SDcardMonitorControl sDcardMonitorControl = (SDcardMonitorControl) HBaseApp
				.getGlobalObjs(SDcardMonitorControl.class.getName());
		sDcardMonitorControl.addObserver(this);
	}

	/**
	 * Skips setChanged when nobody listens, so no changed flag is left set.
	 */
	void postNotify( EvtInfo evt ) {
		if ( countObservers() > 0 ) {
			setChanged();
			notifyObservers(evt);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Three event codes lead to the same throttled refresh; any other code, and a null
		// argument, are ignored.
		if (data != null)
			switch (((EvtInfo) data).mEvt) {
			case 3001:
				updateUI();
				break;
			case 4000:
				updateUI();
				break;
			case 4001:
				updateUI();
				break;
			default:
				break;
			}
	}
	
	/**
	 * Posts one event 5000 after NOTIFY_INTERVAL_TIME ms and absorbs calls that arrive meanwhile,
	 * so a burst of finished downloads yields one observer notification.
	 */
	private void updateUI(){
		if ( !isNotifying) {
			isNotifying = true;
			HBaseApp.post2UIDelayed(new Runnable(){

				@Override
				public void run() {
					EvtInfo evt=new EvtInfo();
					evt.mEvt=5000;
					postNotify(evt);
					isNotifying=false;
				}
				
			}, NOTIFY_INTERVAL_TIME);
		}
	}
	
	/**
	 * Position -1 routes the URL to the FIFO extra queue and any other value to the position map;
	 * each path then tries to start its next download.
	 */
	public void addDownloadUrl( String url, int position  ) {
		if(position==-1){
			if ( picExtraMap == null )
				picExtraMap = new LinkedList<String>();
			picExtraMap.add(url);
			downExtraNext();
		}else{
			if ( picMap == null )
				picMap = new HashMap<Integer, String>();
			picMap.put(position, url);
			downNext();
		}
	

	}

	// 下载下一条
	public void downNext() {
		// Nothing starts without an SD card or a network; queued entries stay and are picked up by
		// a later call.
		if(!FileUtils.isHaveSDCard()){
			return;
		}

		if(!NetWorkTool.isNetworkAvailable(context)){
			return;
		}
		if ( !isDownloading ) {
			if ( picMap != null && picMap.keySet() != null
					&& picMap.keySet().size() != 0 ) {
				isDownloading = true;
				// Picks the smallest pending position at or above downPosition, wrapping to the
				// smallest overall if none qualifies. For example, keys {2,5,9} with downPosition
				// 6 start 9 and set downPosition to 10, so the next call wraps to 2.
				Object[] unsort_key = picMap.keySet().toArray();
				Arrays.sort(unsort_key);
				boolean isHave = false;
				for ( int i = 0; i < unsort_key.length; i++ ) {
					if ( (Integer)unsort_key[i] >= downPosition ) {
						startDownLoad( (Integer) (unsort_key[i]));
						isHave = true;
						break;
					}
				}
				if ( !isHave){
					startDownLoad( (Integer) (unsort_key[0]));
				}
					
			}
		}
	}

	private void startDownLoad( int position ) {
		// Moving past the started position means an entry that failed and stays in picMap is
		// retried only after the others.
		downPosition = position+1;
		String url = picMap.get(position);
		new InflateTask( url,position ).execute();
	}
	
	public void setDownPosition(int downPosition){
		this.downPosition = downPosition;
	}
	/**
	 * Builds a decimal string from the first two bytes, each masked to 0-255, and switches on its
	 * numeric value. A one-byte file leaves the second byte 0, and an empty, missing or unreadable
	 * file yields false.
	 */
	public boolean checkWheatherPhoto(String photoSrc){
		InputStream stream=null;
		  try {
		   stream = new FileInputStream(photoSrc);
		   //读取文件头2个字节，逐字节转成十进制后拼接比较：6677(bmp),255216(jpg),13780(png),7173(gif),8297(rar),7790(exe),8075(zip),7784(midi)
		byte[] buffer = new byte[2];
		   
		   String filecode = "";  
		   if ((stream.read(buffer)) != -1) {  
		      for (int i = 0; i < buffer.length; i++) {  
		       filecode += Integer.toString(buffer[i] & 0xFF);  
		      }  
		      switch (Integer.parseInt(filecode)) {  
		      case 6677 :return true;//"BMP"; 
		      case 7173 :return false;//"GIF";  
		      case 255216 :return true;//"JPEG";  
		      case 13780 :return true;//"PNG";  
		      case 7790 :return false;//"EXE";  
		      case 8297 :return false;//"RAR";  
		      case 8075 :return false;//"ZIP";  
		      case 7784 :return false;//"MIDI"; 
		      default :
		    return false;  
		      }  
		     }  
		  } catch (FileNotFoundException e) {  
			  LogUtil.e(e);  
		  } catch (IOException e) {  
			  LogUtil.e(e);  
		  } finally {
			  if (stream != null)
				  try {
					  stream.close();
				  } catch (IOException e) {
					  LogUtil.e(e);
				  }
		  }
		  return false;
	}
	/**
	 * Returns the cached file decoded and downsampled to screen size, or null. A missing file, or
	 * one that fails the header check (it is deleted first), is queued for download, so callers
	 * get null now and an observer event later.
	 */
	public Bitmap getFromCache(String url,int position) {
		Bitmap bitmap=null;
		String filePath;
		try {
			filePath = ConstantTools.getPicPath(url);
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		if(!FileUtils.isHaveSDCard())
			return bitmap;
		if (FileUtils.isFileExist(filePath)) {
			if(!checkWheatherPhoto(filePath)){
				FileUtils.deleteFile(filePath);
				addDownloadUrl(url, position);
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so the sample size is chosen before any
			// pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			ScreenUtil screenUtil=(ScreenUtil) HBaseApp.getGlobalObjs(ScreenUtil.class.getName());
			int scaleX = (int) Math.ceil(options.outWidth/screenUtil.getWidth(context));
			int  scaleY = (int) Math.ceil(options.outHeight/screenUtil.getHeight(context));
			// The larger ratio wins: a 3240x1920 image on a 1080x1920 screen gives scaleX 3 and
			// scaleY 1, so inSampleSize is 3.
			if(scaleX>1||scaleY>1){
				if(scaleX>scaleY){
					options.inSampleSize = scaleX;
				}else{
				options.inSampleSize = scaleY;
				}
			}
			options.inJustDecodeBounds = false;
			try {  
				// An OutOfMemoryError during decode is logged and leaves bitmap null.
				SoftReference<Bitmap> aa=new SoftReference<Bitmap>( BitmapFactory.decodeFile(filePath, options));  
				bitmap= aa.get();  
			} catch (OutOfMemoryError e) {
				LogUtil.d(LOGTAG, "OutOfMemoryError");
			}
		} else {
			addDownloadUrl(url,position);
		}

		
		return bitmap;
	}
	/**
	 * Downloads one URL to its cache path. doInBackground returns true on success or when a valid
	 * cached file already exists, false on failure, and null on OutOfMemoryError.
	 */
	private class InflateTask extends AsyncTask<Object, Object, Boolean> {

		private String iconurl;

		private int position;

		public InflateTask(String url,int position) {
			iconurl = url;
			this.position=position;
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			boolean downSuccess = false;

			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fileOutput = null;
			File file = null;
			try {
				URL url = new URL(iconurl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				is = conn.getInputStream();
				if ( is == null )
					return false;

				// Checked again here because the check in downNext ran before this task started.
				if(!FileUtils.isHaveSDCard()){
					return false;
				}
				String filePath = ConstantTools.getPicPath(iconurl);
				file = new File(filePath);
				if ( !file.exists() ) {
					MyApplication.getInstance().createFileDir();
					file.createNewFile();
				}else{
					// An existing file that passes the header check counts as success without a
					// new download; an invalid one is replaced.
					if(checkWheatherPhoto(filePath)){//已缓存了
						return true;
					}else{
						file.delete();
						file.createNewFile();
					}
					
				}

				fileOutput = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fileOutput.write(buffer, 0, len);
				}
				fileOutput.flush();
				downSuccess = true;

			} catch (FileNotFoundException e) {
				// A FileNotFoundException drops the entry for good, on the UI thread where
				// onPostExecute also edits the maps; other exceptions leave a positioned entry in
				// picMap for a later retry.
				HBaseApp.post2UIRunnable(new Runnable(){
					@Override
					public void run() {
						if(position!=-1)picMap.remove(position);
						else picExtraMap.remove(iconurl);
					}
				});
				LogUtil.e(e);
				return false;

			} catch (Exception e) {
				LogUtil.e(e);
				return false;

			}catch (OutOfMemoryError error) {  
				Log.e(LOGTAG, "OutOfMemoryError");  
				return null;
			} finally {
				if ( is != null )
					try {
						is.close();
					} catch ( IOException e ) {
						LogUtil.e(e);
					}
				if ( fileOutput != null )
					try {
						fileOutput.close();
					} catch ( IOException e ) {
						LogUtil.e(e);
					}
				// Deletes the partial file once the output stream was opened but the copy did not
				// complete.
				if ( !downSuccess && fileOutput != null )
					file.delete();
			}

			return downSuccess;
		}

		@Override
		protected void onPostExecute( Boolean result ) {
			// Only success removes the entry and triggers a refresh. For -1 downloads the URL is
			// also recorded under the current context for recycling, and remove drops one further
			// queued copy of the same URL if present.
			if(result!=null&&result)
			{
				if(position!=-1)picMap.remove(position);
				else{
					picExtraMap.remove(iconurl);
					addRecyle(iconurl);
				}
			updateUI();}
			// Whatever the result, the busy flag of this kind is cleared and the next download of
			// the same kind is tried.
			if(position != -1){
				isDownloading = false;
				downNext();
			}else{
				isDownloadingExtra = false;
				downExtraNext();
			}
			
		}

	}
	
	/**
	 * Empties both pending queues and restarts the position scan at 0; a download already running
	 * still finishes and then calls downNext.
	 */
	public void clearData(){
		
		if ( picMap != null ){
			picMap.clear();
		}
		if ( picExtraMap != null ){
			picExtraMap.clear();
		}
		downPosition=0;
	}

	/**
	 * A new put for the same position replaces the held reference without recycling the old
	 * bitmap.
	 */
	public void addRecyleBitmap( Bitmap bitmap, int position ) {
		if ( recyleBitmaps == null )
			recyleBitmaps = new HashMap<Integer, Bitmap>();
		recyleBitmaps.put(position, bitmap);
	}

	public Bitmap getRecyleBitmap( int position ) {
		return recyleBitmaps != null ? recyleBitmaps.get(position) : null;
	}
	public void addBitmapHeight( int position, int height ) {
		if ( mapHeights == null )
			mapHeights = new HashMap<Integer, Integer>();
		mapHeights.put(position, height);
	}

	/**
	 * Returns -1 when no height was stored for the position.
	 */
	public int getBitmapHeight( int position ) {
		return mapHeights != null && mapHeights.containsKey(position) ? mapHeights.get(position)
				: -1;
	}
	public void recyleBitmap( int position ) {
		if ( recyleBitmaps != null && recyleBitmaps.containsKey(position) ) {

			PictureUtils.recycleBitmap(recyleBitmaps.get(position));
			recyleBitmaps.remove(position);
		}
		

	}
	/**
	 * Leaves a view that already has a background untouched. Otherwise, on the UI thread, it
	 * reuses the held bitmap or decodes one from the cache, falling back to a default drawable.
	 * The source is scaled and then recycled, and only a scaled cache hit is held, so the default
	 * is rebuilt until the download lands.
	 */
	public void showRecycleFallView( final ImageView imageView,final String url,final int position ) {
		if(imageView.getBackground()!=null)return;

		HBaseApp.post2UIRunnable(new Runnable(){

			@Override
			public void run() {

				boolean isCache=true;
				Bitmap myBitmap = getRecyleBitmap(position);
				if ( myBitmap == null ) {
					Bitmap bitmap = getFromCache(url,position);
					if(bitmap==null){
						isCache=false;
						bitmap=PictureUtils.getResBitmap(context, R.drawable.icon_special_default);
					}
					myBitmap = PictureUtils.getScaleBitmap(bitmap, context);
					PictureUtils.recycleBitmap(bitmap);
					if(isCache)
						addRecyleBitmap(myBitmap, position);
				
				}


				
				imageView.setBackgroundDrawable(new BitmapDrawable(myBitmap));



			}
			
		});

	}
	/**
	 * Polls the URL off the queue as its download starts, so a failed -1 download is not retried
	 * unless it is added again.
	 */
	public void downExtraNext() {
		if(!FileUtils.isHaveSDCard()){
			return;
		}

		if(!NetWorkTool.isNetworkAvailable(context)){
			return;
		}
		if ( !isDownloadingExtra ) {
			if ( picExtraMap != null && picExtraMap.size() != 0 ) {
				isDownloadingExtra = true;
				startExtraDownLoad( picExtraMap.poll());

			}
		}
	}

	private void startExtraDownLoad( String url ) {
		new InflateTask( url,-1 ).execute();
		
	}
	
	/**
	 * Decoded -1 pictures keyed by URL, freed singly by recyleExtraBitmap or per context by
	 * recycleBitmap(Context).
	 */
	public void addExtraRecyleBitmap( Bitmap bitmap , String url) {
		if ( recyleExtraBitmaps == null )
			recyleExtraBitmaps = new HashMap<String, Bitmap>();
		recyleExtraBitmaps.put(url, bitmap);
	}

	public Bitmap getExtraRecyleBitmap( String url) {
		return  recyleExtraBitmaps != null && recyleExtraBitmaps.get(url)!=null ? recyleExtraBitmaps.get(url) : null;
	}
	
	public void recyleExtraBitmap( String url) {
		if ( recyleExtraBitmaps != null && recyleExtraBitmaps.containsKey(url) ) {

			PictureUtils.recycleBitmap(recyleExtraBitmaps.get(url));
			recyleExtraBitmaps.remove(url);
		}
		

	}
	/**
	 * Shows a -1 picture from the held bitmap first, then from the disk cache, which queues a
	 * download on a miss. A miss shows the default resource and is not held; a hit is held by URL.
	 * It neither scales nor checks for an existing background.
	 */
	public void showADView( final ImageView  imageView ,final String url) {
		HBaseApp.post2UIRunnable(new Runnable(){

			@Override
			public void run() {
	
				boolean isCache=true;
				Bitmap myBitmap = getExtraRecyleBitmap( url);
				if ( myBitmap == null ) {
					myBitmap= getFromCache(url,-1);
					if(myBitmap==null){
						isCache=false;
						imageView.setBackgroundResource(ConstantTools.getDefault());
					}
					if(isCache){
						addExtraRecyleBitmap(  myBitmap, url );
						imageView.setBackgroundDrawable(new BitmapDrawable(myBitmap));
					}
					
				}else{
					imageView.setBackgroundDrawable(new BitmapDrawable(myBitmap));
						
					}
				


			}
			
		});
	}
	/**
	 * Appends the URL to the current context's list, creating the list on first use.
	 */
	private void addRecyle(String url){
		if ( recyleMap == null )
			recyleMap = new HashMap<Context, ArrayList<String>>();
		ArrayList<String> array=null;
		if(recyleMap.containsKey(context)&&recyleMap.get(context)!=null){
			array=recyleMap.get(context);
		}else{
			array=new ArrayList<String>();
		}
		array.add(url);
		recyleMap.put(context, array);
	}
	/**
	 * Also replaces the context used for network checks and for grouping finished -1 URLs, so
	 * later completions are recycled with this context.
	 */
	public void addObserver(Context context,Observer observer) {
		this.context=context;
		super.addObserver(observer);
	}
	
	/**
	 * Recycles and forgets each held -1 bitmap whose URL was recorded for this context, then drops
	 * that context's list; an unknown context does nothing.
	 */
	public void recycleBitmap(Context context){
		if(recyleMap!=null&&recyleMap.get(context)!=null){
			ArrayList<String> array=recyleMap.get(context);
			for(int i=0;recyleExtraBitmaps!=null&&i<array.size();i++){
			PictureUtils.recycleBitmap(recyleExtraBitmaps.get(array.get(i)));
			recyleExtraBitmaps.remove(array.get(i));
			}
			array.clear();
			recyleMap.remove(context);
		}
	}
}
