/*
 * Runs one HTTP request on a pool thread, picking the call by controlId and reading its arguments
 * by position from objects, then wraps the HttpResult in a Message whose what is controlId and
 * posts it to the handler. start() queues the task on ThreadPoolManager, the pool later calls
 * run(), and the finally block sends the message and calls complete(this) on the pool. arg1 and
 * arg2 usually carry the refresh flag or other caller values back to the handler. Too few
 * arguments give status 9002, and any thrown exception or OutOfMemoryError gives status 9001.
 * cancel() sets isCancel and drops the handler, arguments and context, so a cancelled task usually
 * posts nothing.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;

import java.util.HashMap;
import java.util.List;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.thread.SimpleTask;
import org.zalvilor.utils.thread.ThreadPoolManager;

/**
 * 请求数据接口 线程类
 * 
 */
public class GetDateThread extends SimpleTask {
    /**
     * Receives the result message; cancel() sets it to null, and the finally block skips sending
     * when it is null.
     */
    Handler handler;
    /**
     * Picks the switch case in run() and is copied into msg.what, so the receiver can tell which
     * request a reply belongs to.
     */
    int controlId;
    /**
     * Arguments by position; each case reads its own order, noted in the comment inside that case,
     * and checks only the count, not the types.
     */
    public Object[] objects;
    /**
     * Application context from MyApplication, passed to every HttpManager call and to the
     * OutOfMemoryError toast; cleared by cancel().
     */
    private Context context;
    /**
     * These values become both controlId and msg.what, so handlers switch on them.
     */
    public static final int CMD_KEY = 666;
    public static final int CMD_CHECK_VERSION = 1;
    public static final int CMD_AD_List = 2;
    public static final int CMD_HOME_MAIN = 3;
    public static final int CMD_MAGAZINE_DETAIL = 4;
    public static final int CMD_SORT = 5;
    public static final int CMD_CATEGORY_LIST = 6;
    public static final int CMD_ZZ_RECORD_LIST = 7;
    public static final int CMD_SEARCH = 8;
    public static final int CMD_TIPS = 9;
    public static final int CMD_UPLOAD_BEHAVIOR = 10;
    public static final int CMD_CP_LIST = 12;
    public static final int CMD_LOGIN_CODE = 13;
    public static final int CMD_LOGIN = 14;
    public static final int CMD_MEDIA_LIST = 16;
    public static final int CMD_MEDIA_DETAIL = 17;
    public static final int CMD_USER_MODIFY = 18;
    public static final int CMD_USER_COLLECTION = 19;
    public static final int CMD_USER_XIEYI = 20;
    public static final int CMD_SUBMIT_COLLECTION = 21;
    public static final int CMD_NUM_UPDATE = 22;
    public static final int CMD_RADIO = 23;
    public static final int CMD_FEEDBACK = 27;
    public static final int CMD_MESSAGE_PUSH = 28;
    public static final int CMD_SPECIALDETAIL = 41;
    public static final int CMD_SPECIAL_LIST = 40;
    public static final int CMD_SPECIAL_ADLIST = 42;
    public static final int CMD_FREE_LIST = 43;
    public static final int CMD_PAY = 44;
    public static final int CMD_USER_PURCHASED = 45;
    public static final int CMD_AUTHENTICATION = 46;
    public static final int CMD_RADIODETAIL = 47;
    public static final int CMD_USER_MONTHLY = 48;
    public static final int CMD_PAYFREE = 49;
    public static final int CMD_SP_INFO = 101;
    public static final int CMD_VOICEMAGAZINE_LIST = 102;
    public static final int CMD_ALL_PURCHASED_LIST = 103;
    /**
     * Set only by cancel(); run() reads it before the request starts and again in finally, where
     * it decides whether the result is sent.
     */
    boolean isCancel = false;

    /**
     * Called with no extra arguments, varargs gives an empty array rather than null, so the count
     * checks in run() fail and the no-argument commands still work.
     */
    public GetDateThread(Handler handler, int controlId, Object... objects) {
        this.handler = handler;
        this.controlId = controlId;
        this.objects = objects;
        // The context is read from the application singleton when the task is built, not when it
        // runs.
        context = MyApplication.getInstance().getApplicationContext();
    }

