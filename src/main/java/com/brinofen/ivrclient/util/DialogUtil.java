/*
 * Keeps one process-wide DialogUtil that owns a set of dialog fields and shows, replaces or closes
 * those dialogs on request. Every method except showDownloadTips and isRegistTipsDialogShow hands
 * its work to HBaseApp.post2UIRunnable, so it runs later rather than during the call. Inside each
 * show body, a dialog still showing in the target field is dismissed and a fresh one is built from
 * the Context passed now, so each field holds only the latest dialog. Many prompts share the
 * single dialog_model field, so opening one replaces whichever of them was up, while the
 * delete-confirm, loading, share, login, fee, pay-fail and punishment dialogs each keep their own
 * field. Button callbacks close the dialog and may also write preferences, send Handler messages,
 * start an activity, finish an Activity, end the app or remove a download.
 */
package com.brinofen.ivrclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.My.QuickRegistActivity;
import com.brinofen.ivrclient.control.BehaviorManager;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.dialog.Dialog_fee;
import com.brinofen.ivrclient.dialog.Dialog_loading;
import com.brinofen.ivrclient.dialog.Dialog_login;
import com.brinofen.ivrclient.dialog.Dialog_model;
import com.brinofen.ivrclient.dialog.Dialog_model.OnDialogClickListener;
import com.brinofen.ivrclient.dialog.Dialog_pay_fail;
import com.brinofen.ivrclient.dialog.Dialog_punishment;
import com.brinofen.ivrclient.dialog.Dialog_share;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.ToastUtil;

/**
 * 对话框显示的工具类
 */
public class DialogUtil {

	/**
	 * Shared by most prompt methods and read by isRegistTipsDialogShow and dismissModel; each
	 * prompt method overwrites it, so only the last prompt opened through it can be found or
	 * closed from here.
	 */
	private Dialog_model dialog_model;

	/**
	 * Created on the first getInstance call and returned on each later call.
	 */
	private static DialogUtil instance;

	/**
	 * Written only by showLoading and set back to null only by dismissLoading.
	 */
	private Dialog_loading dialog_loading;

	/**
	 * Read and written only by showDownloadingDelete_model.
	 */
	private Dialog_model mDialog_loading_detele;

	/**
	 * Only showWeiXinShare replaces this dialog; no method here dismisses it except through that
	 * replacement.
	 */
	private Dialog_share mDialog_share;

	/**
	 * Besides showFee and dismissFee, the five-argument showLogin reads it to skip a type 9
	 * request whose info is already shown here.
	 */
	private Dialog_fee mDialog_fee;

	/**
	 * Replaced by both showLogin overloads and cleared by dismissLogin only while it is showing.
	 */
	private Dialog_login mDialog_login;

	/**
	 * Replaced by showPayFail and cleared by dismissPayFail only while it is showing.
	 */
	private Dialog_pay_fail mDialog_pay_fail;
	
	/**
	 * Also read by the five-argument showLogin, which skips a type 9 request when this dialog is
	 * showing the same info.
	 */
	private Dialog_punishment mDialog_punishment;

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private DialogUtil() {

	}

