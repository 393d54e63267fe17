/*
 * Routes Android audio by driving three helpers, for Bluetooth SCO, speakerphone and audio mode,
 * which all share the one AudioManager taken from the context. The constructor initialises the
 * helpers and registers a receiver for SCO state broadcasts, which only logs them. release undoes
 * both and should be called before the context goes away. ctrlAudio is the common path behind the
 * convenience methods: it sets the mode first, then orders the speaker and Bluetooth changes by
 * which output is wanted.
 */
package z.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public class AudioCtrl
{
	private BluetoothAudio mBluetooth = new BluetoothAudio();
	private SpeakerAudio mSpeaker = new SpeakerAudio();
	private ModeAudio mMode = new ModeAudio();
	
	private Context mCtx = null;
	
	private void _log(String s){Log.e("AudioCtrl",s);}
	
	public static AudioManager getAM(Context ctx)
	{
		return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public AudioCtrl(Context ctx)
	{
		mCtx = ctx;
		AudioManager am = getAM(ctx);
		mBluetooth.init(am);
		mSpeaker.init(am);
		mMode.init(am);
		
		_log("registerReceiver:"+AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		IntentFilter it = new IntentFilter();
		it.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		// Field initialisers run before the constructor body, so mScoState already exists here; it
		// stays registered until release.
		ctx.registerReceiver(mScoState, it);
	}
	
	public void release()
	{
		_log("release");
		// Clearing mCtx makes a second release a no-op, so the receiver is never unregistered
		// twice, which Android rejects with an IllegalArgumentException.
		if (mCtx != null)
		{
			mBluetooth.release();
			mSpeaker.release();
			mMode.release();
			mCtx.unregisterReceiver(mScoState);
			mCtx = null;
		}
	}
	
	/***控制音频设备*/
	public void ctrlAudio(boolean bSpeaker,boolean bBluetooth,int iMode)
	{
		_log("ctrlAudio:bSpeaker="+bSpeaker+",bBluetooth="+bBluetooth+",iMode="+iMode);
		// In the speaker branch, Bluetooth is set before the speaker is turned on; in the earpiece
		// branch, the speaker is turned off before Bluetooth is set.
		if (bSpeaker)
		{//开扬声器
			mode(iMode);
			bluetooth(bBluetooth);
			speaker(true);
		}
		else
		{//开耳机
			mode(iMode);
			speaker(false);
			bluetooth(bBluetooth);
		}
	}
	
	public void mode(int iMode)
	{
		mMode.mode(iMode);
	}
	
	public int mode()
	{
		return mMode.mode();
	}
	
	public void speaker(boolean bOn)
	{
		mSpeaker.enable(bOn);
	}
	
	public boolean speaker()
	{
		return mSpeaker.enable();
	}
	
	public void bluetooth(boolean bOn)
	{
		mBluetooth.enable(bOn);
	}
	
	public boolean bluetooth()
	{
		return mBluetooth.enable();
	}
	
	/**以通话模式打开蓝牙，bOn参数不起作用*/
	public void enableBluetooth(boolean bOn)
	{
		ctrlAudio(false,true,ModeAudio.Incall);
	}
	
	/**强制关闭蓝牙，nTimes-关闭次数，该值要大于startBluetoothSco的调用次数，否则会被一直打开*/
	public void forceCloseBluetooth(int nTimes)
	{
		mBluetooth.forceClose(nTimes);
	}
	
	/**在扬声器与蓝牙耳机之间切换,bOn-是否使用扬声器,isCall-是否正在通话*/
	public void enableSpeakerWithBluetooth(boolean bOn,boolean isCall)
	{
		_log("enableSpeakerWithBluetooth,speaker="+bOn+",isCall="+isCall);
		if (bOn)
		{//用扬声器
			// For example, bOn=true and isCall=false gives ctrlAudio(true,false,Normal): normal
			// mode, SCO stopped, then speakerphone on.
			ctrlAudio(true,false,isCall?ModeAudio.Incall:ModeAudio.Normal);
		}
		else
		{//用蓝牙或者耳机
			ctrlAudio(false,true,ModeAudio.Incall);
		}
	}
	
	private BroadcastReceiver mScoState = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx,Intent it)
		{
			// -2 is not a real SCO state (the states run from -1 upward), so it marks a missing
			// extra in the log.
			int prev = it.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -2);
			int now = it.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -2);
			_log("mScoState:prev="+prev+",now="+now);
		}
	};
}
