/*
 * Maps this package's mode codes 1 to 4 onto AudioManager modes and back, using the manager passed
 * to init. After release or init(null), setting does nothing and reading returns 0.
 */
package z.media;

import android.media.AudioManager;
import android.util.Log;

/**模式音频支持*/
public class ModeAudio
{
	public static final int Ring	= 1;
	public static final int Normal	= 2;
	public static final int Incall	= 3;
	public static final int IncallEx = 4;
	private AudioManager mAm = null;
	
	private void _log(String s){Log.e("ModeAudio",s);}
	
	/***@param am传入null则不设置模式*/
	public ModeAudio init(AudioManager am)
	{
		mAm = am;
		return this;
	}
	
	/**
	 * Incall maps to this field; with its initial value, Incall and IncallEx both select
	 * MODE_IN_CALL.
	 */
	private int mIncallMode = AudioManager.MODE_IN_CALL;
	
	/***设置模式：1-Ring，2-Normal，3-Incall，4-IncallEx，其他值忽略*/
	public final void mode(int iMode)
	{
		if (mAm != null)
		{
			int nMode = mIncallMode;
			switch (iMode)
			{
				case Incall:
					nMode = mIncallMode;
					break;
				case Ring:
					nMode = AudioManager.MODE_RINGTONE;
					break;
				case Normal:
					nMode = AudioManager.MODE_NORMAL;
					break;
				case IncallEx:
					nMode = AudioManager.MODE_IN_CALL;
					break;
				default:
					// Unknown codes return before logging or touching the system mode.
					return;
			}
			
			_log("now="+mAm.getMode()+",new="+nMode);
			if (mAm.getMode() != nMode)
				mAm.setMode(nMode);
		}
	}
	
	/***返回当前的模式*/
	public int mode()
	{
		int nMode = 0;
		if (mAm != null)
		{
			_log("now="+mAm.getMode());
			int cur = mAm.getMode();
			// Both call modes read back as Incall, so IncallEx is never returned; any other value
			// below them leaves 0.
			switch (cur)
			{
				case AudioManager.MODE_RINGTONE:
					nMode = Ring;
					break;
				case AudioManager.MODE_NORMAL:
					nMode = Normal;
					break;
				case AudioManager.MODE_IN_CALL:
				case AudioManager.MODE_IN_COMMUNICATION:
					nMode = Incall;
					break;
			}
			// System modes numbered above MODE_IN_COMMUNICATION also read back as Incall.
			if (cur > AudioManager.MODE_IN_COMMUNICATION)
				nMode = Incall;
		}
		return nMode;
	}
	
	/***释放*/
	public final void release()
	{
		_log("release");
		mAm = null;
	}
}
