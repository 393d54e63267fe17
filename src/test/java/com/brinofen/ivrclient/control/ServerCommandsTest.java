package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.data.RSAHttpTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.ivrclient.net.HttpResult;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Each command family answered by the content server through the app's HttpManager (ivr.server set by the host). */
@RunWith(HostRunner.class)
public class ServerCommandsTest {

	@Test
	public void commandFamilies() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HttpManager http = HttpManager.getInstance();

		// a list page: the home list with its total
		HttpResult home = http.getHomeMainList(app, 1);
		assertEquals(0, home.getStatus());
		assertTrue(home.getTotalNum() > 0 && !((List<?>) home.getResultObject()).isEmpty());

		// a search by keyword (sent Base64): the album whose title holds it
		HttpResult found = http.searchList(app, "三国", 1, 2);
		assertEquals(0, found.getStatus());
		assertEquals("20001", ((List<BaseInfo>) found.getResultObject()).get(0).getInfo("id"));

		// login with the code register_code issued; a wrong code is refused
		String phone = "13800000001";
		assertEquals(0, http.getLoginCode(app, phone).getStatus());
		assertTrue(http.getLogin(app, phone, "0000".equals(Host.server().smsCode(phone)) ? "1111" : "0000").getStatus() != 0);
		MyApplication.getInstance().getLoginCtrl().login(phone, Host.server().smsCode(phone)); // HttpManager.getLogin on the work thread
		Host.idle(1500);
		assertTrue(MyApplication.getInstance().getSysCfg().isLoginSuccess);
		assertEquals("小明", MyApplication.getInstance().getSysCfg().getUserInfo().getInfo("username"));

		// a collection: kept for the user and listed back
		BaseInfo album = new BaseInfo();
		album.saveInfo("id", "20001");
		album.saveInfo("type", "2");
		album.saveInfo("flag", "1");
		assertEquals(0, http.submitCollection(app, album).getStatus());
		assertEquals("20001", Host.server().collection(phone).get(0));
		assertEquals("20001", ((List<BaseInfo>) http.getUserCollection(app, 1, "2").getResultObject()).get(0).getInfo("id"));

		// a pay in the envelope sealed with the ppk key: refused as unpaid
		HttpResult key = http.getKey(app);
		assertEquals(0, key.getStatus());
		RSAHttpTools.PUBLIC_KEY = (String) key.getResultObject();
		assertEquals(800010, http.getPay(app, "30002", "4", "", "pay").getStatus());
	}
}
