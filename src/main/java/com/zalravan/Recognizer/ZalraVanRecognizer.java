/*
 * Drives a native speech engine through a JNI object: the constructor copies the engine library
 * out of the app assets, loads it and sets startup parameters. ZalraVanRecognizer_SetParam adjusts
 * engine and session settings, and ZalraVanRecognizer_Start runs init, start_post and start_scan
 * in that order. start_scan runs a RecordThread and waits until it reports its recording state,
 * while start_post builds a fresh PostThread from the stored IP, user and type. Both threads
 * report through mHandler, which forwards message codes to the EngineManager's handler and swaps
 * code 4 for a clamped volume level; ZalraVanRecognizer_Stop(true) reverses the sequence.
 */
package com.zalravan.Recognizer;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalravan.libtmfe.test.JNI;

import com.zalravan.InterfaceInside.EngineManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ZalraVanRecognizer {

	RecordThread recorderInstance = null;
	PostThread posterInstance = null;
	/**
	 * Static, so every instance shares one engine object and each new ZalraVanRecognizer replaces
	 * it.
	 */
	private static JNI mVREngine = null;
	public static boolean bShowOtherRes = false;
	private Activity fatherActivity = null;
	Thread recorderTh;
	private EngineManager apiObject = null;
	/**
	 * Chooses which asset PrepareEngine copies: 1 selects the mips library and any other value the
	 * default one, so it must be set before the constructor runs.
	 */
	public static int iCpuType = 0; //0: arm; 1: mips
	private int g_iServerType = 0;
	private int g_iTITSvrID = 88;
	private String g_Ip="recog.vendor.example";
	private String g_User="sampleuser";
	/**
	 * Filled from the CodingFormat key and passed to each new RecordThread; init maps 0 to 2 to
	 * 8000, 4 to 6 to 16000, and everything else, including 3, to 8000.
	 */
	private int g_iSampleRate = 0;
	private String g_RecType = "0";
	/**
	 * Counter appended to each recording file name, so successive sessions write MFE_Record0.pcm,
	 * MFE_Record1.pcm and so on; nothing here resets it.
	 */
	private int g_iRecordID = 0;

	/**
	 * Static lists shared by all instances; start_post empties both at the start of each session.
	 */
	static List<CallbackData> backDataList = new ArrayList<CallbackData>();  
	static List<CallbackData> dbgbackDataList = new ArrayList<CallbackData>();
	
    /**
     * PrepareEngine runs first because it loads the native library that the JNI object's native
     * calls need; an IOException there is only printed and construction continues. Parameter 8
     * gets 2 here, the starting value that the Offset key later reads and writes. The context must
     * be an Activity or the cast throws.
     */
    public ZalraVanRecognizer(Context context, EngineManager APIObject) {
    	
    	try {
			PrepareEngine(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	     mVREngine = new JNI();
	     mVREngine.mfeSetParam(8, 2);
	     mVREngine.mfeSetParam(3, 25);
	     mVREngine.mfeSetParam(11, 1600);
	     mVREngine.mfeSetCallbackDatLen(1280);

    	apiObject = APIObject;
    	fatherActivity = (Activity)context;
    }
    
    
    /**
     * Set by init after the open step and cleared by unInit; init uses it to close a previous
     * session before opening again.
     */
    boolean bInit = false; 
/**********************************************************/    
    public void SetShowView(boolean bShowView)
    {
    	// Static field of RecordThread, so it affects every recorder; start_scan also reads it to
    	// decide whether to start the volume poller.
    	RecordThread.bShowDlg = bShowView;
    }
/**********************************************************/
    public int ZalraVanRecognizer_Start()
	{
		// The order matters: init opens the engine, start_post prepares a fresh poster, and
		// start_scan blocks until the recorder has started.
		init();
		start_post();
		start_scan();
		return 0;
	}

    /**
     * Keys match ignoring case; the result stays -200 when the engine object is null or the key is
     * unknown, and several known keys return 0 without changing anything. A value of the wrong
     * boxed type makes the cast throw ClassCastException.
     */
    public int ZalraVanRecognizer_SetParam( String skey , Object val)
    {    	
    	int result = -200;
    	
       if(mVREngine != null)
       {
    	   Log.e("THINKREC", "key = " + skey + " ,val = " + val);
    	   if(0 == skey.compareToIgnoreCase("EngineType"))
    	   {
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("SampleRage"))
    	   {
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("EncMode"))
    	   {
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Grammar"))
    	   {
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("LogLevel"))
    	   {
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Offset"))
    	   {
    		   int iOffset = (Integer)val;
    		   
    		   // Only the upper bound is checked: 4 reaches the engine, while 5 returns -1 without
    		   // a call.
    		   if( iOffset < 5)
    		   {
    			   result = mVREngine.mfeSetParam(8, iOffset);
    		   }
    		   else
    		   {
    			   result = -1;
    		   }
    		   
    	   }
    	   else if(0 == skey.compareToIgnoreCase("SpeechMode"))
    	   {
    		   int iMode = (Integer)val;  
    		   result = mVREngine.mfeSetParam(10, iMode);
    	   }
    	   else if(0 == skey.compareToIgnoreCase("OpenExFunction"))
    	   {
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("RecSvrID"))
    	   {
    		   // 1001 sets server type 1 and leaves the stored ID untouched, while 0 to 1000 set
    		   // type 0 and store the ID; 1500 or -3 only set type 0. A null value throws on
    		   // intValue.
    		   Integer iSvrID = (Integer)val;
    		   
    		   if( iSvrID.intValue() == 1001)
    		   {
    			   SetSvrType(1);
    		   }
    		   else
    		   {
    			   SetSvrType(0);
    		   }
    		   
    		   if( (iSvrID.intValue() >= 0) &&
    				(iSvrID.intValue() <= 1000)
    				)
    		   {
    			   SetTITSvrID(iSvrID.intValue());
    		   }
    		   
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Rec_IP"))
    	   {
    		  // Only stored; start_post reads it when the next poster is built.
    		  SetUserIP((String)val);
    		  result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Rec_Name"))
    	   {
    		   SetUserName((String)val);
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("CodingFormat"))
    	   {
    		   // This is read as a coding mode by init and start_scan, not as a rate in Hz; it
    		   // only takes effect at the next ZalraVanRecognizer_Start.
    		   g_iSampleRate = (Integer)val;
    		   result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Rec_Type"))
    	   {
    		  // Also read by start_post for the next PostThread.
    		  g_RecType = (String)val;
    		  result = 0;
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Rec_OtherResult"))
    	   {
    		  // Static, so the flag applies to every instance.
    		  bShowOtherRes = (Boolean)val;
    		  result = 0;
    	   }
    	   else
    	   {
    		
    		   Log.e("Set Param Error", "No Such Key" + skey);
    	   }
    	   
    	
       }
        return result;
    }

    /**
     * Only Offset yields a value, read back from engine parameter 8; every other key, known or
     * not, and a null engine give null.
     */
    public Object ZalraVanRecognizer_GetParam( String skey)
    {
    	Integer result = null;
    	
       if(mVREngine != null)
       {
    	   if(0 == skey.compareToIgnoreCase("EngineType"))
    	   {
    		   // known key, no value returned
    	   }
    	   else if(0 == skey.compareToIgnoreCase("SampleRage"))
    	   {
    		   // known key, no value returned
    	   }
    	   else if(0 == skey.compareToIgnoreCase("EncMode"))
    	   {
    		   // known key, no value returned
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Grammar"))
    	   {
    		   // known key, no value returned
    	   }
    	   else if(0 == skey.compareToIgnoreCase("Offset"))
    	   {
    		   result =  mVREngine.mfeGetParam(8);
    	   }
    	   else if(0 == skey.compareToIgnoreCase("SpeechMode"))
    	   {
    		   // known key, no value returned
    	   }
    	   else
    	   {
    		
    		   Log.e("Set Param Error", "No Such Key" + skey);
    	   }
			    
       }
       
       return result;
    }

    /**
     * true tears down poster, recorder and engine in that order; false only asks the running
     * recorder to finish its recording and leaves the engine open.
     */
    public int ZalraVanRecognizer_Stop(boolean bTrue)
	{
    	int ires = 0;
    	
    	if(bTrue)
    	{
    		stop_post();
    		stop_scan();
    		unInit();
    	}
    	else
    	{
    		if(recorderInstance != null)
    		{
    			recorderInstance.setRecordOver(true);
    		}
    	}
    	
    	
		return ires;
	}
    
    private void start_scan()
	{
    	int ires = 0;
		// The recorder receives the shared engine, this handler and the CodingFormat value.
		recorderInstance = new RecordThread(fatherActivity, mHandler, mVREngine,g_iSampleRate);
	  	recorderInstance.setRecording(true);
	  	// Cleared before the thread starts so the wait loop below ends only once the new recorder
	  	// sets the flag.
	  	RecordThread.SetRecState(false);
	   
	  	recorderTh = new Thread(recorderInstance);
		// With no external storage the file name stays null and is handed to the recorder as null.
		String strFile = Environment.getExternalStorageDirectory() == null ? null :
			Environment.getExternalStorageDirectory().toString();
		String strPcmFileName = strFile == null ? null :
			strFile + "/" + "MFE_Record" + g_iRecordID++ + ".pcm";
		recorderInstance.setFileName(strPcmFileName);
		recorderTh.start();

		System.out.println("start recorder thread");

		// Polls every 50 ms with no timeout, so the calling thread stays blocked until the
		// recorder reports it is recording; interrupts are printed and polling continues.
		while(true)
		{
    		try {
    			Thread.sleep(50);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
    		if(RecordThread.GetRecState())
    			break;
		}
		
		// A further 80 ms pause after the recorder reports its state, before message 111 is sent.
		try {
			Thread.sleep(80);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Message msg = null;
		msg = mHandler.obtainMessage(111, Integer.valueOf(ires));
		mHandler.sendMessage(msg);
		
		//start to show the voice level then
		if(RecordThread.bShowDlg)
		{
			// Sends code 4 every 100 ms until the recorder is gone or stops recording; mHandler
			// turns each one into a volume level for the EngineManager.
			new Thread()
			{
				public void run()
				{
					System.out.println("recordvolume start");
					while(true)
					{			
						if((recorderInstance ==null) 
								|| (!recorderInstance.isRecording()))
						{
							break;
						}
					
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					
						Message msg = mHandler.obtainMessage(4, Integer.valueOf(0));
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

    private void start_post()
	{
    	
    	// The lists are static, so clearing here discards data left by any earlier session of any
    	// instance.
    	backDataList.clear();
    	dbgbackDataList.clear();
		// The previous poster is only flagged as no longer alive here; stop_post is the path that
		// also calls Stop.
		if(posterInstance != null)
			posterInstance.isAlived = false;
		
		try {
			// Fixed name, so each session reuses the same temp.dat path; if the constructor
			// throws, posterInstance keeps the previous object.
			String strDatFileName = Environment.getExternalStorageDirectory().toString() + "/" + "temp" + ".dat";
			
			posterInstance = new PostThread(mHandler, fatherActivity, strDatFileName, g_Ip, g_User, g_RecType);	
		} catch (IOException e) {
			 e.printStackTrace();
		}
		
		System.out.println("start poster thread");
	}

    /**
     * Static and synchronized so two threads cannot rewrite the same library file at once.
     */
    public static synchronized void PrepareEngine(Context context) throws IOException 
    {
       String libPath = getNewLibPathFromContext(context);
       libPath = libPath + "libmfe.so";
    
       // The file is deleted and recreated empty because putLibToNewPath opens it in append mode;
       // without this, a copy left from an earlier run would have the new bytes appended after it.
       File file = new File(libPath);
       if (file.exists()) 
       {
          file.delete();
       }
    
       file.createNewFile();
    
       if(iCpuType == 1)
       {
    	   putLibToNewPath(context, "lib/mfe.mips.client", libPath);
       }
       else
       {
    	   putLibToNewPath(context, "lib/mfe.client", libPath);
       }
    
       System.load(libPath);
    }
    
    /**
     * Returns the app files directory with a trailing slash plus mfelib/, creating the folder if
     * needed, so callers can append a file name directly.
     */
    public static String getNewLibPathFromContext(Context context)
    {
       File file = context.getFilesDir();
       String filePath = file.getAbsolutePath();

       if (!filePath.endsWith("/"))
          filePath += "/";
    
       filePath +="mfelib/";
       File tmpFile = new File(filePath);
       if (!tmpFile.exists())
          tmpFile.mkdirs();
    
       return filePath;
    }

    private static void putLibToNewPath(Context context, String sourcePath, String newPath)throws IOException
    {

       AssetManager asset = context.getAssets();
       // Copies in 2048-byte chunks until read returns no bytes; both streams are closed in
       // finally even when a write fails.
       InputStream inputStream = asset.open(sourcePath);
       FileOutputStream fios = new FileOutputStream(newPath, true);
       byte[] buf = new byte[2048];
       int readLen = 0;
       try
       {
          while ((readLen = inputStream.read(buf)) > 0)
          {
             fios.write(buf, 0, readLen);
          }
       }
       finally
       {
          if (inputStream != null)
          {
             inputStream.close();
          }
          if (fios != null)
          {
             fios.close();
          }
       }
    }
    
    private void stop_post()
	{
		// Posters that are null or already flagged dead are skipped; a poster in state 1 is moved
		// to state 3 before being flagged dead and stopped, other states stay as they are.
		if(posterInstance != null)
		{
			if(posterInstance.isAlived)
			{
				if(posterInstance.sendStatus == 1)
				{
					posterInstance.sendStatus = 3;
				}
				
				posterInstance.isAlived = false;
				posterInstance.Stop();
			}
		}
	}
    
    private void stop_scan()
	{
		if(recorderInstance != null)
		{
			// Only clears the recorder's recording flag; the thread itself is not joined here.
			recorderInstance.setRecording(false);
		}
	}
    
    void SetUserIP(String strIP)
    {
    	g_Ip = strIP;
    }
    
    void SetUserName(String strName)
    {
    	g_User = strName;
    }
    
    void SetSvrType(int iType)
    {
    	g_iServerType = iType;
    }
    
    void SetTITSvrID(int iID)
    {
    	g_iTITSvrID = iID;
    }
    
    private void init()
    {
    	int iRet = 0;
    	// A second init without a stop first closes and exits the engine before opening it again.
    	if(bInit)
    	{
    		unInit();
    		Log.e("TiTMFE", "init Warring");
    	}
    	// CodingFormat 5 opens at 16000, while 3 falls to the last branch and opens at 8000 like 0
    	// to 2.
    	if((g_iSampleRate >= 0) && (g_iSampleRate < 3 )) //narrowband
    	{
    		mVREngine.mfeInit( 8000, g_iSampleRate);
    	}
    	else if((g_iSampleRate > 3) && (g_iSampleRate <= 6 )) //wideband
    	{
    		mVREngine.mfeInit( 16000, g_iSampleRate);
    	}
    	else
    	{
    		mVREngine.mfeInit( 8000, g_iSampleRate);
    	}
		if (iRet != 0) {
			System.out.println("MFE Engine Init failed. Error code is " + iRet);
		} else {
			iRet = mVREngine.mfeOpen();
			if (iRet != 0) {
				System.out.println("MFE Engine Open failed. Error code is " + iRet);
			}
			bInit = true;
		}
    	
    }
   
    private void unInit()
    {
    	// Stop, close and exit run in sequence; close and exit failures are only printed, and
    	// bInit is cleared regardless.
    	mVREngine.mfeStop();
    	int ret = mVREngine.mfeClose();
    	if (ret != 0) {
    		System.out.println("MFE Engine close failed. Error code is " + ret);
    	}

    	ret = mVREngine.mfeExit();
    	bInit = false;
    	if (ret != 0) {
    		System.out.println("MFE Engine exit failed. Error code is " + ret);
    		
    	}
    	
    }
    
    /**
     * Reads the recorder's level and clamps it into 0 to 6, giving 0 when no recorder is
     * recording; 9 becomes 6 and -2 becomes 0.
     */
    private int speech_volume()
	{
		int volume = 0;
		if((recorderInstance != null) && recorderInstance.isRecording())
		{
			volume = recorderInstance.mVolume;
		}
		if(volume>6) volume=6;
		if(volume<0) volume=0;
		return volume;
		
	}
	
	// MFE handler
    private Handler mHandler = new Handler() {

    	// The Handler is built without a looper argument, so it runs on the looper of the thread
    	// that constructed this object. Listed codes are re-sent with their payload to the
    	// EngineManager's handler; nothing is forwarded while apiObject is null.
    	public void handleMessage(Message msg)
    	{ 
    		switch(msg.what)
    		{
    			default:
    				super.handleMessage(msg);
    			case 1:
    			case 2:
    			case 3:
    			case 5:
    			case 8:
    			case 9:
    			case 12:
    				if(apiObject != null)
    				{
    					msg = apiObject.mHandler.obtainMessage(msg.what, msg.obj);
    					apiObject.mHandler.sendMessage(msg);
    				}
    				break;
    			// The payload of code 4 is ignored; the current clamped volume replaces it before
    			// forwarding.
    			case 4://voice level
    				if(apiObject != null)
    				{
    					msg = apiObject.mHandler.obtainMessage(msg.what, Integer.valueOf(speech_volume()));
    					apiObject.mHandler.sendMessage(msg);
    				}	
    				break;

    		}
    		
    	}
		
    };
}
