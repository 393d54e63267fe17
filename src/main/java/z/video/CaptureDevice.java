/*
 * Opens an Android camera, shows its preview in a SurfaceView and receives NV21 preview frames
 * into two reusable byte buffers. The setters should be called before start(), because the camera
 * is configured from them only when it opens. start() and stop() share one lock. Each frame's
 * size, rate, bytes and format are written into a single shared VideoData, and the buffer is then
 * handed back to the camera.
 */
package z.video;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

public class CaptureDevice implements Camera.PreviewCallback
{
	private int cameraIndex=0;
	private Camera camera=null;
	private SurfaceView previewWin=null;
	private ReentrantLock lock=new ReentrantLock();
	private int mWidth=176,mHeight=144,mFps=10;
	private int PIXEL_FORMAT=ImageFormat.NV21;	
	private VideoData mOut=new VideoData();
	
	private VideoProc mCallback=null;
	public void setPreviewWin(SurfaceView win)
	{
		previewWin=win;
	}
	public void setCameraIndex(int index)
	{
		cameraIndex=index;
	}
	public void setWidth(int w)
	{
		mWidth=w;
	}
	public void setHeight(int h)
	{
		mHeight=h;
	}
	public void setFps(int f)
	{
		mFps=f;
	}
	public void setCallback(VideoProc cb)
	{
		mCallback=cb;
	}
	public void start()
	{
		lock.lock();
		try
		{
			startCamera();
		}
		finally
		{
			lock.unlock();
		}
	}
	public void stop()
	{
		lock.lock();
		stopCamera();
		lock.unlock();
	}
	private boolean startCamera()
	{
		boolean ret=true;
		// A second start() while the camera is open does nothing and still reports success.
		if(camera==null)
		{
			camera=Camera.open(cameraIndex);//打开摄像头
	    	if(camera==null)
	    		return false;
	    	try
	    	{
		    	// If no preview view was set, this throws, and the catch below releases the
		    	// camera.
		    	SurfaceHolder holder=previewWin.getHolder();
		    	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//预览控件就绪
		    	camera.setPreviewDisplay(holder);//设置预览控件
		    	camera.setDisplayOrientation(90);
		    	Camera.Parameters p=camera.getParameters();
		    	p.setPreviewSize(mWidth,mHeight);
		    	p.setPreviewFormat(PIXEL_FORMAT);
		    	p.setPreviewFrameRate(mFps);
		    	camera.setParameters(p);
		    	int bitsPerPixel=ImageFormat.getBitsPerPixel(PIXEL_FORMAT);		    		    		    	
		    	// NV21 uses 12 bits per pixel, so 176x144 gives 176*144*12/8 = 38016 bytes per
		    	// frame.
		    	int bytesPerFrame=mWidth*mHeight*bitsPerPixel/8;
		    	// Two queued buffers let the camera fill one while the other is in use; frames
		    	// arriving with no free buffer are dropped.
		    	for(int i=0;i<2;i++)
		    	{
		    		byte[] buffer=new byte[bytesPerFrame];
		    		camera.addCallbackBuffer(buffer);
		    	}	    	
		    	camera.setPreviewCallbackWithBuffer(this);		    	
		    	camera.startPreview();//预览开始		    		        	    	
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		ret=false;
	    		// Releasing the partly configured camera leaves camera null, so a later start()
	    		// can try again.
	    		stopCamera();
	    	}
		}
		return ret;
	}
	private void stopCamera()
	{
		if(camera!=null)
		{
			// Each teardown step has its own try, so a failure in one still lets release() run and
			// camera be cleared.
			try
			{
				camera.stopPreview();
			}
			catch(Exception e)
			{
				e.printStackTrace();										
			}			
			try
			{
				camera.setPreviewDisplay(null);				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
			
			try
			{
				camera.setPreviewCallbackWithBuffer(null);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
			try
			{
				camera.release();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
			camera=null;
		}
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{				
		mOut.mWidth=mWidth;
		mOut.mHeight=mHeight;
		mOut.mFps=mFps;
		mOut.bufdata=data;
		mOut.fmt=VideoData.FMT_YUV_420SP;		
		// Re-queuing the array keeps both buffers in rotation, but mOut.bufdata points at that
		// same array, which the camera will overwrite with a later frame.
		camera.addCallbackBuffer(data);																
	}	
}
