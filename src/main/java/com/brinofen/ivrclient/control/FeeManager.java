/*
 * Decides whether playing, listening to or downloading a song or album needs payment, and runs the
 * action at once when it does not. It also drives the paid path: it refreshes fee data from the
 * server, shows fee and login dialogs, fetches a key and submits the purchase. Callers start with
 * checkFeeAndLogin. A charged item goes through numUpdate, then the handler's code-22 reply, then
 * onFee. onFee shows the dialog. Its submit click leads to getKey, the code-666 reply, onPay and
 * the code-44/49 reply. The per-operation fields baseInfo, type, numUpdateType, position and
 * thread carry state between these steps, and clean resets them. Results reach observers as
 * EvtInfo objects through postNotify.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.My.QuickRegistActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.data.RSAHttpTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.util.DialogUtil;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.thread.ThreadPoolManager;

/**
 *功能：资费管理类:免费播放或者收费播放或者下载;包含资费弹出框显示，行为记录
 *1.调用play()播放单曲
 *2.调用download()显示单曲下载提示
 *3.包月用户调用checkFeeAndLogin()时直接返回可操作
 *4.非包月用户调用checkFeeAndLogin()验证资费
 *5.非登陆用户，弹出登陆窗口，登陆后继续处理
 *6.根据flag判断免费、限免或收费，收费时显示资费弹出框
 *7.确认或取消支付后,记录行为记录并通知观察者
 *
 *注意：1.所有使用该类的地方,需要调用setContext(Context)
 *      2.所有使用该类的地方,及时调用clean()清除成员状态
 *      3.非线程安全,禁止多个线程调用
 */
public class FeeManager extends Observable implements Observer
{
    private final String LOGTAG = "FeeManager";
    /**
     * Message what value the handler treats as a cancel: it dismisses the loading dialog, calls
     * onCancelBuy and clears state.
     */
    public static final int HANDLER_CANCEL = 34234;
    /**
     * Text colors set by setFeePriceColor: this one goes on the price labels of the chosen option,
     * and FEE_PRICE_UNCHECKED goes on the others.
     */
    public static final int FEE_PRICE_CHECKED = -1834889;
    public static final int FEE_PRICE_UNCHECKED = 0xff000000;
    /**
     * Operation kinds passed around as type. checkFee, checkDowned and operating branch on them.
     * TYPE_BEHAVIOR marks a server query whose code-22 reply only notifies observers. TYPE_MONTHLY
     * is given to the fee dialog by payMyMonthly.
     */
    public static final int TYPE_CHECK_FEE_DOWNLOAD_ALL = 4;
    public static final int TYPE_CHECK_FEE_PLAY_ALL = 5;
    public static final int TYPE_CHECK_FEE_DOWNLOAD = 6;
    public static final int TYPE_CHECK_FEE_PLAY = 7;
    public static final int TYPE_CHECK_FEE_BUY_ALL = 8;
    public static final int TYPE_CHECK_FEE_FREE_LIMIT_EXPIRED = 9;
    public static final int TYPE_BEHAVIOR = 10;
    public static final int TYPE_MONTHLY = 11;
    public static final int TYPE_LISTEN = 12;
    
    /**
     * Used for every toast and dialog and to start activities, so it must be set before any other
     * call.
     */
    private Context context;
    /**
     * Songs used by TYPE_CHECK_FEE_DOWNLOAD_ALL and TYPE_CHECK_FEE_PLAY_ALL; playList overwrites
     * it with the list it plays.
     */
    private List<BaseInfo> list;
    private String albumId;             //需要在使用该类前set
    /**
     * "2" selects album handling, where the id sent is albumId and the flag read is albumflag. "4"
     * selects single songs, and payMonthlyMothed uses "100". onPay replaces it with the chosen pay
     * type, so the payment reply knows what was bought.
     */
    private String numUpdateType;
    /**
     * Row index carried into the server request and into the cancel event sent by onCancelBuy;
     * clean sets it to -1.
     */
    private int position;
    /**
     * At most one request runs at a time: each new request cancels and replaces the one held here.
     */
    private GetDateThread thread;
    /**
     * Set by checkFee together with a true result when the fee data is missing or blank; callers
     * show an error toast and reset it.
     */
    private boolean err_result = false;
    private boolean isLog = true;
    /**
     * While true, numUpdate, onPay, onFee, operating, payMonthlyMothed and the handler all do
     * nothing.
     */
    private boolean isCancelOperating = false;
    private boolean isLimitOperating = false;
    /**
     * Item currently being processed. The code-22 reply merges fresh server data into it, and
     * login resumption and onCancelBuy read it.
     */
    private BaseInfo baseInfo;
    /**
     * Operation kind of the current flow, kept so that login resumption and onCancelBuy can use it
     * after the dialogs close.
     */
    private int type;
    /**
     * When false, the loading dialog and the fee dialogs are suppressed; reShowFee forces it back
     * to true.
     */
    private boolean isShowDialog = true;
    /**
     * Read only in operating's TYPE_LISTEN branch, where payed shows the already-bought toast and
     * both flags are cleared.
     */
    private boolean payed = false;
    private boolean buySong =false;
    /**
     * Chooses the action after the key arrives: 0 calls onPay with the values held in bPay, and 1
     * calls payMonthlyMothed. onFee sets 0, while payMonthly and payMyMonthly set 1.
     */
    private int payType = 0;
    
    
    /**
     * Leaves list null. A later TYPE_CHECK_FEE_PLAY_ALL then reaches playList with null, which
     * only dismisses the loading dialog.
     */
    public FeeManager(Context context)
    {
        this.context = context;
    }
    
    public FeeManager(Context context, List<BaseInfo> list)
    {
        this.context = context;
        this.list = list;
    }
    
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    public void setList(List<BaseInfo> list)
    {
        this.list = list;
    }
    
    public void setAlbumId(String albumId)
    {
        this.albumId = albumId;
    }
    
    /**
     * Gates the loading dialog, the fee dialogs and one of the pay-failure dialogs, but not
     * toasts.
     */
    public void setShowDialog(boolean isShowDialog)
    {
        this.isShowDialog = isShowDialog;
    }
    
    /**
     * Writes through LogUtil.e only while isLog is set; isLog starts true and nothing in this
     * class changes it.
     */
    private void logcat(String text)
    {
        if (isLog)
        {
            LogUtil.e(LOGTAG, text);
        }
    }
    
