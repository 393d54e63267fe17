/*
 * Callback that takes one VideoData frame at a time for processing.
 */
package z.video;

public interface VideoProc 
{
	public void procVideo(VideoData data);
}