	/**
	 * Builds the instance on the first call and returns that same object on every call after.
	 */
	public static DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}

		return instance;
	}

	/**
	 * Shows a two-button prompt titled with exittip_title; the right callback only closes it,
	 * while the left callback also hides popup and turns off two stored flags.
	 */
	public void showNoPromptTips(final Context context, final View popup) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				// Rebuilt on every call so the dialog uses the Context passed now; an old one
				// still showing is dismissed first, because once the field is overwritten no
				// method here can reach it to close it.
				if (dialog_model == null) {
					dialog_model = new Dialog_model(context);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context);
				}

				dialog_model.setMessageText(context.getString(R.string.ignore),
						context.getString(R.string.treasure),
						context.getString(R.string.prompt_message),
						context.getString(R.string.exittip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								// Each callback re-reads dialog_model and checks that it is
								// non-null and showing, because dismissModel or another prompt may
								// have cleared or replaced the field before the button is pressed.
								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}

							@Override
							public void onClickLeftButton() {

								// popup may be null; then only the two preference flags are
								// written.
								if (popup != null) {
									popup.setVisibility(View.GONE);
								}

								// Both keys are written as false before the dialog is closed, so
								// the stored choice holds even if the dismiss below is skipped.
								PreferencesUtils.putBoolean(context, "promt",
										false);

								PreferencesUtils.putBoolean(context,
										"showPopup", false);

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Uses the boolean constructor of Dialog_model and the three-argument setMessageText, which
	 * passes no title; the submit callback reads the phone number from the dialog and forwards it
	 * to feedBackHandler.
	 */
	public void showFeedBackTips(final Context context,
			final Handler feedBackHandler) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context, true);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context, true);
				}

				dialog_model.setMessageText(context.getString(R.string.tiaoguo),
						context.getString(R.string.submit),
						context.getString(R.string.feedback_message));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								// Read from the current dialog_model before it is closed; the
								// value is forwarded unchecked, so an empty or null number reaches
								// the handler as is.
								String phone = dialog_model.getPhoneNumber();

								// 提交手机号
								Message message = new Message();
								// what 222 with the phone number in obj marks the submit path;
								// feedBackHandler must be non-null or the click throws.
								message.what = 222;
								message.obj = phone;

								feedBackHandler.sendMessage(message);

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}

							@Override
							public void onClickLeftButton() {

								// 跳过
								Message message = new Message();
								// what 111 with no obj marks the skip path, so the handler tells
								// the two paths apart by what alone.
								message.what = 111;

								feedBackHandler.sendMessage(message);

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Passes null as the second label, and only the left callback closes the dialog.
	 */
	public void showRadioDownTips(final Context context) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.ok),
						null,
						context.getString(R.string.dialog_radio_offline_message),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							// Left empty on purpose of this prompt's layout: closing is done only
							// in the left callback.
							@Override
							public void onClickRightButton() {

							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Confirm-exit prompt: the right callback closes the dialog and then ends the app through
	 * MyApplication exit, while the left callback only closes it.
	 */
	public void showEixtTips(final Context context) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.cancel),
						context.getString(R.string.ok),
						context.getString(R.string.dialog_exit_tip_message),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								// Closed first so that no prompt is still open when exit runs.
								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
								
								MyApplication.getInstance().exit();

							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Same layout and title as showEixtTips, but with caller-supplied text and both callbacks only
	 * closing the dialog.
	 */
	public void showDialTips(final Context context, final String message) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.cancel),
						context.getString(R.string.ok), message,
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Reports whether any prompt held in dialog_model is showing, not only the not-registered one,
	 * since all those prompts share the field. It reads the field at once on the caller's thread,
	 * so a show call that was posted but has not yet run still reads as false.
	 */
	public boolean isRegistTipsDialogShow() {
		if (dialog_model != null && dialog_model.isShowing()) {
			return true;
		}

		return false;
	}

	/**
	 * The right callback closes the dialog and then starts QuickRegistActivity with the passed
	 * context; the left callback only closes it.
	 */
	public void showNotRegistTips(final Context context) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context, R.style.ModelDialog);
				}

				dialog_model.setMessageText(context
						.getString(R.string.dialog_not_regist_left),
						context.getString(R.string.dialog_not_regist_right),
						context.getString(R.string.dialog_not_regist_message),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

								Intent intent = new Intent(context,
										QuickRegistActivity.class);

								context.startActivity(intent);

							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Runs on the caller's thread. Checks go in order: SD card present, network available,
	 * baseInfo non-null, voiceurl non-empty; the first failure shows its toast and returns. A
	 * download is queued unless the url already has a row in TB_DOWNLOAD_LIST and its local file
	 * exists, in which case the stored state only picks a toast.
	 */
	public void showDownloadTips(Context context, BaseInfo baseInfo, View view) {

		if (!FileUtils.isHaveSDCard()) {
			ToastUtil.showMessage(context, R.string.no_sdcard);
			return;
		} else if (!NetWorkTool.isNetworkAvailable(context)) {

			ToastUtil.showMessage(context, R.string.tip_net_err);
			return;

		}
		if (baseInfo == null) {

			ToastUtil.showMessage(context, R.string.toast_download_nourl);
			return;

		}

		// If getMusicPath throws, the error is logged, localfile keeps its initial value and the
		// method goes on to the url checks.
		String localfile = "";
		try {
			localfile = ConstantTools.getMusicPath((String) baseInfo
					.getInfo("id"));
		} catch (Exception e) {
			LogUtil.e(e);
		}

		// Cast directly, so a non-String value stored under voiceurl throws ClassCastException
		// here.
		String url = (String) baseInfo.getInfo("voiceurl");

		if (url == null || url.equals("")) {

			ToastUtil.showMessage(context, R.string.toast_download_nourl);
			return;

		}

		// Either condition queues the item: for example, a row exists but the file was deleted, so
		// the url is added again; only when both the row and the file exist does the else branch
		// read the stored state.
		if (!SQLiteManager.getInstance().isHasInfors(
				"TB_DOWNLOAD_LIST", url)
				|| !FileUtils.isFileExist(localfile)) {

			ToastUtil
					.showMessage(
							context,
							(String) baseInfo.getInfo("name")
									+ " "
									+ context
											.getString(R.string.toast_download_wait));

			MyApplication.getInstance().getDownLoaderList()
					.addDownUrl(context, baseInfo);

			// BehaviorManager is looked up among HBaseApp's global objects by its class name, and
			// the record is saved with the item id and the codes 4 and 6.
			BehaviorManager behavmgr = (BehaviorManager) HBaseApp
					.getGlobalObjs(BehaviorManager.class.getName());

			behavmgr.saveBehavior((String) baseInfo.getInfo("id"), "4", "6");

		} else {

			// The url passes through DatabaseUtils.sqlEscapeString, so any quotes in it are
			// escaped inside the where clause.
			BaseInfo baseDown = SQLiteManager.getInstance().getBaseInfo(
					"TB_DOWNLOAD_LIST",
					DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
					"voiceurl=" + DatabaseUtils.sqlEscapeString(url));

			String flag = (String) baseDown.getInfo("DL_STATE");

			// A DL_STATE of 2 shows the downloaded toast; any other value shows the downloading
			// toast.
			if (flag.equals("2")) {
				ToastUtil.showMessage(context, R.string.toast_downloaded);
			} else {
				ToastUtil.showMessage(context, R.string.toast_downloading);
			}

		}

	}

	/**
	 * Uses the three-argument constructor with true. The right callback moves the task to the
	 * back, so context must be an Activity or the cast throws; the left callback ends the app
	 * through MyApplication exit and then closes the dialog.
	 */
	public void showListenEixtTips(final Context context) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog, true);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog, true);
				}

				dialog_model.setMessageText(context
						.getString(R.string.dialog_exit_tip_left),
						context.getString(R.string.dialog_exit_tip_right),
						context.getString(R.string.dialog_exit_tip_listen_message),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								((Activity) context).moveTaskToBack(true);

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}

							@Override
							public void onClickLeftButton() {

								MyApplication.getInstance().exit();

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Fixed notice from dialog_only_mobile with null as the second label; both callbacks only
	 * close the dialog.
	 */
	public void showOnlyTips(final Context context) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.ok),
						null,
						context.getString(R.string.dialog_only_mobile),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Same as the one-argument showOnlyTips, but shows the caller's message instead of the fixed
	 * text.
	 */
	public void showOnlyTips(final Context context, final String message) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.ok),
						null, message,
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Shows message under the dialog_voice_intro_title title with a close label; both callbacks
	 * only close the dialog.
	 */
	public void showAlbumDetail(final Context context, final String message) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.close),
						null, message,
						context.getString(R.string.dialog_voice_intro_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Each call builds a new Dialog_loading in the shared field, so nested callers share one
	 * spinner and the first dismissLoading closes it for all of them.
	 */
	public void showLoading(final Context context) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_loading == null) {

					dialog_loading = new Dialog_loading(context,
							R.style.ModelDialog);
				} else {

					// Called without an isShowing check, so a loading dialog that was built but
					// already hidden is dismissed again before it is replaced.
					dialog_loading.dismiss();
					dialog_loading = null;
					dialog_loading = new Dialog_loading(context,
							R.style.ModelDialog);
				}

				dialog_loading.show();

			}
		});

	}

	/**
	 * Clears the field whether or not the dialog was showing, so the next showLoading starts from
	 * a null field.
	 */
	public void dismissLoading() {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_loading != null) {
					if (dialog_loading.isShowing()) {
						dialog_loading.dismiss();
					}

					dialog_loading = null;
				}

			}
		});
	}

	/**
	 * v must carry two String tags: tag_key_int gives the id used for the local file path and
	 * tag_key_obj gives the download url. Both are read when the dialog is built, not at click
	 * time, so later tag changes on v have no effect on this dialog.
	 */
	public void showDownloadingDelete(final Context context, final View v,
			final Handler handler) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				final String tag = (String) v
						.getTag(R.string.tag_key_int);
				final String url = (String) v
						.getTag(R.string.tag_key_obj);
				dialog_model.setMessageText(context.getString(R.string.cancel),
						context.getString(R.string.ok),
						context.getString(R.string.dialog_downloading_delete),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {
								// Order of the delete: pause the url in the download list, remove
								// it, delete its TB_DOWNLOAD_LIST row, remove it again, then
								// delete the local file; the file goes last, after neither the
								// list nor the table holds the url.
								MyApplication.getInstance().getDownLoaderList()
										.pauseDownList(url);
								MyApplication.getInstance().getDownLoaderList()
										.remove(url);
								SQLiteManager.getInstance().deteleBaseInfo(
										"TB_DOWNLOAD_LIST",
										"voiceurl=" + DatabaseUtils.sqlEscapeString(url));
								MyApplication.getInstance().getDownLoaderList()
										.remove(url);
								// A failure while building the path or deleting the file is
								// logged, and the handler message below is still sent.
								try {
									String localfile = ConstantTools
											.getMusicPath(tag);
									if (FileUtils.isFileExist(localfile)) {
										FileUtils.deleteFile(localfile);
									}
								} catch (Exception e) {
									LogUtil.e(e);
								}

								Message msg = new Message();
								// what 1 tells handler the delete steps have run; it is sent
								// before the dialog is closed, and handler must be non-null.
								msg.what = 1;

								handler.sendMessage(msg);
								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.show();

			}
		});
	}

	/**
	 * Same deletion flow as showDownloadingDelete, but it uses a separate Dialog_model,
	 * so it does not replace the shared model prompt.
	 */
	public void showDownloadingDelete_model(final Context context,
			final View v, final Handler handler) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				// Replaced on each call in the same way as dialog_model, but only inside this
				// field, so a prompt held in dialog_model stays up.
				if (mDialog_loading_detele == null) {
					mDialog_loading_detele = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (mDialog_loading_detele.isShowing()) {
						mDialog_loading_detele.dismiss();
					}
					mDialog_loading_detele = null;
					mDialog_loading_detele = new Dialog_model(context,
							R.style.ModelDialog);
				}
				final String tag = (String) v
						.getTag(R.string.tag_key_int);

				final String url = (String) v
						.getTag(R.string.tag_key_obj);
				mDialog_loading_detele.setMessageText(
						context.getString(R.string.cancel),
						context.getString(R.string.ok),
						context.getString(R.string.dialog_downloading_delete),
						context.getString(R.string.dialog_exit_tip_title));

				mDialog_loading_detele
						.setOnDialogClickListener(new Dialog_model.OnDialogClickListener() {

							@Override
							public void onClickRightButton() {
								MyApplication.getInstance().getDownLoaderList()
										.pauseDownList(url);
								MyApplication.getInstance().getDownLoaderList()
										.remove(url);
								SQLiteManager.getInstance().deteleBaseInfo(
										"TB_DOWNLOAD_LIST",
										"voiceurl=" + DatabaseUtils.sqlEscapeString(url));
								MyApplication.getInstance().getDownLoaderList()
										.remove(url);
								try {
									String localfile = ConstantTools
											.getMusicPath(tag);
									if (FileUtils.isFileExist(localfile)) {
										FileUtils.deleteFile(localfile);
									}
								} catch (Exception e) {
									LogUtil.e(e);
								}

								// Uses the same what value as showDownloadingDelete, so one
								// handler can serve both paths.
								Message msg = new Message();
								msg.what = 1;

								handler.sendMessage(msg);

								if (mDialog_loading_detele != null
										&& mDialog_loading_detele.isShowing()) {
									mDialog_loading_detele.dismiss();
								}
							}

							@Override
							public void onClickLeftButton() {

								if (mDialog_loading_detele != null
										&& mDialog_loading_detele.isShowing()) {
									mDialog_loading_detele.dismiss();
								}

							}
						});

				mDialog_loading_detele.show();

			}
		});
	}
	
	/**
	 * setCancelable(false) stops back and outside taps from closing this notice, leaving the
	 * buttons as the only way out; the left callback also finishes context, which must be an
	 * Activity.
	 */
	public void showOffline(final Context context) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						// An exception from dismiss is swallowed so that the replacement dialog is
						// still built and shown.
						try {
							dialog_model.dismiss();
						} catch (Exception e) {
						}
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.ok),
						null,
						context.getString(R.string.dialog_content_offline),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

								((Activity) context).finish();
							}
						});
				dialog_model.setCancelable(false);
				dialog_model.show();

			}
		});
	}

	/**
	 * Caller text instead of dialog_content_offline; here the left callback finishes the Activity
	 * before it closes the dialog.
	 */
	public void showOffline(final Context context, final String desc) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.ok),
						null, desc,
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}

							@Override
							public void onClickLeftButton() {
								((Activity) context).finish();

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

							}
						});

				dialog_model.setCancelable(false);

				dialog_model.show();

			}
		});
	}

	/**
	 * Instead of finishing an Activity, the left callback calls onClickListener with a null View
	 * after closing the dialog, so the listener must not use its argument; a null listener is
	 * skipped.
	 */
	public void showOffline(final Context context,
			final OnClickListener onClickListener) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						try {
							dialog_model.dismiss();
						} catch (Exception e) {
						}
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				dialog_model.setMessageText(context.getString(R.string.ok),
						null,
						context.getString(R.string.dialog_content_offline),
						context.getString(R.string.dialog_exit_tip_title));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}

								if (onClickListener != null) {
									onClickListener.onClick(null);
								}

							}
						});
				dialog_model.setCancelable(false);
				dialog_model.show();

			}
		});

	}

	/**
	 * Dismisses without an isShowing check and clears the field, so isRegistTipsDialogShow reads
	 * false afterwards.
	 */
	public void dismissModel() {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {

				if (dialog_model != null) {
					dialog_model.dismiss();
					dialog_model = null;
				}

			}
		});
	}

	/**
	 * Null info shows a toast and leaves any share dialog as it is; otherwise the share dialog is
	 * rebuilt and given info through setDate before it is shown.
	 */
	public void showWeiXinShare(final Context context, final BaseInfo info) {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (info == null) {
					ToastUtil.showMessage(context, R.string.weixin_not_share);

				} else {

					if (mDialog_share == null) {
						mDialog_share = new Dialog_share(context,
								R.style.ModelDialog);
					} else {
						if (mDialog_share.isShowing()) {
							mDialog_share.dismiss();
						}
						mDialog_share = null;
						mDialog_share = new Dialog_share(context,
								R.style.ModelDialog);
					}
					mDialog_share.setDate(info);
					mDialog_share.show();

				}

			}
		});

	}

	/**
	 * Notice titled weixin_share_titele with null as the second label; both callbacks only close
	 * the dialog.
	 */
	public void showNotinstallWeixin(final Context context) {

		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (dialog_model == null) {
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				} else {
					if (dialog_model.isShowing()) {
						dialog_model.dismiss();
					}
					dialog_model = null;
					dialog_model = new Dialog_model(context,
							R.style.ModelDialog);
				}

				dialog_model.setMessageText(
						context.getString(R.string.weixin_i_known),
						null,
						context.getString(R.string.not_install_weixin),
						context.getString(R.string.weixin_share_titele));

				dialog_model
						.setOnDialogClickListener(new OnDialogClickListener() {

							@Override
							public void onClickRightButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
							}

							@Override
							public void onClickLeftButton() {

								if (dialog_model != null
										&& dialog_model.isShowing()) {
									dialog_model.dismiss();
								}
							}
						});

				dialog_model.show();
			}
		});
	}

	/**
	 * Replaces the login dialog on every call with no check for a matching one already up, and
	 * sets no dismiss listener; compare the five-argument overload.
	 */
	public void showLogin(final Context context, final BaseInfo info,
			final int type, final OnClickListener popClickListener) {
		// Logged at error level under the tag DialogUtil, only to trace the requested type.
		LogUtil.e("DialogUtil", "showLogin() type:" + type);
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_login != null && mDialog_login.isShowing()) {
					// The old dialog is closed here at once; a posted dismissLogin would run
					// after the new dialog below is assigned and close that one instead.
					mDialog_login.dismiss();
					mDialog_login = null;
				}
				mDialog_login = new Dialog_login(context, R.style.ModelDialog,
						info, type, popClickListener);
				mDialog_login.show();
			}
		});
	}

	/**
	 * Skips opening when an equivalent dialog is already up: for type 9, a showing fee or
	 * punishment dialog whose isSameDialog(info) holds; for any type, a showing login dialog whose
	 * isSameDialog(info, type) holds. Example: with a fee dialog for info A showing, a call with A
	 * and type 9 returns at once and opens nothing, while the same call with type 8 goes on to the
	 * login checks.
	 */
	public void showLogin(final Context context, final BaseInfo info,
			final int type, final OnClickListener popClickListener,
			final OnDismissListener onDismissListener) {
		LogUtil.e("DialogUtil", "showLogin() type:" + type);
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (type == 9) {
					if (mDialog_fee != null && mDialog_fee.isShowing()
							&& mDialog_fee.isSameDialog(info)) {
						return;
					} else if (mDialog_punishment != null
							&& mDialog_punishment.isShowing()
							&& mDialog_punishment.isSameDialog(info)) {
						return;
					}
				}
				if (mDialog_login != null) {
					if (mDialog_login.isShowing()
							&& mDialog_login.isSameDialog(info, type)) {
						return;
					} else if (mDialog_login.isShowing()) {
						// Closed at once, so the new mDialog_login assigned below stays up.
						mDialog_login.dismiss();
					}
					// Cleared even when the old dialog was not showing, so a hidden leftover is
					// never reused.
					mDialog_login = null;
				}
				mDialog_login = new Dialog_login(context, R.style.ModelDialog,
						info, type, popClickListener);
				// The listener is attached only to this new dialog; the four-argument overload
				// attaches none.
				mDialog_login.setOnDismissListener(onDismissListener);
				mDialog_login.show();
			}
		});
	}

	/**
	 * Acts only while the dialog is showing; a dialog that was built but is hidden keeps its field
	 * value.
	 */
	public void dismissLogin() {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_login != null && mDialog_login.isShowing()) {
					mDialog_login.dismiss();
					mDialog_login = null;
				}
			}
		});
	}

	/**
	 * Replaces the pay-fail dialog on every call, showing text, and logs that text first.
	 */
	public void showPayFail(final Context context, final String text) {
		LogUtil.e("DialogUtil", "showPayFail() text:" + text);
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_pay_fail != null && mDialog_pay_fail.isShowing()) {
					// The old dialog is closed here at once, so the new one below stays up.
					mDialog_pay_fail.dismiss();
					mDialog_pay_fail = null;
				}
				mDialog_pay_fail = new Dialog_pay_fail(context,
						R.style.ModelDialog, text);
				mDialog_pay_fail.show();
			}
		});
	}

	/**
	 * Same rule as dismissLogin: the field is cleared only when the dialog was showing.
	 */
	public void dismissPayFail() {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_pay_fail != null && mDialog_pay_fail.isShowing()) {
					mDialog_pay_fail.dismiss();
					mDialog_pay_fail = null;
				}
			}
		});
	}

	/**
	 * Rebuilds the fee dialog on every call with no same-dialog check and no dismiss listener.
	 */
	public void showFee(final Context context, final BaseInfo info,
			final int type, final boolean isLogin,
			final OnClickListener popClickListener, final boolean isLimit) {
		LogUtil.e("DialogUtil", "showFee() type:" + type);
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_fee != null && mDialog_fee.isShowing()) {
					// The old fee dialog is closed here at once, so the new one below stays up.
					mDialog_fee.dismiss();
					mDialog_fee = null;
				}
				mDialog_fee = new Dialog_fee(context, R.style.ModelDialog,
						info, type, isLogin, popClickListener, isLimit);
				mDialog_fee.show();
			}
		});
	}

	/**
	 * Returns early when the current fee dialog is showing and isSameDialog(info, type) holds;
	 * otherwise any old one is dropped and a new dialog is built with onDismissListener attached.
	 */
	public void showFee(final Context context, final BaseInfo info,
			final int type, final boolean isLogin,
			final OnClickListener popClickListener,
			final OnDismissListener onDismissListener, final boolean isLimit) {
		LogUtil.e("DialogUtil", "showFee() type:" + type);
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_fee != null) {
					if (mDialog_fee.isShowing()
							&& mDialog_fee.isSameDialog(info, type)) {
						return;
					} else if (mDialog_fee.isShowing()) {
						// Closed at once, as in the other showFee.
						mDialog_fee.dismiss();
					}
					mDialog_fee = null;
				}
				mDialog_fee = new Dialog_fee(context, R.style.ModelDialog,
						info, type, isLogin, popClickListener, isLimit);
				mDialog_fee.setOnDismissListener(onDismissListener);
				mDialog_fee.show();
			}
		});
	}

	/**
	 * Unlike dismissLogin and dismissPayFail, this dismisses and clears the field even when the
	 * dialog is not showing.
	 */
	public void dismissFee() {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_fee != null) {
					mDialog_fee.dismiss();
					mDialog_fee = null;
				}
			}
		});
	}

	/**
	 * handler, info, id, paytype, captcha and type are all handed to the new Dialog_punishment;
	 * the old dialog is dismissed and dropped only when it is showing, and the field is
	 * overwritten in either case.
	 */
	public void showPunishment(final Context context, final BaseInfo info,
			final String id, final String paytype, final String captcha,
			final int type, final Handler handler) {
		// Logged at error level as a trace of the requested paytype and type.
		LogUtil.e("DialogUtil", "showPunishment() paytype:" + paytype
				+ " type:" + type);
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_punishment != null
						&& mDialog_punishment.isShowing()) {
					// The old dialog is closed here at once, so the new one below stays up.
					mDialog_punishment.dismiss();
					mDialog_punishment = null;
				}
				mDialog_punishment = new Dialog_punishment(context,
						R.style.ModelDialog, handler, info, id, paytype,
						captcha, type);
				mDialog_punishment.show();
			}
		});
	}

	/**
	 * Dismisses without an isShowing check and clears the field, the same pattern as dismissFee.
	 */
	public void dismissPunishment() {
		HBaseApp.post2UIRunnable(new Runnable() {

			@Override
			public void run() {
				if (mDialog_punishment != null) {
					mDialog_punishment.dismiss();
					mDialog_punishment = null;
				}
			}
		});
	}
}