    /**
     * Lets a caller stop every pending step; replies that arrive afterwards are dropped by the
     * handler's guard.
     */
    public void setIsCancelOperating(boolean isCancelOperating)
    {
        this.isCancelOperating = isCancelOperating;
    }
    
    /**
     * Wraps the song in a one-element list and sets numUpdateType to "4". That way playList does
     * not record an album play behavior or start a TYPE_BEHAVIOR query.
     */
    public void play(BaseInfo info, int uiPosition)
    {
        if (info != null)
        {
            logcat("play() 播放单曲");
            List<BaseInfo> songlist = new ArrayList<BaseInfo>();
            songlist.add(info);
            
            numUpdateType = "4";
            // The row position is only kept here; the one-song list plays from 0.
            mUiPosition = uiPosition;
            playList(songlist, 0);
        }
    }
    
    /**播放单曲*/
    public void play(BaseInfo info)
    {
        // Same as the two-argument form but leaves mUiPosition alone; a null info is ignored.
        if (info != null)
        {
            logcat("play() 播放单曲");
            List<BaseInfo> songlist = new ArrayList<BaseInfo>();
            songlist.add(info);
            
            numUpdateType = "4";
            playList(songlist, 0);
        }
    }
    
    /**显示单曲下载提示*/
    public void download(BaseInfo info)
    {
        // Only shows the download tips dialog; it does not check fees, so callers reach it through
        // operating after the fee check passes.
        if (info != null)
        {
            logcat("download() 下载单曲");
            DialogUtil.getInstance().showDownloadTips(context, info, null);
        }
    }
    
    public boolean checkFeeAndLogin(BaseInfo info, int type, String numUpdateType)
    {
        // Uses -1 as position; that value goes into the request and into any cancel event.
        return checkFeeAndLogin(info,type,numUpdateType,-1);
    }
    
