/*
 * Manages Bluetooth SCO audio through the AudioManager given to init, which must be called before
 * enable; without a manager every method does nothing or reports false. mStart records whether
 * this object has started SCO without stopping it. enable hands the change to a Toggle picked by
 * API level: the default one stops and restarts SCO, while Toggle4 (API 14 to 17) keeps SCO
 * started and flips setBluetoothScoOn instead. Each change first needs Bluetooth enabled, a bonded
 * audio device and off-call SCO support.
 */
package z.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

/**蓝牙音频支持*/
public class BluetoothAudio
{
	private boolean mStart = false;
	private boolean mEnable = false;
	private AudioManager mAm = null;
	/**
	 * These two keep mStart in step with the SCO calls, and releaseState and both toggles read it
	 * to decide whether a stop is due.
	 */
	private void start(){mStart=true;mAm.startBluetoothSco();}
	private void stop(){mStart=false;mAm.stopBluetoothSco();}
	
	private void _log(String s){Log.e("BluetoothAudio",s);}
	
	private Toggle mTg = null;
	
	public BluetoothAudio init(AudioManager am)
	{
		mAm = am;
		
		int api = Build.VERSION.SDK_INT;
		
		if (api >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && api < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{//4.0-4.2
			mTg = new Toggle4();
		}
		else
		{//其他版本
			mTg = new Toggle();
		}
		
		return this;
	}
	
	/***@return BluetoothAdapter*/
	public static final BluetoothAdapter getBA()
	{
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	/***检测是否支持*/
	public boolean checkDevice(boolean bClose)
	{
		boolean bOk = false;
		if (mAm != null)
		{
			BluetoothAdapter ba = getBA();
			_log("check:now="+mAm.isBluetoothScoOn()+",ava="+isAvailable(ba)+",supp="+isSupported(mAm)+",a2dp="+mAm.isBluetoothA2dpOn());
			if (isAvailable(ba) && isSupported(mAm))
			{
				bOk = true;
			}
			else if (bClose)
			{
				// Only enable(boolean) passes true, so a plain status query never tears SCO down.
				releaseState();
			}
		}
		return bOk;
	}
	
	private void releaseState()
	{
		if (mAm != null)
		{
			_log("releaseState");
			mEnable = false;
			if (mStart)
				stop();
		}
	}
	
	/***蓝牙音频是否打开*/
	public boolean enable()
	{
		// Reads the system SCO state, not mStart, so SCO turned on elsewhere also counts.
		return checkDevice(false) && mAm.isBluetoothScoOn();
	}
	
	/***打开蓝牙音频输出，false则关闭*/
	public void enable(boolean bEnable)
	{
		if (checkDevice(true))
		{
			_log("enable:start="+mStart+",enable="+bEnable+",cur="+mAm.isBluetoothScoOn());
			
			// A request that already matches the system SCO state changes nothing.
			if (bEnable != mAm.isBluetoothScoOn())
			{
				if (mTg != null) mTg.enable(bEnable);
				mEnable = bEnable;
			}
		}
	}
	
	/***释放*/
	public void release()
	{
		_log("release");
		if (mAm != null)
		{
			releaseState();
			mAm = null;
		}
	}
	
	/***强制关闭蓝牙，nTimes-关闭次数，该值要大于startBluetoothSco的调用次数，否则会被一直打开*/
	public void forceClose(int nCloseTimes)
	{
		if (mAm != null)
		{
			_log("forceClose:"+nCloseTimes);
			mStart = false;
			while (--nCloseTimes > -1) mAm.stopBluetoothSco();
		}
	}
	
	public static final boolean isAvailable(BluetoothAdapter ba)
	{
		boolean bOk = false;
		
		// A null or disabled adapter gives false; otherwise the first bonded device with an audio
		// service or a handsfree, headset or car-audio class ends the scan. Devices with no class
		// are skipped.
		if (ba != null && ba.isEnabled())
		{
			Set<BluetoothDevice> devs = ba.getBondedDevices();
			for (Iterator<BluetoothDevice> it = devs.iterator();it.hasNext();)
			{
				BluetoothDevice dev = it.next();
				BluetoothClass bc = dev.getBluetoothClass();
				if (bc != null)
				{
					if (bc.hasService(BluetoothClass.Service.AUDIO) ||
						bc.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
						bc.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
						bc.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)
					{
						bOk = true;
						break;
					}
				}
			}
		}
		
		return bOk;
	}
	
	/***是否支持连接蓝牙音频,但是蓝牙不一定开打*/
	public static final boolean isSupported(AudioManager am)
	{
		return am.isBluetoothScoAvailableOffCall();
	}
	
	private class Toggle
	{
		public void enable(boolean bEnable)
		{
			_log("Toggle-enable:"+bEnable);
			// enable(true) while started therefore restarts SCO, and enable(false) with nothing
			// started does nothing.
			if (mStart) stop();
			if (bEnable) start();
		}
	}
	
	private class Toggle4 extends Toggle
	{
		public void enable(boolean bEnable)
		{
			_log("Toggle4-enable:"+bEnable);
			
			// Turning off only clears ScoOn and leaves SCO started, so mStart stays true until
			// releaseState or forceClose.
			if (bEnable)
			{
				if (mStart)
					mAm.setBluetoothScoOn(true);
				else
					start();
			}
			else
			{
				if (mStart) mAm.setBluetoothScoOn(false);
			}
		}
	}
}
