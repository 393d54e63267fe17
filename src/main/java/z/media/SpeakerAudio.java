/*
 * Wraps the speakerphone switch of the AudioManager passed to init. Before init or after release,
 * setting does nothing and reading returns false.
 */
package z.media;

import android.media.AudioManager;
import android.util.Log;

/**扬声器音频支持*/
public class SpeakerAudio
{
	private AudioManager mAm = null;
	
	private void _log(String s){Log.e("SpeakerAudio",s);}
	
	public SpeakerAudio init(AudioManager am)
	{
		mAm = am;
		return this;
	}
	
	/***设置扬声器模式，false则使用耳机*/
	public final void enable(boolean bEnable)
	{
		if (mAm != null)
		{
			_log("now="+mAm.isSpeakerphoneOn()+",new="+bEnable);
			// The system is called only when the requested state differs from the current one.
			if (bEnable != mAm.isSpeakerphoneOn())
				mAm.setSpeakerphoneOn(bEnable);
		}
	}
	
	/***是否开启*/
	public final boolean enable()
	{
		boolean bSpeaker = false;
		if (mAm != null)
		{
			_log("now="+mAm.isSpeakerphoneOn());
			bSpeaker = mAm.isSpeakerphoneOn();
		}
		return bSpeaker;
	}
	
	/***释放*/
	public final void release()
	{
		_log("release");
		mAm = null;
	}
}