    /**屏蔽频繁操作*/
    private boolean limitOperating()
    {
        // Blocks repeated taps for 500 ms. The first call sets the flag, schedules its reset and
        // returns false, and calls inside that window return true. For example, taps at 0 ms and
        // 200 ms leave only the first one running, and a tap at 600 ms runs again.
        if (!isLimitOperating)
        {
            isLimitOperating = true;
            HBaseApp.post2WorkDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    isLimitOperating = false;
                }
            },500);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * 1.检查包月和版本开关,屏蔽快速点击 2.检查是否已下载 3.检查限免和资费
     * 4.需要付费时从服务端获取最新数据后处理
     * @return true表示无需付费,可直接操作
     */
    public boolean checkFeeAndLogin(BaseInfo info, int type, String numUpdateType, int position)
    {
        // Monthly subscribers and builds without SysConfig.bNewVersion skip every check and get
        // true.
        if (!MyApplication.getInstance().getSysCfg().isMonthly())
        {
            if (SysConfig.bNewVersion)
            {
                if (info == null)
                {
                    return false;
                }
                else
                {
                    logcat("checkFeeAndLogin() type:" + type + " numUpdateType:" + numUpdateType + " position:"
                            + position);
                    if(limitOperating())
                    {
                        logcat("屏蔽频繁操作");
                        return false;
                    }else
                    {
                        //清除之前的状态
                        clean();
                        
                        this.numUpdateType = numUpdateType;
                        this.position = position;
                        this.type = type;
                        
                        // 检查是否已下载
                        if (checkDowned(info, type))
                        {
                            // A finished download plays without payment; a listed download is
                            // not fetched again.
                            return type != TYPE_CHECK_FEE_DOWNLOAD;
                        }
                        else
                        {
                            // Both limited-free (flag "2") and charged items need fresh server
                            // data. Because of the short-circuit, a limited-free item never
                            // reaches checkFee, so err_result stays false and the flow goes
                            // straight to numUpdate.
                            if (checkSongLimitFree(info,type) || checkFee(info, type))
                            {
                                // Missing item, type or flag data detected by checkFee; the
                                // operation is abandoned with a toast.
                                if (err_result)
                                {
                                    ToastUtil.showMessage(context, context.getString(R.string.toast_no_pay_erro_data));
                                    err_result = false;
                                    clean();
                                    return false;
                                }
                                else if (!NetWorkTool.isNetworkAvailable(context))
                                {
                                    ToastUtil.showMessage(context, context.getString(R.string.tip_net_err));
                                    clean();
                                    return false;
                                }
                                else
                                {
                                    // 从服务端获取数据
                                    numUpdate(info, type, numUpdateType, position);
                                    return false;
                                }
                            }
                            else
                            {
                                // Free item: state is cleared and true tells the caller to go
                                // ahead itself.
                                clean();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
    /**isShowLoading决定NUMUPDATE异步执行时是否展示dialog*/
    public boolean checkFeeAndLogin(BaseInfo info, int type, String numUpdateType, int position,boolean isShowLoading)
    {
        // Same checks as the four-argument form, but with no monthly check of its own and with the
        // return value reversed. True means the call took over: an error toast was shown or a
        // fetch started, with the loading dialog only if isShowLoading. False means the item is
        // downloaded, throttled, null or free, and then the caller acts.
        if (SysConfig.bNewVersion)
        {
            if (info == null)
            {
                return false;
            }
            else
            {
                if(limitOperating())
                {
                    logcat("屏蔽频繁操作");
                    return false;
                }else
                {
                    //清除之前的状态
                    clean();
                    
                    this.numUpdateType = numUpdateType;
                    this.position = position;
                    this.type = type;
                    
                    // 检查是否已下载
                    if (checkDowned(info, type))
                    {
                        return false;
                    }
                    else
                    {
                        // checkFee runs first here, so err_result can be set even when the item is
                        // also limited-free.
                        if (checkFee(info, type) || checkSongLimitFree(info, type))
                        {
                            if (err_result)
                            {
                                ToastUtil.showMessage(context, "数据异常");
                                err_result = false;
                                clean();
                                return true;
                            }
                            else if (!NetWorkTool.isNetworkAvailable(context))
                            {
                                ToastUtil.showMessage(context, context.getString(R.string.tip_net_err));
                                clean();
                                return true;
                            }
                            else
                            {
                                // 从服务端获取数据
                                numUpdate(info, type, numUpdateType, position,isShowLoading);
                                return true;
                            }
                        }
                        else
                        {   
                            // When nothing is charged, a missing network still produces a toast,
                            // and every path of this branch returns false.
                            if (err_result)
                            {
                                ToastUtil.showMessage(context, context.getString(R.string.toast_no_pay_erro_data));
                                err_result = false;
                                clean();
                                return false;
                            }
                            else if (!NetWorkTool.isNetworkAvailable(context))
                            {
                                ToastUtil.showMessage(context, context.getString(R.string.tip_net_err));
                                clean();
                                return false;
                            }
                            return false;
                        }
                      
                    }
                    
                } 
            }
        }
        return true;
    }
    
    
   
    
    /**
     * Refreshes the item's fee data on the thread pool. It shows loading, cancels the previous
     * request and keeps info in baseInfo for the reply. It sends albumId when numUpdateType is "2"
     * and the item's own id otherwise, and null when info is null. The reply comes back to the
     * handler as message 22.
     */
    private void numUpdate(BaseInfo info, int type, String numUpdateType, int position)
    {
        if (!isCancelOperating)
        {
            if (isShowDialog())
            {
                DialogUtil.getInstance().showLoading(context);
            }
            if (thread != null)
            {
                thread.cancel();
                thread = null;
            }
            baseInfo = info;
            String id = null;
            if (info != null)
            {
                if (numUpdateType.equals("2"))
                {
                    id = albumId;
                }
                else
                {
                    id = (String)info.getInfo("id");
                }
            }
            thread = new GetDateThread(handler, 22, id, numUpdateType, type, position);
            ThreadPoolManager.getInstance().addTask(thread);
        }
    }
    /**isShowLoading决定NUMUPDATE异步执行时是否展示dialog*/
    private void numUpdate(BaseInfo info, int type, String numUpdateType, int position,boolean isShowLoading)
    {
        // Same as the four-argument form except for the extra loading switch. Also, when
        // numUpdateType is not "2" it reads info's id without a null check, so info must be
        // non-null there.
        if (!isCancelOperating)
        {
            if (isShowDialog()&&isShowLoading)
            {
                DialogUtil.getInstance().showLoading(context);
            }
            if (thread != null)
            {
                thread.cancel();
                thread = null;
            }
            baseInfo = info;
            String id;
            if (numUpdateType.equals("2"))
            {
                id = albumId;
            }
            else
            {
                id = (String)info.getInfo("id");
            }
            thread = new GetDateThread(handler, 22, id, numUpdateType, type, position);
            ThreadPoolManager.getInstance().addTask(thread);
        }
    }
    
    /**
     * Reads the numUpdateType field, which must be set, and reports limited-free only for
     * non-album requests. For example, with numUpdateType "4", flag "2" gives true while "3" or a
     * blank flag gives false. With numUpdateType "2" the result is always false.
     */
    public boolean checkSongLimitFree(BaseInfo info, int type){
        boolean state = false;
        if (!numUpdateType.equals("2"))//只考虑非专辑的情况
        {
            String flag = (String)info.getInfo("flag");
            if (!StringUtils.isBlank(flag))
            {
                    state = flag.equals("2");
            }
        }
        return state;
    }
    
    /**
     * Ignores numUpdateType, so albums can count too, but monthly subscribers always get false;
     * onFee, onPay and the fee dialogs use this form.
     */
    public boolean checkSongLimitFree(BaseInfo info)
    {
        boolean state = false;
        if (!MyApplication.getInstance().getSysCfg().isMonthly())
        {
                String flag = (String)info.getInfo("flag");
                if (!StringUtils.isBlank(flag))
                {
                    state = flag.equals("2");
                }
        }
         return state;
    }
    
  
    private boolean checkLogin()
    {
        // Login state is read from the shared config each time, so a login finished elsewhere is
        // seen on the next call.
        return MyApplication.getInstance().getSysCfg().isLoginSuccess;
    }
    
    private boolean checkFee(BaseInfo info, int type)
    {
        // Uses the numUpdateType field, so callers set it first, as both checkFeeAndLogin forms
        // do.
        return checkFee(info, type, numUpdateType);
    }
    
    public boolean checkSongFee(BaseInfo info,int type)
    {
        // Sets baseInfo and numUpdateType "4" as a side effect. It always checks as type 9,
        // TYPE_CHECK_FEE_FREE_LIMIT_EXPIRED, so a song flagged "4" counts as charged only when
        // playfree is "2".
        baseInfo = info;
    	numUpdateType = "4";
        return checkFee(info, 9, numUpdateType);
    }
    
    

    public boolean checkFee(BaseInfo info, int type, String numUpdateType)
    {
        // Returns true when payment is needed or when the data is unusable, and in the second case
        // also sets err_result. Monthly subscribers and downloaded items are never charged.
        // checkDowned may show a toast here for download requests.
        boolean state = false;
        if (MyApplication.getInstance().getSysCfg().isMonthly())
        {
            err_result = false;
            return state;
        }
        
        if (info == null)
        {
            logcat("checkFee() info is null");
            err_result = true;
            state = true;
        }
        else if (numUpdateType == null)
        {
            logcat("checkFee() numUpdateType is null");
            err_result = true;
            state = true;
        }
        else
        {
            if (checkDowned(info, type))
            {
                state = false;
            }
            else
            {
                String flag;
                // Albums are judged by albumflag. A song inside a free album (albumflag "3") is
                // treated as free whatever its own flag says.
                if (numUpdateType.equals("2"))
                {
                    flag = (String)info.getInfo("albumflag");
                }
                else
                {
                  // 如果专辑为免费状态，那么单曲的flag就是免费
                    Object ablumflag= info.getInfo("albumflag");
                    if(ablumflag != null &&  ablumflag.equals("3"))                                   
                    {
                        flag = "3";
                    }
                    else
                    {                        
                        flag = (String)info.getInfo("flag");
                    }
                }
                logcat("checkFee() flag:" + flag);
                if (StringUtils.isBlank(flag))
                {
                    err_result = true;
                    state = true;
                }
                else
                {
                    if (flag.equals("3")) // 免费
                    {
                        state = false;
                    }
                    else
                    {
                        // For playback, a charged song ("4") is charged only if playfree is "2",
                        // and any other non-free flag such as "2" plays free. For example, flag
                        // "4" with playfree "1" gives false, and with playfree blank it gives an
                        // error.
                        if(type == TYPE_CHECK_FEE_PLAY || type == TYPE_CHECK_FEE_FREE_LIMIT_EXPIRED)//播放  限免到期
                        {
                            if(flag.equals("4"))//收费
                            {
                                String playfree = (String)info.getInfo("playfree");
                                logcat("checkFee() playfree:" + playfree+"  收听免费：1  收听收费：2");
                                if(StringUtils.isBlank(playfree))
                                {
                                    err_result = true;
                                    state = true;
                                }
                                else
                                {
                                    state= playfree.equals("2");
                                }
                            }
                            else//限免
                            {
                                state = false;
                            }
                        }
                        else//依据flag 决定
                        {
                            // Downloads and whole-album actions are charged only for flag "4", so
                            // a limited-free song ("2") can be downloaded without payment.
                            state = flag.equals("4");
                        }
                    }
                }
            }
        }
        return state;
    }
    
    private boolean checkDowned(BaseInfo info,int type)
    {
        // The result depends on type. For downloads it needs both a TB_DOWNLOAD_LIST row for the
        // voiceurl and the local file, then toasts whether the download is finished (DL_STATE "2")
        // or still running, and returns true either way. For play and listen it returns true only
        // when the row's DL_STATE is "2", without checking the file. Every other type returns
        // false.
        logcat("checkDowned()");
        boolean state = false;
       String localfile = "";
       try
        {
        		// A failing path lookup is only logged, so the file check below fails and a
        		// download request is treated as not yet downloaded.
        		localfile = ConstantTools.getMusicPath((String)info.getInfo("id"));
        }
        catch (Exception e)
        {
        		LogUtil.e(e);
        }
       String url = (String)info.getInfo("voiceurl");
       if(type == TYPE_CHECK_FEE_DOWNLOAD) 
       {
    	   if(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", (String)info.getInfo("voiceurl")) && FileUtils.isFileExist(localfile) ){
               String DL_STATE = (String)SQLiteManager.getInstance().getBaseInfo("TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD, "voiceurl='" + escapeSql(url) + "'").getInfo("DL_STATE");
               
               if(DL_STATE.equals("2")){
               		ToastUtil.showMessage(context, R.string.toast_downloaded);
              }else{
              		ToastUtil.showMessage(context, R.string.toast_downloading);
              }
               state = true;
    	   }
    	   
       }else if(type == TYPE_CHECK_FEE_PLAY || type == TYPE_LISTEN)
       {
    	   if(SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", (String)info.getInfo("voiceurl"))){
               BaseInfo infoPlay = SQLiteManager.getInstance().getBaseInfo("TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD, "voiceurl='" + escapeSql(url) + "'");
               logcat("checkDowned() 已下载,直接播放");
               state = ((String)infoPlay.getInfo("DL_STATE")).equals("2");
           }
       }
        
        
        
        return state;
    }
    
    /** 转义SQL字符串中的单引号 */
    private static String escapeSql(String value)
    {
        // Doubles single quotes so the value can sit inside a quoted SQL literal; for example it's
        // becomes it''s. A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * 发起支付,调用前需先获取key
     */
    private void onPay(BaseInfo info, String paytype, String captcha, int type)
    {
        // Requires RSAHttpTools.PUBLIC_KEY from a prior getKey. It stores the pay type in
        // numUpdateType so the reply can tell album ("2") from song ("4") purchases. Limited-free
        // items send message code 49 and others code 44, and both arrive at the same handler
        // branch. The thread is started directly instead of through the pool.
        if (!isCancelOperating)
        {
            if (isShowDialog())
            {
                DialogUtil.getInstance().showLoading(context);
            }
            if (thread != null)
            {
                thread.cancel();
                thread = null;
            }
            
            numUpdateType = paytype;
            String id;
            if (numUpdateType.equals("2"))
            {
            		id = albumId;
            }
            else
            {
                id = (String)info.getInfo("id");
            }
            
            if (checkSongLimitFree(info))
            {
                thread = new GetDateThread(handler, 49, id, paytype, captcha, info, type);
            }
            else
            {
                thread = new GetDateThread(handler, 44, id, paytype, captcha, info, type);
            }
            thread.start();
        }
    }
    
    // 获取key
    private void getKey()
    {
        // The code-666 reply stores the key and then, according to the payType field, continues
        // with onPay or payMonthlyMothed.
        if (thread != null)
        {
            thread.cancel();
            thread = null;
        }
        thread = new GetDateThread(handler, 666);
        thread.start();
    }
    
    public void payMonthly()
    {
        // payType 1 makes the key reply continue with payMonthlyMothed.
        payType = 1;
        getKey();
    }
    
    public void payMyMonthly()
    {
        // Shows the monthly fee dialog with no item. Its submit click goes to getKey, and because
        // the click handler's own payType is a local variable, the field keeps 1 and the monthly
        // path follows.
        payType = 1;
        DialogUtil.getInstance().showFee(context, null, TYPE_MONTHLY, checkLogin(), popClickListener,false);
    }
    
    private void payMonthlyMothed()
    {
        // Submits a purchase with pay type "100", no id, no item and the current type, using
        // message code 44 on the thread pool.
        if (!isCancelOperating)
        {
            if (isShowDialog())
            {
                DialogUtil.getInstance().showLoading(context);
            }
            if (thread != null)
            {
                thread.cancel();
                thread = null;
            }
            
            numUpdateType = "100";
            thread = new GetDateThread(handler, 44, null, "100", null , null,type);
            ThreadPoolManager.getInstance().addTask(thread);
        }
    }
    
    
    /**播放和下载公用*/
    public void onFee(BaseInfo info, int type,DialogInterface.OnDismissListener listener)
    {
        // A song or album fee dialog submits as a song or album purchase, not a monthly one.
        payType = 0;
        // Runs once fresh data is in, from the code-22 reply or from reShowFee. Delisted items
        // (status "2") are dropped, free items go to operating, and bad data gives a toast.
        // Charged or limited-free items get the fee dialog, whose fourth argument tells it whether
        // the user is logged in. The dismiss listener is passed on to the dialog.
        if (!isCancelOperating)
        {
            if (info != null)
            {
                logcat("onFee() type:" + type);
                
                String state = (String)info.getInfo("status");
                if (!StringUtils.isBlank(state) && state.equals("2"))
                {
                    logcat("资源已下架");
                    clean();
                }
                else if (!checkSongLimitFree(info) && !checkFee(info, type))
                {
                    logcat("onFee() 免费处理");
                    operating(info, type);
                }
                else
                {
                    if (err_result)
                    {
                        ToastUtil.showMessage(context, context.getString(R.string.toast_no_pay_erro_data));
                        err_result = false;
                    }
                    else
                    {
                        logcat("onFee() 收费处理");
                        if (!checkLogin())
                        {
                            logcat("onFee() 登陆弹框");
                            if (isShowDialog())
                            {
                                DialogUtil.getInstance().showFee(context, info, type, false, popClickListener,listener,checkSongLimitFree(info));
                            }
                        }
                        else
                        {
                            logcat("onFee() 收费弹框");
                            if (isShowDialog())
                            {
                                DialogUtil.getInstance().showFee(context, info, type, true, popClickListener,listener,checkSongLimitFree(info));
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Set only by play(BaseInfo,int), with the row index the caller passed in.
     */
    private int mUiPosition = -1;
    
    /**
     * Performs the requested action once payment is settled and then always clears state, unless
     * cancelled. Types with no case, such as TYPE_CHECK_FEE_FREE_LIMIT_EXPIRED and
     * TYPE_CHECK_FEE_BUY_ALL, only clear state.
     */
    private void operating(BaseInfo info, int type)
    {
        if (!isCancelOperating)
        {
            switch (type)
            {
                case TYPE_CHECK_FEE_DOWNLOAD:
                    download(info);
                    break;
                
                case TYPE_CHECK_FEE_DOWNLOAD_ALL:
                    
                    // 打印下载专辑打点
                    MyApplication.getInstance().getDownLoaderList().addDownUrl(context, list);
                    MyApplication.getInstance().getBehavMgr().saveBehavior(albumId, "2", "10");
                    numUpdate(baseInfo,TYPE_BEHAVIOR,"2", -1);
                    break;
                
                case TYPE_CHECK_FEE_PLAY:
                    play(info);
                    break;
                
                case TYPE_CHECK_FEE_PLAY_ALL:
                    playList(list, 0);
                    break;
                case TYPE_LISTEN:
                	// After a listen purchase, resumes the player only if it is paused.
                	if(buySong)
                	{
                		buySong=false;
                		payed=false;
                	}else if(payed)
                	{
                		ToastUtil.showMessage(context, context.getString(R.string.toast_buyed));
                		payed=false;
                	}
                    PlayerControl playctrl = MyApplication.getInstance().getPlayerControl();
                    if(playctrl.isPause())
                    {
                        playctrl.resume(true);
                    }
                    break;
                
                default:
                    break;
            }
            clean();
        }
    }
    
    /**资费弹框和登陆弹框的点击事件*/
    private View.OnClickListener popClickListener = new View.OnClickListener()
    {
        
        // Handles clicks from both the fee dialog and the login dialog by view id. Every cancel
        // path calls onCancelBuy before clean, because onCancelBuy reads type, baseInfo and
        // position, which clean resets.
        @Override
        public void onClick(View v)
        {
            RadioButton rb_song;
            switch (v.getId())
            {
                case R.id.pop_fee_bg:
                    onCancelBuy();
                    clean();
                    DialogUtil.getInstance().dismissFee();
                    break;
                
                case R.id.pop_fee_cancel:
                    onCancelBuy();
                    clean();
                    DialogUtil.getInstance().dismissFee();
                    break;
                
                case R.id.pop_fee_submit:
                    DialogUtil.getInstance().dismissFee();
                    // The radios are found two parents up from the submit button. No album radio
                    // (al null) keeps the defaults: pay type "100" and behavior id "0".
                    RadioButton al = (RadioButton)((LinearLayout)v.getParent().getParent()).findViewById(R.id.pop_fee_album_radio);
                    RadioButton so = (RadioButton)((LinearLayout)v.getParent().getParent()).findViewById(R.id.pop_fee_song_radio);
                    BaseInfo info = (BaseInfo)v.getTag(R.string.tag_key_obj);
                    int type = Integer.valueOf(v.getTag(R.string.tag_key_int).toString());
                    // This local payType hides the field, so the field that the key reply reads
                    // keeps the value set by onFee or payMyMonthly.
                    String payType = "100";
                    String behaviorFlag="44";
                    String behaviorId = "0";
                    int behaviorType = 100;
                    if(al!=null)
                    {	
                    	if (al.isChecked())
                    	{	
                    		payType = "2";
                    		behaviorFlag="43";
                    		behaviorType = 2;
                    		behaviorId = albumId;
                    	}
                    	else if(so.isChecked())
            			{
                    		payType = "4";
                    		behaviorFlag="42";
                    		behaviorType = 4;
                    		behaviorId = (String) info.getInfo("id");
            			}
                    	else 
                    	{
                    		payType = "100";
        					behaviorId = "0";
        					behaviorFlag="44";
            				behaviorType = 100;
                    	}
                    }
                    // The behavior is recorded on submit whether or not the user is logged in.
                    MyApplication.getInstance().getBehavMgr().saveBehavior(behaviorId, behaviorType+"", behaviorFlag);
                    // Not logged in: the login dialog gets the same item and type, and its submit
                    // continues below.
                    if (!checkLogin())
                    {
                        DialogUtil.getInstance().showLogin(context, info, type, popClickListener, null);
                    }
                    else
                    {
                        // Logged in: the choice is kept in bPay, which the code-666 branch of the
                        // handler reads to call onPay.
                        getKey();
                        bPay.putSerializable("info", info);
                        bPay.putString("payType", payType);
                        bPay.putInt("type", type);
                    }
                    break;
                
                
                case R.id.pop_login_bg:
                    onCancelBuy();
                    clean();
                    DialogUtil.getInstance().dismissLogin();
                    break;
                
                case R.id.pop_login_cancel:
                    if (MyApplication.getInstance().getSysCfg().isInPlayActivity)
                    {
                    	MyApplication.getInstance().getSysCfg().isReShowFee = false;
                    }
                    onCancelBuy();
                    clean();
                    DialogUtil.getInstance().dismissLogin();
                    break;
                
                case R.id.pop_login_submit:
                    BaseInfo loginInfo = (BaseInfo)v.getTag(R.string.tag_key_obj);
                    int loginType = Integer.valueOf(v.getTag(R.string.tag_key_int).toString());
                    
                    DialogUtil.getInstance().dismissLogin();
                    
                    baseInfo = loginInfo;
                    FeeManager.this.type = loginType;
                    // Only a limited-free-expired item with the user already logged in reopens the
                    // fee dialog directly. Every other case waits for the login screen and
                    // registers for its result in update.
                    if (loginType == TYPE_CHECK_FEE_FREE_LIMIT_EXPIRED && checkLogin())// 已登陆
                    {
                        if (isShowDialog())
                        {
                            DialogUtil.getInstance().showFee(context, loginInfo, loginType, true, popClickListener,checkSongLimitFree(loginInfo));
                        }
                    }
                    else
                    {
                        MyApplication.getInstance().getLoginCtrl().addObserver(FeeManager.this);
                        context.startActivity(new Intent(context, QuickRegistActivity.class));
                    }
                    break;
                case R.id.pop_fee_select_song_bg:
                	// Selecting a row checks its radio and highlights its price: 1 for song, 2 for
                	// album, 3 for monthly. The layout two parents up is a RelativeLayout here.
                	rb_song = (RadioButton)((RelativeLayout)v.getParent().getParent())
                    .findViewById(R.id.pop_fee_song_radio);
                	if(rb_song != null)
                	{
	                    setFeePriceColor(v, 1);
	                    rb_song.setChecked(true);
                	}
                	break;
                case R.id.pop_fee_select_album_bg:
                	rb_song = (RadioButton)((RelativeLayout)v.getParent().getParent())
                    .findViewById(R.id.pop_fee_album_radio);
                	if(rb_song != null)
                	{
	                    setFeePriceColor(v, 2);
	                    rb_song.setChecked(true);
                	}
                	break;
                case R.id.pop_monthly_select_album_bg:
                	rb_song = (RadioButton)((RelativeLayout)v.getParent().getParent())
                    .findViewById(R.id.pop_monthly_album_radio);
                	if(rb_song != null)
                	{
	                    setFeePriceColor(v, 3);
	                    rb_song.setChecked(true);
                	}
                	break;
            }
        }
        
        
        
    };

    private void setFeePriceColor(View v , int bAlbum)
    {
        ((TextView)((ViewGroup)v.getParent()).findViewById(R.id.pop_fee_song_price)).setTextColor(bAlbum ==1 ? FEE_PRICE_CHECKED
            : FEE_PRICE_UNCHECKED);
        ((TextView)((ViewGroup)v.getParent()).findViewById(R.id.pop_fee_song_price_tip)).setTextColor(bAlbum == 1 ? FEE_PRICE_CHECKED
            : FEE_PRICE_UNCHECKED);
        ((TextView)((ViewGroup)v.getParent()).findViewById(R.id.pop_fee_album_price)).setTextColor(bAlbum == 2 ? FEE_PRICE_CHECKED
            : FEE_PRICE_UNCHECKED);
        ((TextView)((ViewGroup)v.getParent()).findViewById(R.id.pop_fee_album_price_tip)).setTextColor(bAlbum == 2 ? FEE_PRICE_CHECKED
            : FEE_PRICE_UNCHECKED);
        ((TextView)((ViewGroup)v.getParent()).findViewById(R.id.pop_monthly_album_price_tip)).setTextColor(bAlbum == 3 ? FEE_PRICE_CHECKED
            : FEE_PRICE_UNCHECKED);
        ((TextView)((ViewGroup)v.getParent()).findViewById(R.id.pop_monthly_album_price)).setTextColor(bAlbum == 3 ? FEE_PRICE_CHECKED
            : FEE_PRICE_UNCHECKED);
    }
    
    
    
    // 播放列表
    private void playList(final List<BaseInfo> playlist, final int position)
    {
        // Runs through HBaseApp.post2WorkRunnable. It replaces list, records an album play
        // behavior when numUpdateType is "2", loads the player from the JSON array and opens
        // PlayerMainActivity at position. The loading dialog is always dismissed through handler,
        // even for a null or empty list, which otherwise does nothing.
        HBaseApp.post2WorkRunnable(new Runnable()
        {
            
            @Override
            public void run()
            {
                int tempPosition = position;
                if (playlist != null && playlist.size() != 0)
                {
                    list = playlist;
                    if (!StringUtils.isBlank(numUpdateType) && numUpdateType.equals("2"))
                    {
                        MyApplication.getInstance().getBehavMgr().saveBehavior(albumId, "2", "9");
                        
                        numUpdate(baseInfo,TYPE_BEHAVIOR,"2", -1);
                    }
                    
                    MyApplication.getInstance().getPlayerControl().loadFromJSONArray(ConstantTools.listToJsonArray(playlist));
                    Intent i = new Intent(context, PlayerMainActivity.class);
                    i.putExtra("position", tempPosition);
                    i.setFlags(1001);
                    context.startActivity(i);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            
                            if (isShowDialog())
                            {
                                DialogUtil.getInstance().dismissLoading();
                            }
                        }
                    });
                }
                else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isShowDialog())
                            {
                                DialogUtil.getInstance().dismissLoading();
                            }
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Holds the item, pay type and operation type from the submit click until the key reply uses
     * them in onPay.
     */
    Bundle bPay = new Bundle();
    /**
     * Receives every worker reply. Nothing is handled while isCancelOperating is set, and the
     * loading dialog is dismissed before any message is processed.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (!isCancelOperating)
            {
                if (isShowDialog())
                {
                    DialogUtil.getInstance().dismissLoading();
                }
                HttpResult result;
                switch (msg.what)
                {
                    case HANDLER_CANCEL:
                        DialogUtil.getInstance().dismissLoading();
                        onCancelBuy();
                        clean();
                        break;
                    
                    // 支付
                    case 44:
                    // Purchase reply for codes 44 and 49. msg.arg1 is passed on as the operation
                    // type.
                    case 49:
                        
                      logcat("handler  GetDateThread.CMD_PAY");
                        result = (HttpResult)msg.obj;
                        if (result != null)
                        {
                            logcat("pay_result.getStatus():" + result.getStatus());
                            switch (result.getStatus())
                            {
                                case 0:
                                    
                                    // 专辑处理
                                    BaseInfo info = (BaseInfo)result.getResultObject3();
                                    // Starts a fresh fee query with the current numUpdateType and
                                    // position. Its code-22 reply calls onFee again, so the
                                    // originally requested action can run once the item reads as
                                    // free.
                                    numUpdate(info, msg.arg1, numUpdateType, position);// 打点
                                    String monthly = result.getMonthly();
                                    if(monthly != null && monthly.equals("1"))
                                    {
                                        MyApplication.getInstance().getSysCfg().setMonthly(true);
                                    }
                                    
                                    ToastUtil.showMessage(context, result.getErrorMsg());
                                    if (info != null)
                                    {
                                        String id = (String)info.getInfo("id");
                                        if (id != null)
                                        {
                                            String type = (String)info.getInfo("type");
                                            // Marks the bought scope free locally ("3"). An album
                                            // purchase sets both albumflag and flag, and a song
                                            // purchase sets flag. For songs, observers get event
                                            // 10003, and the player list and the TB_PLAYLIST row
                                            // are updated to match.
                                            if (type.equals("2") && numUpdateType.equals("2"))// 专辑处理
                                            {
                                                info.saveInfo("albumflag", "3");
                                                info.saveInfo("flag", "3");
                                            }
                                            else if (type.equals("4"))// 单曲
                                            {
                                                if (numUpdateType.equals("2"))// 专辑
                                                {
                                                    info.saveInfo("albumflag", "3");
                                                    info.saveInfo("flag", "3");
                                                }
                                                else if (numUpdateType.equals("4"))// 单曲
                                                {
                                                    info.saveInfo("flag", "3");
                                                }
                                                
                                                EvtInfo evt = new EvtInfo();
                                                evt.mEvt = 10003;
                                                evt.mExtra = numUpdateType;
                                                evt.mObject = info;
                                                postNotify(evt);
                                                
                                                // 修改播放列表
                                                MyApplication.getInstance()
                                                    .getPlayerControl()
                                                    .updatePlayList(JSONUtils.getInstance().toJsonObj(info.getInfoMap()));
                                                // 修改数据库播放列表
                                                SQLiteManager.getInstance().updateBaseInfo("TB_PLAYLIST", info, "id='" + escapeSql(id) + "'");
                                            }
                                        }
                                    }
                                    break;
                                
                                // Every failure status below clears the operation with onCancelBuy
                                // and clean before reporting, except the group that shows the
                                // punishment dialog.
                                case 999:
                                    onCancelBuy();
                                    clean();
                                    ToastUtil.showMessage(context, R.string.http_system_maintain);
                                    break;
                                
                                case 9004:
                                    onCancelBuy();
                                    clean();
                                    ToastUtil.showMessage(context, R.string.buy_fail);
                                    break;
                                
                                case 800000:
                                case 800001:
                                case 800002:
                                    onCancelBuy();
                                    clean();
                                    if(isShowDialog())
                                    {
                                        DialogUtil.getInstance().showPayFail(context, result.getErrorMsg());
                                    }
                                    break;
                                
                                case 800010:
                                case 800016:
                                    onCancelBuy();
                                    clean();
                                    DialogUtil.getInstance().showPayFail(context, result.getErrorMsg());
                                    break;
                                    
                                case 800011:
                                case 800012:
                                case 800013:
                                case 800014:
                                case 800017:
                                    onCancelBuy();
                                    clean();
                                    ToastUtil.showMessage(context, R.string.toast_pay_erro);
                                    break;
                                case 800015:
                                    onCancelBuy();
                                    clean();
                                    ToastUtil.showMessage(context, R.string.toast_pay_erro_payed);
                                    break;
                                case 800019:
                                case 800021:
                                    onCancelBuy();
                                    clean();
                                    ToastUtil.showMessage(context, R.string.toast_pay_erro_data_limit_day);
                                    break;
                                case 800023:
                                case 800025:
                                    onCancelBuy();
                                    clean();
                                    ToastUtil.showMessage(context, R.string.toast_pay_erro_data_limit_month);
                                    break;
                                    
                                case 800003:
                                case 800004:
                                case 800005:
                                case 800018:
                                case 800020:
                                case 800022:
                                case 800024:
                                case 800026:
                                	// This group only shows the punishment dialog, passing result
                                	// objects, msg.arg1 and this handler. It shows the dialog when
                                	// result object 2 is "100" even if dialogs are turned off, and
                                	// it leaves state uncleared.
                                	BaseInfo updateInfo=(BaseInfo) result.getResultObject3();
                                	if(((String)result.getResultObject2()).equals("100")||isShowDialog())
                                	{
                                		DialogUtil.getInstance().showPunishment(context,
                                    			updateInfo,(String)result.getResultObject4(), (String)result.getResultObject2(),(String)result.getResultObject(),msg.arg1,this);
                                    }
                                    break;
                                    
                                default:
                                    onCancelBuy();
                                    clean();
                                    String errormsg=result.getErrorMsg();
                                    
                                    // Uses the server message when present and the generic
                                    // buy-failure text when it is blank.
                                    ToastUtil.showMessage(context, StringUtils.isBlank(errormsg)?context.getString(R.string.buy_fail):errormsg);
                                    break;
                            }
                        }
                        break;

                    // 打点
                    case 22:
                        result = (HttpResult)msg.obj;
                        if (result != null)
                        {
                            switch (result.getStatus())
                            {
                                case 0:
                                    BaseInfo info = null;
                                    if (result.getResultObject() != null)
                                    {
                                        info = (BaseInfo)result.getResultObject();
                                    }
                                    boolean needUpdate = true;
                                    if (info == null)
                                    {
                                        needUpdate = false;
                                    }
                                    else
                                    {
                                        // Removing the id keeps the merges below from replacing
                                        // the local item's id.
                                        info.removeInfo("id");
                                        // Unless both flag and albumflag are empty strings,
                                        // observers get event 10004 with msg.arg2. A blank flag is
                                        // removed first so the merge does not erase the local
                                        // flag.
                                        if (!"".equals((String)info.getInfo("flag"))
                                            || !"".equals((String)info.getInfo("albumflag")))
                                        {
                                            if (StringUtils.isBlank((String)info.getInfo("flag")))
                                            {
                                                info.removeInfo("flag");
                                            }
                                            EvtInfo evt = new EvtInfo();
                                            evt.mEvt = 10004;
                                            evt.mExtra = numUpdateType;
                                            evt.mArg = msg.arg2;
                                            evt.mObject = info;
                                            postNotify(evt);
                                        }
                                        else
                                        {
                                            needUpdate = false;
                                        }
                                    }
                                    // Replies for behavior records stop here, after the
                                    // notification.
                                    if (msg.arg1 == TYPE_BEHAVIOR)
                                    {
                                        return;
                                    }
                                    else
                                    {
                                        if (baseInfo == null)
                                        {
                                            logcat("handleMessage() baseInfo is null");
                                            return;
                                        }
                                        
                                        String monthly = result.getMonthly();
                                        if(monthly != null)
                                        {
                                            // The reply's monthly value overwrites the local
                                            // subscription state in both directions: "1" sets it
                                            // and any other value clears it.
                                            if(Integer.valueOf(monthly) == 1)
                                            {
                                                MyApplication.getInstance().getSysCfg().setMonthly(true);
                                            }
                                            else
                                            {
                                                MyApplication.getInstance().getSysCfg().setMonthly(false);
                                            }
                                        }
                                        
                                        if (needUpdate)
                                        {
                                            //用查询返回的最新info更新本地内容
                                            String type = (String)baseInfo.getInfo("type");// 本地
                                            String updateType=(String)info.getInfo("type");//查询返回
                                            if (type == null)
                                            {
                                                baseInfo.getInfoMap().putAll(info.getInfoMap());
                                            }
                                            else if(type.equals("2")&&updateType.equals("2"))//更新专辑
                                            {
                                                baseInfo.getInfoMap().putAll(info.getInfoMap());
                                            }
                                            else if (type.equals("4"))//更新单曲
                                            {
                                                if(updateType.equals("2"))
                                                {
                                                    baseInfo.saveInfo("albumflag", info.getInfo("albumflag"));
                                                }
                                                else if(updateType.equals("4"))
                                                {
                                                    baseInfo.getInfoMap().putAll(info.getInfoMap());
                                                }
                                                
                                            }
                                        }
                                        
                                        // A non-zero msg.arg1 is treated as an operation type and
                                        // resumes it through onFee. Zero only closes the login
                                        // dialog.
                                        if (!(msg.arg1 == 0))
                                        {
                                            onFee(baseInfo, msg.arg1,new DialogInterface.OnDismissListener() {
                                                
                                                @Override
                                                public void onDismiss(DialogInterface dialog)
                                                {
                                                    MyApplication.getInstance().getPlayerControl().setPauseByFee(false);
                                                }
                                            });
                                        }
                                        else
                                        {
                                            DialogUtil.getInstance().dismissLogin();
                                        }
                                    }
                                    break;
                                
                                case 999:
                                    ToastUtil.showMessage(context, R.string.http_system_maintain);
                                    break;
                                
                            }
                        }
                        break;
                    
                    // 获取key
                    case 666:
                        result = (HttpResult)msg.obj;
                        if (result != null)
                        {
                            switch (result.getStatus())
                            {
                                case 0:
                                    // Stores the key for onPay, then uses the payType field, not
                                    // the local variables of the same name, to choose between a
                                    // song or album purchase and a monthly one.
                                    RSAHttpTools.PUBLIC_KEY = (String)result.getResultObject();
                                    if (payType == 0)
                                        {
                                            BaseInfo info = (BaseInfo)bPay.getSerializable("info");
                                            String payType = bPay.getString("payType");
                                            int type = bPay.getInt("type");
                                            
                                            onPay(info, payType, "", type);
                                        }
                                        else if (payType == 1)
                                        {
                                            payMonthlyMothed();
                                        }
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    };
    
    public void clean()
    {
        // Resets only the per-operation state. context, list, albumId, payType, isShowDialog and
        // the observer registrations are kept, so a reused instance still needs the right albumId
        // and list.
        if (thread != null)
        {
            thread.cancel();
            thread = null;
        }
        baseInfo = null;
        numUpdateType = null;
        err_result = false;
        position =  -1;
        type = -1;
    }
    
    /**取消购买时,限免到期的情况通知观察者*/
    private void onCancelBuy()
    {
        // Only a limited-free-expired flow reports a cancel: it sends event 10004 with the current
        // item and position, so it must run before clean.
        if(type == TYPE_CHECK_FEE_FREE_LIMIT_EXPIRED)
        {
            EvtInfo evt = new EvtInfo();
            evt.mEvt = 10004;
            evt.mExtra = numUpdateType;
            evt.mArg = position;
            evt.mObject = baseInfo;
            postNotify(evt);
            logcat("onCancelBuy() flag:"+baseInfo.getInfo("flag"));
        }
    }
    
    private boolean isShowDialog(){
        // Every read is logged, including those made from the handler.
        logcat("isShowDialog:"+isShowDialog);
        return isShowDialog;
    }
    
    public void reShowFee(BaseInfo info){
        // Uses -1 as the row position in the cancel event.
        reShowFee(info,-1);
    }
    
    /**限免到期时重新弹出资费框*/
    public void reShowFee(BaseInfo info,int position)
    {
        // Restarts the fee dialog for a single song whose limited-free period ended. Dialogs are
        // forced on, and the state is set so that cancelling sends onCancelBuy's event. For
        // example, flag "2" shows the dialog through checkSongLimitFree, while flag "3" goes to
        // operating, which only clears state for this type.
        if(info == null)
        {
            logcat("reShowFee() baseinfo is null");
        }else {
            clean();
            setShowDialog(true);
            baseInfo = info;
            numUpdateType = "4";
            type = TYPE_CHECK_FEE_FREE_LIMIT_EXPIRED;
            this.position = position;
            logcat("reShowFee() flag:"+info.getInfo("flag"));
            onFee(info, type,new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    MyApplication.getInstance().getPlayerControl().setPauseByFee(false);
                }
            });            
        }
    }

    /**
     * Listens to the login controller registered in popClickListener. The event logged as login
     * success reruns numUpdate with the saved state, and the one logged as login cancel sends the
     * cancel event and clears. Either event unregisters this observer.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (data != null)
        {
            EvtInfo evt = (EvtInfo)data;
            switch (evt.mEvt)
            {
                case 1001:
                    logcat("update() login success!");
                    numUpdate(baseInfo,type,numUpdateType, position);
                    MyApplication.getInstance().getLoginCtrl().deleteObserver(this);
                    break;
                case 1011:
                    logcat("update() cancel login!");
                    onCancelBuy();
                    clean();
                    MyApplication.getInstance().getLoginCtrl().deleteObserver(this);
                    break;
            }
        }
    }
    
    /**有观察者时通知观察者*/
    void postNotify(EvtInfo evt)
    {
        // Observable delivers nothing unless setChanged is called first, so every event is marked
        // changed and skipped only when nobody listens.
        if (countObservers() > 0)
        {
            setChanged();
            notifyObservers(evt);
        }
    }
}
