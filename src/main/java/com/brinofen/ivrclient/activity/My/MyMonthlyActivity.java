/*
 * Shows the user's monthly subscription status fetched over the network. getDataFromNet shows a
 * loading view and starts a GetDateThread that posts its HttpResult to the handler. getMessage
 * hides the loading view and passes results for the command code to getMonthlyStatus. That method
 * shows days left with buying disabled, shows buying enabled, or shows an error view. The activity
 * also observes the system config, and two event codes trigger a fresh fetch. Buying is handed to
 * the fee manager, and the retry handler hides the error views and fetches again.
 */
package com.brinofen.ivrclient.activity.My;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.LoadingViewHelper;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;

public class MyMonthlyActivity extends BaseActivity {
	private RelativeLayout rlyt_my_monthly;
	private TextView tv_monthly_buy_status;
	private TextView tv_my_monthly_deadline;
	private RelativeLayout rlyt_days;
	private TextView tv_days;
	private Button btn_buy;
	private RelativeLayout error_show_rl;
	/**
	 * At most one fetch thread is held: it is cancelled before a new one replaces it and cleared
	 * after a result.
	 */
	private GetDateThread thread;
	private LoadingViewHelper loadingViewHelper;
	/**
	 * Command code given to the thread and matched against msg.what in getMessage.
	 */
	private int cmd = 0x30;
	private int type = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_monthly);
		// Registers this activity so update() receives config events.
		MyApplication.getInstance().getSysCfg().addObserver(this);
		initView();
		getDataFromNet();
	}
	
	private void initView(){
		rlyt_my_monthly=(RelativeLayout)findViewById(R.id.rlyt_my_monthly);
		tv_monthly_buy_status=(TextView)findViewById(R.id.tv_monthly_buy_status);
		tv_my_monthly_deadline=(TextView)findViewById(R.id.tv_my_monthly_deadline);
		rlyt_days=(RelativeLayout)findViewById(R.id.rlyt_days);
		tv_days=(TextView)findViewById(R.id.tv_days);
		btn_buy=(Button)findViewById(R.id.btn_buy);
		error_show_rl=(RelativeLayout)findViewById(R.id.error_show_rl);
		// Content stays hidden until a status-0 response arrives.
		rlyt_my_monthly.setVisibility(View.GONE);
	}
	
	/**
	 * Subscribed state: the days text is the server value plus the day string, for example "12"
	 * plus that string, and the buy button is disabled.
	 */
	private void monthlyNoDeadline(String days){
		rlyt_days.setVisibility(View.VISIBLE);
		tv_my_monthly_deadline.setVisibility(View.VISIBLE);
		tv_monthly_buy_status.setText(getResources().getString(R.string.my_monthly_buy_tip));
		tv_days.setText(days+getResources().getString(R.string.day));
		btn_buy.setBackgroundResource(R.drawable.btn_my_monthly_no_buy);
		btn_buy.setTextColor(getResources().getColor(R.color.my_monthly_btn_tv_color));
		btn_buy.setEnabled(false);
	}
	
	/**
	 * Unsubscribed state: the days and deadline views are hidden and the buy button is enabled.
	 */
	private void monthlyDeadline(){
		rlyt_days.setVisibility(View.GONE);
		tv_my_monthly_deadline.setVisibility(View.GONE);
		tv_monthly_buy_status.setText(getResources().getString(R.string.my_monthly_no_buy_tip));
		btn_buy.setBackgroundResource(R.drawable.btn_monthly_buy);
		btn_buy.setTextColor(getResources().getColor(R.color.white));
		btn_buy.setEnabled(true);
	}
	
	public void getDataFromNet()
    {
        showTabLoading();
        // Cancels any earlier fetch before starting a new one.
        if (thread != null)
        {
            thread.cancel();
        }
        thread = new GetDateThread(handler, cmd, -1, 0, type, -1);
        thread.start();
    }
	
	/**
	 * Gives the fee manager this activity as context and turns its dialog on before starting the
	 * monthly payment.
	 */
	public void buyMonthly(View v){
		MyApplication.getInstance().getFeeManager().setContext(this);
		MyApplication.getInstance().getFeeManager().setShowDialog(true);
		MyApplication.getInstance().getFeeManager().payMyMonthly();
	}
	
	@Override
    public void getMessage(Message message)
    {
        // Loading is hidden for every message, even ones with other codes.
        dissmissTabLoading();
        if (message.what == cmd)
        {
           getMonthlyStatus(message);
        }
	}
	
	private void getMonthlyStatus(Message message){
		// A null result changes nothing and leaves the thread held.
		if (null != message.obj)
		{
			LogUtil.e(LOGTAG, "包月返回");
		    HttpResult result = (HttpResult) message.obj;
		    int retStatus = result.getStatus();			    
		    if (retStatus == 0){
		    	JSONObject json = (JSONObject) result.getResultObject();
		    	// Content is shown before parsing; the error helpers below then swap in the error
		    	// view.
		    	rlyt_my_monthly.setVisibility(View.VISIBLE);
		    	try
		    	{
		    		// 判断monthly 是否是1
		    		if (!json.has("monthly") || json.getString("monthly").equals(""))
		    		{
		    		    ToastUtil.showMessage(this, R.string.err_getdata);
		    		    showDataErrorViewHelper(rlyt_my_monthly,
									error_show_rl, true);
		    		}
		    		else
		    		{
		    		    // A non-numeric "monthly" throws JSONException and reaches the catch. A
		    		    // value of 1 reads "monthlyday"; any other number shows the unsubscribed
		    		    // state.
		    		    int monthly = json.getInt("monthly");
		    		    if(monthly == 1){
		    			    String monthlyDay = json.getString("monthlyday");
		    			    monthlyNoDeadline(monthlyDay);
		    		    }else{
		    			    monthlyDeadline();
		    		    }
		    		}
		    	} catch (JSONException e){
                    LogUtil.e(e);
                    ToastUtil.showMessage(this, R.string.json_error);
                    showDataErrorViewHelper(rlyt_my_monthly,
							error_show_rl, true);
                }
		    }else{
		    	// Status 999 gets only a toast; 9000 shows the no-network view; any other status
		    	// shows the data error view.
		    	if (retStatus == 999)
		    	{
		    	    ToastUtil.showMessage(this, R.string.http_system_maintain);
		    	} else if (retStatus == 9000){
		            ToastUtil.showMessage(getParent(), R.string.net_connect_error);
		            showNoNetViewHelper(rlyt_my_monthly, error_show_rl,
							true);
		        }else{
		            ToastUtil.showMessage(this, R.string.err_getdata);
		            showDataErrorViewHelper(rlyt_my_monthly, error_show_rl,
							true);
		        }
		    }
		    // The thread is released after any non-null result, successful or not.
		    if (thread != null)
		    {
		        thread.cancel();
		        thread = null;
		    }
		}
	}
	
	
	 @Override
    public void update(Observable observable, Object data)
    {
        LogUtil.d(LOGTAG, "update");
        if (data != null)
        {
            EvtInfo evt = (EvtInfo) data;
            // These two event codes start a refetch; all other events go to the base class.
            if (evt.mEvt == 10001
                    || evt.mEvt == 10002)
            {
                Runnable run = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getDataFromNet();
                    }
                };
                // getDataFromNet touches views, so it is posted to the UI thread.
                HBaseApp.post2UIRunnable(run);
            }
            else
            {
                super.update(observable, data);
            }
        }
    }
	 
	 public void showTabLoading()
	 {
	     // The helper is created on first use and reused afterward.
	     if (loadingViewHelper == null)
	     {
	         loadingViewHelper = new LoadingViewHelper(this,
	                 R.layout.view_loading);
	     }
	     loadingViewHelper.show();
	 }
	     
	 public void dissmissTabLoading()
	 {
	     if (loadingViewHelper != null)
	     {
	         loadingViewHelper.hide();
	     }
	 }
	     
	 /**
	  * Retry: hides whichever error view is showing, then fetches again.
	  */
	 public void onclick_link_again(View v)
	 {
	     if (noNetViewHelper != null)
	     {
	         noNetViewHelper.hide();
	     }
	     if (dataErrorViewHelper != null)
	     {
	         dataErrorViewHelper.hide();
	     }
	     getDataFromNet();
	 }
}
