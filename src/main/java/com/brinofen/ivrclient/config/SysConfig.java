/*
 * Holds session and account state as one Observable: phone, password, login flag, monthly flags,
 * the user and last-record BaseInfo, and public UI flags. Most values live only in memory. The
 * point-monthly flag is kept in shared preferences, and setMonthly can also write to the TB_USER
 * table.
 */
package com.brinofen.ivrclient.config;

import android.content.Context;

import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;

import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.PreferencesUtils;

/**
 * 系统配置相关
 */
public class SysConfig  extends Observable{
	
	/** 登录成功再给它 ***/
	public boolean isLoginSuccess = false;
	private String Phone = "";
	private String passWord = "";
	private boolean isMonthly = false;
	private String monthlyPrice = "10";
	private boolean isPointMonthly = false;
	private boolean isBlackList = false;
	private BaseInfo userInfo;
	private BaseInfo recentRecordInfo;
	public boolean isShowMenu;
	
	public boolean isToPoastAddDownFinish = true;
	/** 悬浮按钮的坐标 */
	public int animationLeft = 0;
	public int animationTop = 0;
	
	public boolean isPlayTestPlaying = false;
	
	public boolean isReShowFee = true;
	
	public String getMonthlyPrice() {
		return monthlyPrice;

	}

	public void setMonthlyPrice(String monthlyPrice) {
		this.monthlyPrice = monthlyPrice;
	}
	
	public boolean isInPlayActivity = false;
	
	
	/**
	 * Each call rereads the preference and uses the cached field as the default when it is absent,
	 * then caches the result.
	 */
	public boolean isPointMonthly(Context cx){
		isPointMonthly = PreferencesUtils.getBoolean(cx, "pre_need_show_monthly", isPointMonthly);
		return isPointMonthly;
	}
	
	
	public void setPointMonthly(Context cx, boolean isPointMonthly) {
		this.isPointMonthly = isPointMonthly;
		PreferencesUtils.putBoolean(cx, "pre_need_show_monthly", isPointMonthly);
	}
	
	
	public BaseInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(BaseInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	/**
	 * With isLogin true the stored phone is returned whatever the login state; otherwise it is
	 * returned only after isLoginSuccess is set, and null before that.
	 */
	public String getPhone(boolean isLogin) {
		if (isLogin) {
			return Phone;
		}else {
			if(isLoginSuccess){
				return Phone;
			}else {
				return null;
			}
		}
	}
	
	public String getPhone() {
		return getPhone(false);
	}
	public void setPhone(String phone) {
		this.Phone = phone;
	}

	public void setLastRecord(BaseInfo baseInfo) {
		this.recentRecordInfo = baseInfo;
		
	}
	public BaseInfo getLastRecord() {
		return recentRecordInfo;
		
	}
	
	public boolean isBlackList() {
		return isBlackList;
	}

	public void setBlackList(boolean isBlackList) {
		this.isBlackList = isBlackList;
	}
	

	
	public boolean isMonthly() {
		return isMonthly;
	}

	public void setMonthly(boolean isMonthly,boolean save2DB) {
		// Nothing happens when the value is unchanged, so observers hear only real changes.
		if(this.isMonthly!=isMonthly){
			this.isMonthly = isMonthly;	
			if(save2DB&&userInfo!=null){
				// The flag is stored as "1" or "0" in the user record, and that row is matched by
				// the current phone.
				userInfo.saveInfo("monthly", isMonthly?"1":"0");
				// 转义单引号，防止拼接出错误的SQL条件
				String safePhone = Phone == null ? null : Phone.replace("'", "''");
				SQLiteManager.getInstance().updateBaseInfo("TB_USER", userInfo, "phone='"+safePhone+"'");
			}
			setChanged();
			EvtInfo et = new EvtInfo();
			et.mEvt=10002;
			et.mObject=isMonthly;
			// Observers get an EvtInfo with event 10002 and the new boolean as its object;
			// setChanged must come first or notifyObservers does nothing.
			notifyObservers(et);	
		}
	}
	/**
	 * Defaults to saving, which writes to the database only when userInfo is set.
	 */
	public void setMonthly(boolean isMonthly) {
		this.setMonthly(isMonthly,true);
	}


	public static boolean bNewVersion = true; // 是否是新版本
	
	public static boolean bCollection = false;;// 是否是收藏界面进入的播放
}
