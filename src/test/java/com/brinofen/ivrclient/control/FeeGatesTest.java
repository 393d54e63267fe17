package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * FeeManager.checkFeeAndLogin's gates that no job test takes: free to listen, the
 * fast-tap guard, bad fee data, a downloaded track, and the monthly status restored at start.
 */
@RunWith(HostRunner.class)
public class FeeGatesTest {

	@Test
	public void gates() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<BaseInfo> tracks = (List<BaseInfo>) HttpManager.getInstance().getRecordList(app, "20001", 1, 0).getResultObject();
		FeeManager fee = MyApplication.getInstance().getFeeManager();

		// charged, but free to listen (playfree 1): go ahead; a second tap within 500 ms is dropped
		assertTrue(fee.checkFeeAndLogin(tracks.get(0), FeeManager.TYPE_CHECK_FEE_PLAY, "4"));
		assertFalse(fee.checkFeeAndLogin(tracks.get(0), FeeManager.TYPE_CHECK_FEE_PLAY, "4"));
		Host.idle(600);

		// no fee flag: a data error, nothing done
		BaseInfo broken = new BaseInfo();
		broken.addInfo(tracks.get(2));
		broken.removeInfo("flag");
		assertFalse(fee.checkFeeAndLogin(broken, FeeManager.TYPE_CHECK_FEE_PLAY, "4"));
		assertEquals("计费数据错误", ShadowToast.getTextOfLatestToast());
		Host.idle(600);

		// a charged track already downloaded (its album's download-all): it plays; downloading it again is refused
		BaseInfo downloaded = tracks.get(1);
		MyApplication.getInstance().getDownLoaderList().addDownUrl(app, Collections.singletonList(downloaded));
		Host.idle(3000);
		assertTrue(fee.checkFeeAndLogin(downloaded, FeeManager.TYPE_CHECK_FEE_PLAY, "4"));
		Host.idle(600);
		assertFalse(fee.checkFeeAndLogin(downloaded, FeeManager.TYPE_CHECK_FEE_DOWNLOAD, "4"));
		assertEquals("已经下载过了", ShadowToast.getTextOfLatestToast());

		// a subscriber's monthly status is restored from the stored user at the next start, even offline
		String phone = "13800000001";
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		Host.server().markMonthlyPaid(phone, true);
		HttpManager.getInstance().getLoginCode(app, phone);
		MyApplication.getInstance().getLoginCtrl().login(phone, Host.server().smsCode(phone));
		Host.idle(1500);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.onCreate();
		Host.idle(600);
		assertTrue(MyApplication.getInstance().getSysCfg().isMonthly());
		assertTrue(MyApplication.getInstance().getFeeManager().checkFeeAndLogin(tracks.get(2), FeeManager.TYPE_CHECK_FEE_PLAY, "4"));
	}
}
