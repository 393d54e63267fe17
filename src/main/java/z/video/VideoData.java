/*
 * Carries one video frame's bytes, size, frame rate and format code.
 */
package z.video;

public class VideoData 
{
	public static final int FMT_YUV_420P=0;
	public static final int FMT_YUV_420SP=1;	
	public static final int FMT_H264=1000;
	public byte[] bufdata=null;
	public int mWidth=176,mHeight=144,mFps=10;
	public int fmt=FMT_YUV_420P;		
}