    @Override
    public void run() {
        // When cancelled before it starts, the task returns outside the try, so the finally block
        // does not run: no message is sent and complete() is not called.
        if (isCancel) {
            return;
        }
        // Built before the try so the catch blocks and finally can all fill in the same message; a
        // controlId with no case below leaves obj null and still sends the message.
        Message msg = new Message();
        try {
            // This return is inside the try, so finally still runs; with isCancel set, only
            // CMD_UPLOAD_BEHAVIOR passes its check.
            if (isCancel) {
                return;
            }
            switch (controlId) {
                case CMD_AD_List: {
                    @SuppressWarnings("unchecked")
                    HttpResult<List<BaseInfo>> res = HttpManager.getInstance()
                            .getAdList(context);
                    msg.obj = res;
                }
                break;
                case CMD_HOME_MAIN:
                    // pageIndex, refreshFlag
                    if (objects != null && objects.length >= 2) {
                        int pageIndex = (Integer) objects[0];
                        int refreshFlag = (Integer) objects[1];
                        // caculatePageIndex takes the refresh flag first; for example pageIndex 3
                        // with refreshFlag 2 requests page 4, while flag 0 or 1 requests page 1.
                        HttpResult<List<BaseInfo>> res33 = HttpManager.getInstance().getHomeMainList(context, caculatePageIndex(refreshFlag, pageIndex));

                        msg.obj = res33;
                        // arg1 returns the refresh flag to the handler; other list commands below
                        // use arg1 the same way.
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        // Status 9002 marks too few arguments; a wrong argument type instead
                        // throws ClassCastException, which the catch turns into 9001.
                        HttpResult result = new HttpResult();
                        result.setStatus(9002);
                        msg.obj = result;
                    }
                    break;
                case CMD_RADIO:
                    // pageIndex, refreshFlag
                    if (objects != null && objects.length >= 2) {
                        int pageIndex = (Integer) objects[0];
                        int refreshFlag = (Integer) objects[1];
                        HttpResult<List<BaseInfo>> res33 = HttpManager.getInstance().getRadioList(context, caculatePageIndex(refreshFlag, pageIndex));

                        msg.obj = res33;
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        HttpResult result = new HttpResult();
                        result.setStatus(9002);
                        msg.obj = result;
                    }
                    break;
                case CMD_FEEDBACK:
                    // resList
                    if (objects != null && objects.length >= 1) {
                        @SuppressWarnings("unchecked")
                        HttpResult<List<BaseInfo>> httpResult = HttpManager.getInstance().SubmitFeedBack(context, (List<BaseInfo>) objects[0]);
                        msg.obj = httpResult;
                    } else {
                        HttpResult httpResult = new HttpResult();
                        httpResult.setStatus(9002);
                        msg.obj = httpResult;
                    }

                    break;

                case CMD_MESSAGE_PUSH:

                    @SuppressWarnings("unchecked")
                    HttpResult<BaseInfo> pushResult = HttpManager.getInstance().getMessagePush(context);
                    msg.obj = pushResult;

                    break;
                case CMD_MAGAZINE_DETAIL:
                    // toDzqId
                    if (objects != null && objects.length >= 1) {
                        String toDzqId = (String) objects[0];
                        HttpResult<BaseInfo> res2 = HttpManager.getInstance()
                                .getMagazineDetail(context, toDzqId);
                        msg.obj = res2;
                    } else {
                        HttpResult res2 = new HttpResult();
                        res2.setStatus(9002);
                        msg.obj = res2;
                    }
                    break;
                case CMD_SORT:
                    @SuppressWarnings("unchecked")
                    HttpResult<List<BaseInfo>> res3 = HttpManager.getInstance()
                            .getCategoryList(context);
                    msg.obj = res3;
                    break;
                case CMD_CATEGORY_LIST:
                    // id, pageIndex, type, refreshFlag
                    if (objects != null && objects.length >= 4) {
                        // Reads the refresh flag from objects[3] and the page from objects[1],
                        // with id in objects[0] and type in objects[2].
                        HttpResult<List<BaseInfo>> res55 = HttpManager.getInstance().getOneCategoryList(context, (String) objects[0],
                                caculatePageIndex((Integer) objects[3], (Integer) objects[1]), (String) objects[2]);
                        msg.obj = res55;
                        msg.arg1 = (Integer) objects[3];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_ZZ_RECORD_LIST:
                    // zzhId, pageIndex, type, refreshFlag
                    if (objects != null && objects.length >= 1) {
                        // With fewer than four arguments, flag defaults to 0 and refreshFlag to 3,
                        // which caculatePageIndex treats as its default case and so requests page
                        // 1.
                        int flag = 0;
                        int refreshFlag = 3;
                        if (objects.length >= 4) {
                            flag = (Integer) objects[2];
                            refreshFlag = (Integer) objects[3];
                        }
                        // With one argument, page 1 is sent directly; otherwise objects[1] goes
                        // through caculatePageIndex with the flag read above.
                        HttpResult<List<BaseInfo>> res66 = HttpManager.getInstance()
                                .getRecordList(context, (String) objects[0],
                                        objects.length > 1 ?
                                                caculatePageIndex(refreshFlag, (Integer) objects[1]) : 1, flag);
                        msg.obj = res66;
                        // Unlike most list cases, arg1 holds the type flag and arg2 holds the
                        // refresh flag.
                        msg.arg1 = flag;
                        msg.arg2 = refreshFlag;
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_SEARCH:
                    if (objects != null && objects.length >= 3) {
                        // objects[0] is a string, objects[1] the page and objects[2] the refresh
                        // flag; a fourth integer is optional and defaults to 0.
                        HttpResult<List<BaseInfo>> res77 = HttpManager.getInstance().searchList(context, (String) objects[0],
                                caculatePageIndex((Integer) objects[2], (Integer) objects[1]), objects.length > 3 ?
                                        (Integer) objects[3] : 0);
                        msg.obj = res77;
                        msg.arg1 = (Integer) objects[2];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_TIPS:
                    @SuppressWarnings("unchecked")
                    HttpResult<List<BaseInfo>> res4 = HttpManager.getInstance()
                            .getHotTags(context);
                    msg.obj = res4;
                    break;
                case CMD_UPLOAD_BEHAVIOR:
                    if (objects != null && objects.length >= 1) {
                        @SuppressWarnings("unchecked")
                        HttpResult res5 = HttpManager.getInstance().saveBehaviour(context, (List<BaseInfo>) objects[0]);
                        msg.obj = res5;
                    } else {
                        HttpResult res5 = new HttpResult();
                        res5.setStatus(9002);
                        msg.obj = res5;
                    }

                    break;
                case CMD_CP_LIST:
                    // type, pageIndex, refreshFlag
                    if (objects != null && objects.length >= 3) {
                        HttpResult<List<BaseInfo>> res8 = HttpManager.getInstance()
                                .getCPList(context, (String) objects[0], caculatePageIndex((Integer) objects[2], (Integer) objects[1]));
                        msg.obj = res8;
                        msg.arg1 = (Integer) objects[2];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_MEDIA_LIST:
                    // pageIndex, refreshFlag, order, di
                    if (objects != null && objects.length >= 4) {
                        // The refresh flag is objects[1] and the page objects[0], the reverse of
                        // the order in which the caller lists them.
                        HttpResult<List<BaseInfo>> res9 = HttpManager.getInstance().getMediaList(context, caculatePageIndex((Integer) objects[1],
                                (Integer) objects[0]), (String) objects[2], (String) objects[3]);
                        msg.obj = res9;
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_MEDIA_DETAIL:
                    // toMagazineId
                    if (objects != null && objects.length >= 1) {
                        HttpResult<BaseInfo> res10 = HttpManager.getInstance()
                                .getMediaDetail(context, (String) objects[0]);
                        msg.obj = res10;
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_USER_MODIFY:
                    // tel
                    if (objects != null && objects.length >= 1) {
                        HttpResult<BaseInfo> res11 = HttpManager.getInstance()
                                .getUserModify(context, (String) objects[0]);
                        msg.obj = res11;
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_USER_COLLECTION:
                    // pageIndex, refreshFlag, order
                    if (objects != null && objects.length >= 3) {
                        // Same index layout as the media list: page objects[0], refresh flag
                        // objects[1], then an order string in objects[2].
                        HttpResult<List<BaseInfo>> res12 = HttpManager.getInstance().getUserCollection(context, caculatePageIndex((Integer) objects[1], (Integer) objects[0]), (String) objects[2]);
                        msg.obj = res12;
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_SUBMIT_COLLECTION:
                    // info
                    if (objects != null && objects.length >= 1 && objects[0] instanceof BaseInfo) {
                        BaseInfo info = (BaseInfo) objects[0];
                        // The flag is read before the request, so arg1 reflects the flag the
                        // caller set on the info.
                        String actionFlag = (String) info.getInfo("flag");
                        HttpResult<String> res13 = HttpManager.getInstance()
                                .submitCollection(context, info);
                        msg.obj = res13;
                        // A null or empty flag gives 0; a flag like "1" gives 1; a non-numeric
                        // flag throws NumberFormatException, and the catch replaces the result
                        // already in msg.obj with status 9001.
                        msg.arg1 = actionFlag != null && !actionFlag.equals("") ?
                                Integer.valueOf(actionFlag) : 0;
                        if (objects.length > 1) {
                            // An optional second integer argument is passed back unchanged in
                            // arg2.
                            msg.arg2 = (Integer) objects[1];
                        }

                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_NUM_UPDATE:
                    // id:从home列表传过来的Id
                    if (objects != null && objects.length >= 2) {
                        HttpResult<HashMap<String, String>> httpResult = HttpManager
                                .getInstance().getNumUpdate(context, (String) objects[0], (String) objects[1]);
                        // The first argument (an id) is attached to the result, so the receiver
                        // gets it back with the response.
                        httpResult.setResultObject4(objects[0]);
                        msg.obj = httpResult;
                        // arg1 and arg2 are set only when SysConfig.bNewVersion is on and there
                        // are exactly four arguments; for example key 5 and value "2" give arg1 5
                        // and arg2 2, null gives -1, and non-numeric text throws and becomes
                        // status 9001.
                        if (SysConfig.bNewVersion && objects.length == 4) {
                            Object key = objects[2];
                            Object valueObject = objects[3];
                            msg.arg1 = key == null ? -1 : Integer.valueOf(key.toString());
                            msg.arg2 = valueObject == null ? -1 : Integer.valueOf(valueObject.toString());
                        }
                    } else {
                        HttpResult httpResult = new HttpResult();
                        httpResult.setStatus(9002);
                        msg.obj = httpResult;
                    }
                    break;
                case CMD_SPECIALDETAIL:
                    // zzhId, pageIndex, type, refreshFlag
                    if (objects != null && objects.length >= 1) {
                        // Same layout as CMD_ZZ_RECORD_LIST, except that the type flag defaults to
                        // 3 instead of 0 when fewer than four arguments are given.
                        int flag = 3;
                        int refreshFlag = 3;
                        if (objects.length >= 4) {
                            flag = (Integer) objects[2];
                            refreshFlag = (Integer) objects[3];
                        }
                        HttpResult<List<BaseInfo>> res66 = HttpManager.getInstance()
                                .getSpecialDetail(context, (String) objects[0],
                                        objects.length > 1 ?
                                                caculatePageIndex(refreshFlag, (Integer) objects[1]) : 1, flag);
                        msg.obj = res66;
                        msg.arg1 = flag;
                        msg.arg2 = refreshFlag;
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_SPECIAL_ADLIST: {
                    HttpResult<List<BaseInfo>> res = HttpManager.getInstance().getSpecialAdList(context);
                    msg.obj = res;
                }
                break;

                case CMD_SPECIAL_LIST:
                    // pageIndex, refreshFlag
                    if (objects != null && objects.length >= 2) {
                        // The refresh flag is objects[1] and the page objects[0].
                        HttpResult<List<BaseInfo>> res8 = HttpManager.getInstance().getSpecialList(context, caculatePageIndex((Integer) objects[1], (Integer) objects[0]));
                        msg.obj = res8;
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                    break;
                case CMD_FREE_LIST:
                    // pageIndex, type, refreshFlag
                    if (objects != null && objects.length >= 3) {
                        // The page is objects[0], a type string objects[1] and the refresh flag
                        // objects[2].
                        HttpResult<List<BaseInfo>> res33 = HttpManager.getInstance()
                                .getFrssList(context, caculatePageIndex((Integer) objects[2], (Integer) objects[0]), (String) objects[1]);
                        msg.obj = res33;
                        msg.arg1 = (Integer) objects[2];
                    } else {
                        HttpResult result = new HttpResult();
                        result.setStatus(9002);
                        msg.obj = result;
                    }

                    break;
                case CMD_PAY:
                    // userPhoneNumber,massName,ID,qd
                    if (objects != null && objects.length >= 3) {
                        // The first three string arguments go to getPay with the mode "pay";
                        // CMD_PAYFREE differs only in passing "payFree".
                        HttpResult<BaseInfo> result = HttpManager.getInstance().getPay(context, (String) objects[0], (String) objects[1],
                                (String) objects[2], "pay");
                        // objects[1] and objects[0] are put back into the result so the receiver
                        // can read the values it asked with.
                        result.setResultObject2(objects[1]);
                        result.setResultObject4(objects[0]);
                        // Only exactly five arguments add the marker from objects[3] and the
                        // source integer from objects[4] to arg1; with four, objects[3] is
                        // ignored.
                        if (objects.length == 5 ) {
                            result.setResultObject3(objects[3]);//标示
                            msg.arg1 = (Integer) objects[4];//来源
                        }
                        msg.obj = result;


                    } else {
                        HttpResult result = new HttpResult();
                        result.setStatus(9002);
                        msg.obj = result;
                    }

                    break;
                case CMD_PAYFREE:
                    // userPhoneNumber,massName,ID,qd
                    if (objects != null && objects.length >= 3) {
                        // Mirrors CMD_PAY with the same argument layout and echo; only the mode
                        // string sent to getPay differs.
                        HttpResult<BaseInfo> result = HttpManager.getInstance().getPay(context, (String) objects[0], (String) objects[1],
                                (String) objects[2], "payFree");
                        result.setResultObject2(objects[1]);
                        result.setResultObject4(objects[0]);
                        if (objects.length == 5 ) {
                            result.setResultObject3(objects[3]);//标示
                            msg.arg1 = (Integer) objects[4];//来源
                        }
                        msg.obj = result;
                    } else {
                        HttpResult result = new HttpResult();
                        result.setStatus(9002);
                        msg.obj = result;
                    }

                    break;
                case CMD_USER_PURCHASED: {
                    // pageIndex, refreshFlag, type
                    if (objects != null && objects.length >= 3) {
                        // The third argument is an integer type, unlike the string type in the
                        // other list commands.
                        HttpResult<List<BaseInfo>> res33 = HttpManager.getInstance()
                                .getUserPurchased(context, caculatePageIndex((Integer) objects[1], (Integer) objects[0]), (Integer) objects[2]);
                        msg.obj = res33;
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                }
                break;
                case CMD_USER_MONTHLY: {
                    // pageIndex, refreshFlag, ...
                    if (objects != null && objects.length >= 3) {
                        // The request takes no arguments; objects must still hold at least three
                        // entries, and only objects[1] is used, for arg1.
                        HttpResult<BaseInfo> httpResult = HttpManager.getInstance().getUserMonthly(context);
                        msg.obj = httpResult;
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }
                }
                break;
                case CMD_AUTHENTICATION:

                    // Takes no arguments, so objects is not checked.
                    HttpResult<BaseInfo> httpResult = HttpManager.getInstance().getAuthentication(context);
                    msg.obj = httpResult;
                    break;

                case CMD_RADIODETAIL:
                    if (objects != null && objects.length >= 2) {
                        // The day index is sent as a string and then parsed for arg1; text that is
                        // not an integer throws after the request, and the catch turns the result
                        // into status 9001.
                        String dayIndex = (String) objects[1];
                        HttpResult<HashMap<String, BaseInfo>> resultHttpResult = HttpManager.getInstance().getRadioDetail(context, (String) objects[0], dayIndex);
                        msg.obj = resultHttpResult;
                        msg.arg1 = Integer.valueOf(dayIndex);
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }

                    break;
                case CMD_SP_INFO: {
                    HttpResult<HashMap<String, BaseInfo>> resultHttpResult = HttpManager.getInstance().getSPInfo(context);
                    msg.obj = resultHttpResult;
                }
                break;
                case CMD_VOICEMAGAZINE_LIST: {
                    if (objects != null && objects.length >= 2) {
                        HttpResult result = HttpManager.getInstance().getMagazineList(context, caculatePageIndex((Integer) objects[1], (Integer) objects[0]));
                        msg.obj = result;
                        msg.arg1 = (Integer) objects[1];
                    } else {
                        HttpResult result = new HttpResult();
                        result.setStatus(9002);
                        msg.obj = result;
                    }
                }
                break;
                case CMD_KEY:
                    HttpResult<String> stringHttpResult = HttpManager.getInstance().getKey(context);
                    msg.obj = stringHttpResult;
                    break;

                case CMD_ALL_PURCHASED_LIST:
                    if (objects != null && objects.length >= 1) {
                        // objects[0] is a single integer passed to the request; no refresh flag is
                        // returned in arg1.
                        HttpResult<List<BaseInfo>> stringHttpResult33 = HttpManager.getInstance().getAllUserPurchased(context, (Integer) objects[0]);
                        msg.obj = stringHttpResult33;
                    } else {
                        HttpResult res = new HttpResult();
                        res.setStatus(9002);
                        msg.obj = res;
                    }

                    break;
            }
        } catch (Exception e) {
            // Catches anything thrown above, including bad casts and number parsing, and replaces
            // any result already in msg.obj with status 9001.
            HttpResult result = new HttpResult();
            result.setStatus(9001);
            msg.obj = result;
            LogUtil.e(e);
        } catch (OutOfMemoryError e) {
            // Gives the same status 9001 as the Exception branch, and also shows a toast through
            // the stored context and asks the VM to collect garbage.
            HttpResult result = new HttpResult();
            result.setStatus(9001);
            msg.obj = result;
            ToastUtil.showMessage(context, "我要累SHI了,休息一下,一会再干吧！");
            System.gc();
            LogUtil.e("GetDateThread", "OutOfMemoryError");
        } finally {
            // behaviour uploads are still reported after cancel
            if (!isCancel || controlId == CMD_UPLOAD_BEHAVIOR) {
                // Set only here, so every sent message, including status 9001 and 9002 ones,
                // carries controlId as what.
                msg.what = controlId;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                // complete() is reached only inside this branch, so it is skipped for a cancelled
                // task other than a behaviour upload and for an early return before the try.
                ThreadPoolManager.getInstance().complete(this);
            }
        }

    }

    @Override
    public void cancel() {
        // After this, a run already past its checks still finishes its request, but finally sends
        // nothing; for a cancelled behaviour upload the handler is already null, so only
        // complete() runs.
        super.cancel();
        isCancel = true;
        handler = null;
        objects = null;
        context = null;
    }

    /**
     * Only queues the task; run() executes later on a pool thread, so the handler gets the reply
     * asynchronously.
     */
    public synchronized void start() {
        ThreadPoolManager.getInstance().addTask(this);
    }

    /**
     * 计算requestPage的值
     *
     * @param refreshFlag 刷新方式 0：首次加载 1：下拉刷新 2:上拉加载
     */
    private int caculatePageIndex(int refreshFlag, int pageIndex) {
        // Only flag 2 moves forward, returning pageIndex + 1 (page 3 becomes 4); 0, 1 and any
        // other value, such as the default 3 used above, return 1 whatever pageIndex was.
        switch (refreshFlag) {
            case 0:
            case 1:
                pageIndex = 1;
                break;
            case 2:
                pageIndex++;
                break;
            default:
                pageIndex = 1;
                break;
        }
        return pageIndex;
    }
}
