/*
 * Drives phone-number login and registration: it listens for incoming SMS through SmsUtils, sends
 * a registration SMS, and calls HttpManager for login codes, logins and nickname changes. Both SMS
 * paths, the Handler and onSmsReceived, write the shared address and content fields. Each path
 * normalizes them with formatAddressAndContent and passes them to checkContent, which either
 * reports a verification code or calls startLogin. Every outcome reaches registered observers as
 * an EvtInfo whose mEvt code names it, for example 1001 login, 1003 registration and 1002 failure.
 */
package com.brinofen.ivrclient.control;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Observable;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.CommFunc;
import org.zalvilor.utils.DeviceUtil;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PhoneDeviceUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.sms.OnSmsReceivedActionListener;
import org.zalvilor.utils.sms.OnSmsReceivedContentListener;
import org.zalvilor.utils.sms.OnSmsReceivedVolumeListener;
import org.zalvilor.utils.sms.SmsUtils;

/**
 * 控制登录的所有业务
 */
public class LoginControl extends Observable implements
		OnSmsReceivedContentListener, OnSmsReceivedVolumeListener,
		OnSmsReceivedActionListener {
	/**
	 * quickRegister texts checkNumber1. onSmsReceived acts only on messages whose normalized
	 * sender equals one of these two numbers.
	 */
	private String checkNumber1 = "10658176802";// 用于验证审核的根据验证身份的号码 （验证短信来自的号码判断）
	private String checkNumber2 = "10658176802";// 用于验证审核的根据验证身份的号码
	public static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS_SEND_ACTIOIN = "android.intent.action.SMS_SEND_ACTIOIN";// 短信发送完毕标记
	private String address;
	private String content;// 短信实体内容
	private Context context;
	private RegisterCoderTimer timer;
	private String LOGTAG = "LoginControl";

	/**
	 * 监听
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that constructs LoginControl.
		// Each message carries the sender under "address" and the text under "content". Unlike
		// onSmsReceived, this path calls checkContent without comparing the sender to the check
		// numbers.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			address = data.getString("address");
			content = data.getString("content");
			formatAddressAndContent();
			checkContent();
		}
	};

	/**
	 * Registers with the SmsUtils singleton as the observer target and as listener for content,
	 * volume and send results. Field initializers have already set handler by the time it is
	 * passed here.
	 */
	public LoginControl(Context context) {
		this.context = context;
		// 注册监听短信
		SmsUtils.getInstance().registerSMSObserver(handler, context,
				checkNumber1, checkNumber2);
		SmsUtils.getInstance().registerSMSReceived(context);
		SmsUtils.getInstance().setOnSmsReceivedContentListener(this);// 内容
		SmsUtils.getInstance().setOnSmsReceivedVolumeListener(this);
		SmsUtils.getInstance().setOnSmsReceivedActionListener(this);// 成功失败

	}

	/**
	 * Observable.notifyObservers does nothing unless setChanged was called first. Observers run on
	 * whatever thread calls postNotify, which for HTTP results is inside the runnable given to
	 * HBaseApp.post2WorkRunnable.
	 */
	public void postNotify(EvtInfo evt) {
		if (countObservers() > 0) {
			setChanged();
			notifyObservers(evt);
		}
	}

	/**
	 * 一键登录
	 */
	public void login(String phone, String checkcode) {
		startLogin(phone, checkcode);
	}

	/**
	 * 快速注册
	 */
	public void quickRegister() {
		String imei = PhoneDeviceUtil.getIMEI(this.context);
		String version = DeviceUtil.getAppVersionName(MyApplication
				.getInstance());
		String channelCode = ConstantTools.getChannelCode(context);

		// The SMS body is IMEI, version name and channel code joined by commas, so IMEI 123,
		// version 1.0 and channel A give "123,1.0,A".
		StringBuilder sb = new StringBuilder();
		sb.append(imei);
		sb.append(",");
		sb.append(version);
		sb.append(",");
		sb.append(channelCode);
		String textContent = sb.toString();

		Intent sentIntent = new Intent(SMS_SEND_ACTIOIN);
		// Request code 0 and flags 0 give every call the same PendingIntent identity for
		// SMS_SEND_ACTIOIN.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				sentIntent, 0);
		SmsUtils.getInstance().sendSMS(checkNumber1, textContent, sentPI);
	}

	/**
	 * 修改用户信息：这里是添加昵称
	 * 
	 * @param name
	 */
	public void modifyUserInfo(final String name) {
		HBaseApp.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {
				HttpResult result = HttpManager.getInstance().getUserModify(
						context, name);
				// On status 0 the returned BaseInfo is merged into the cached user, or becomes it
				// if none is cached. The merged record is written to the config and to TB_USER
				// before observers get 1006. Any other status sends 1007 with the status in mArg.
				if (result.getStatus() == 0) {
					// 昵称修改成功
					// 保存到config缓存中
					BaseInfo userInfo = MyApplication.getInstance()
							.getSysCfg().getUserInfo();
					BaseInfo t = (BaseInfo) result.getResultObject();

					if (userInfo == null) {
						userInfo = t;
					} else {
						userInfo.addInfo(t);
					}
					MyApplication.getInstance().getSysCfg()
							.setUserInfo(userInfo);
					// 存到sqlite
					SQLiteManager.getInstance().saveDate(
							"TB_USER", userInfo);

					// 发消息通知界面，修改成功
					EvtInfo evt = new EvtInfo();
					evt.mEvt = 1006;
					postNotify(evt);

				} else {
					// 昵称修改失败，发消息通知界面
					EvtInfo evt = new EvtInfo();
					evt.mEvt = 1007;
					evt.mArg = result.getStatus();
					postNotify(evt);
				}
			}
		});
	}

	/**
	 * 获取验证码：本方法已经把耗时间的操作全部放在了线程中，每一个http请求，都要放入线程
	 * 
	 * 
	 * @param phoneNum
	 * @param btn
	 */
	public void getRegisterCode(final String phoneNum, TextView btn) {

		// 设置定时器-让其不可以重复点击
		timer = RegisterCoderTimer.getInstance(btn, context);
		// The countdown starts before the request is made, so the button stays locked even when
		// the request then fails.
		timer.start();
		// 发起请求
		HBaseApp.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {

				HttpResult result = HttpManager.getInstance().getLoginCode(
						context, phoneNum);

				// Only failure is reported here, as 1009. On success the code arrives later by SMS
				// and checkContent reports it as 1008. Status 999 or 200005 carries the server's
				// message; any other status carries a local string.
				if (result.getStatus() != 0) {
					EvtInfo evt = new EvtInfo();
					evt.mEvt = 1009;
					LogUtil.e(LOGTAG, "result.getStatus()===" + result.getStatus());

					/**
					 * 999 系统错误 服务不可用 200005 服务不可用
					 */

					if (result.getStatus() == 999 || result.getStatus() == 200005) {
						evt.mObject = result.getErrorMsg();// 服务器返回的错误信息
					} else {
						evt.mObject = context
								.getString(R.string.get_cerificationcode_faile);// 自定义的错误信息
					}

					postNotify(evt);
				}

			}

		});

	}

	/**
	 * Volume callbacks are ignored.
	 */
	@Override
	public void onSmsReceivedVolume(int smsReceivedVolume) {

	}

	/**
	 * 收到短信时回调
	 */
	@Override
	public void onSmsReceived(String address, String content) {
		// Overwrites the same fields the Handler path uses. The sender comparison runs after
		// formatAddressAndContent, so a sender with a +86 prefix still matches a check number.
		this.address = address;
		this.content = content;
		formatAddressAndContent();

		//如果是审核验证或是快速注册的信息，通知界面显示
		if (checkNumber1.equals(this.address) || checkNumber2.equals(this.address)) {
			checkContent();
		}
	}

	
	/**
	 * 处理短信内容：验证码通知界面，其他内容发起登录
	 */
	public void checkContent() {
		// A text containing 验证码 yields the four characters after the first full-width colon, so
		// "验证码：1562" gives index 3 and "1562". Any other text is treated as a login notice:
		// leading digits replace address, then startLogin runs with an empty code.
		if (content != null) {
			// 先查找当前的短信是不是认证码
			if (content.contains("验证码")) {
				// 获取认证码：验证码：1562
				int index = content.indexOf("：");
				String ckc = content.substring(index + 1, index + 5);

				EvtInfo evt = new EvtInfo();
				evt.mEvt = 1008;
				evt.mExtra = ckc;
				// 验证码成功通知界面获取验证码成功
				postNotify(evt);
			} else {
				// 保留开头的数字，去掉后面的汉字
				int length = CommFunc.getInstance().isNumericLength(content);
				if (length != -1) {
					String mess = content.substring(0, length);
					address = mess;
				}

				if (content.contains(context
						.getString(R.string.check_message_is_first))) {
					// 注册
					startLogin(address, "");
				} else {
					startLogin(address, "");
				}
			}

		}

	}

	/**
	 * 截去address中的+86或者86
	 */
	public void formatAddressAndContent() {
		// Strips a leading "86" or "+86", so "+86123" becomes "123". Null or empty values are left
		// untouched, and content is only trimmed.
		if (address != null && !address.equals("")) {
			// 判断开头有没有+86
			if (address.startsWith("86")) {
				address = address.substring(2);
			} else if (address.startsWith("+86")) {
				address = address.substring(3);
			}
		}

		if (content != null && !content.equals("")) {
			content = content.trim();
		}
	}

	/**
	 * True from the call to startLogin until its worker runnable reaches its end; isHasStartLogin
	 * exposes it.
	 */
	private boolean hasStartLogin = false;

	public boolean isHasStartLogin() {
		return hasStartLogin;
	}

	/**
	 * 向服务器发起登录请求
	 * 
	 * @param phone
	 *            短信发送方手机号 / phoneNum 用户手机号
	 * @param code
	 *            验证码
	 */
	public void startLogin(final String phone, final String code) {
		hasStartLogin = true;
		HBaseApp.post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				HttpResult result = HttpManager.getInstance().getLogin(context,
						phone, code);

				// With status 0 and a result object, "1" means registered and also clears
				// pre_is_first_regist, while "2" means logged in. Both mark isLoginSuccess, run
				// OnLoginSuccess and send 1003 or 1001 with the BaseInfo. Other values send
				// nothing. A non-zero status clears isLoginSuccess and sends 1002 with the server
				// message and the status.
				if (result.getStatus() == 0) {
					// 联网成功
					Object obj = result.getResultObject();
					if (obj != null) {

						BaseInfo info = (BaseInfo) result.getResultObject2();
						info.saveInfo("monthly", result.getMonthly());

						// 包月状态持久化到内存
						// The user row keeps the old value until OnLoginSuccess has compared it.
						if (result.getMonthly() != null) {
							// A value of 1 turns monthly on and any other number turns it off. The
							// value is stored in info first so OnLoginSuccess can compare it.
							int isMonthly = Integer.valueOf(result
									.getMonthly());
							if (isMonthly == 1) {
								MyApplication.getInstance().getSysCfg()
										.setMonthly(true, false);
							} else {
								MyApplication.getInstance().getSysCfg()
										.setMonthly(false, false);
							}
						}

						if (((String) obj).equals("1")) {
							// 登录或者注册成功
							MyApplication.getInstance().getSysCfg().isLoginSuccess = true;
							PreferencesUtils.putBoolean(context,
									"pre_is_first_regist", false);

							OnLoginSuccess(info);

							// 注册成功
							EvtInfo evt = new EvtInfo();
							evt.mEvt = 1003;
							evt.mObject = info;
							postNotify(evt);
						} else if (((String) obj).equals("2")) {
							MyApplication.getInstance().getSysCfg().isLoginSuccess = true;
							// 登录成功
							OnLoginSuccess(info);
							// 通知界面登录成功
							EvtInfo evt = new EvtInfo();
							evt.mEvt = 1001;
							evt.mObject = info;
							postNotify(evt);
						}

					}
				} else {
					MyApplication.getInstance().getSysCfg().isLoginSuccess = false;

					// 登录失败
					EvtInfo evt = new EvtInfo();
					evt.mEvt = 1002;
					evt.mObject = result.getErrorMsg();// 服务器返回的错误信息
					evt.mArg = result.getStatus();
					postNotify(evt);
				}
				hasStartLogin = false;

			}
		});
	}

	/**
	 * 登录成功
	 */
	private void OnLoginSuccess(BaseInfo baseinfo) {
		// Caches the user, then compares the stored TB_USER monthly value for this phone with the
		// new one. Old "1" with new "0" sets setPointMonthly true, any other pair sets it false,
		// and no stored row leaves it untouched. The row is overwritten only afterwards, so this
		// lookup must stay before saveDate.
		if (baseinfo != null) {
			// 缓存info
			MyApplication.getInstance().getSysCfg().setUserInfo(baseinfo);

			String phone = (String) baseinfo.getInfo("phone");

			// 比较数据库中旧的包月状态与新的包月状态
			BaseInfo info = SQLiteManager.getInstance().getBaseInfo(
					"TB_USER", new String[] { "monthly" },
					"phone=" + phone);
			if (info != null && baseinfo != null) {
				String oldMonthly = (String) info.getInfo("monthly");
				String newMonthly = (String)baseinfo.getInfo("monthly");
				
				if (oldMonthly != null && newMonthly != null &&
						oldMonthly.equals("1") && newMonthly.equals("0")) {
					MyApplication
					.getInstance()
					.getSysCfg()
					.setPointMonthly(context, true);
				} else {
					MyApplication
					.getInstance()
					.getSysCfg()
					.setPointMonthly(context, false);
				}
			}
			
			// Writes the current time and the new monthly value to newMonthly.txt under
			// Constant.PAHT_ROOT.
			MyApplication
			.getInstance()
			.writeFileSdcard(
					Constant.PAHT_ROOT + "/newMonthly.txt",
					TimeUtils.getCurrentTime() + " :newMonthly："
							+ (String) baseinfo.getInfo("monthly"));
			
			// 存到数据库
			SQLiteManager.getInstance().saveDate(
					"TB_USER", baseinfo);

			// 保存当前的接收短信的手机号
			if (phone != null && phone.equals("") == false) {
				// The phone is also stored in preferences keyed by the SIM's IMSI when one is
				// readable.
				MyApplication.getInstance().getSysCfg().setPhone(phone);

				if (PhoneDeviceUtil.getIMSI(context) != null) {
					PreferencesUtils.putString(context,
							PhoneDeviceUtil.getIMSI(context), phone);
				}

			}

		}

	}

	/**
	 * 短信发送结果
	 */
	@Override
	public void OnSmsReceivedAction(int SmsReceivedAction) {
		// 通知界面，发送短信成功失败
		EvtInfo evt = new EvtInfo();
		// Passes the SmsUtils send result code through unchanged in mArg.
		evt.mEvt = 1010;
		evt.mArg = SmsReceivedAction;
		postNotify(evt);
	}

	/**
	 * 取消登录
	 */
	public void onCancelLogin() {
		EvtInfo evt = new EvtInfo();
		// Only informs observers with 1011; no running request is stopped here.
		evt.mEvt = 1011;
		postNotify(evt);
	}
}
