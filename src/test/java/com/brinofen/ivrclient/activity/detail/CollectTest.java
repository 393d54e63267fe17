package com.brinofen.ivrclient.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.control.LoginControl;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Collecting and uncollecting an album with the album page's collect box. Before any login
 * the box asks the user to register and stays as it is; logged in, each tap reaches the server's
 * collection and the page's collect count follows.
 */
@RunWith(HostRunner.class)
public class CollectTest {

	private static final String PHONE = "13800000001";

	@Test
	public void albumIsCollectedAndUncollected() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BaseInfo album = new BaseInfo();
		album.saveInfo("type", "2");
		album.saveInfo("id", "20001");
		Intent intent = new Intent(app, VoiceListAcitvity.class).putExtra(app.getString(R.string.tag_key_obj), album);
		VoiceListAcitvity page = Host.launch(intent);
		Host.idle(2000);
		CheckBox collect = page.findViewById(R.id.cb_collect);
		TextView count = page.findViewById(R.id.tv_collect_num);
		String before = count.getText().toString();
		int collectors = Integer.parseInt(before.replaceAll("\\D", ""));

		// not registered: the register tip, and the box stays unchecked
		Host.tap(collect);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(collect.isChecked());
		ShadowDialog.getLatestDialog().dismiss();

		// logged in with the SMS code, as the login dialog does it
		LoginControl login = MyApplication.getInstance().getLoginCtrl();
		login.getRegisterCode(PHONE, new TextView(page));
		Host.idle(1000);
		login.login(PHONE, Host.server().smsCode(PHONE));
		Host.idle(1000);

		Host.tap(collect);
		Host.idle(1500);
		assertTrue(collect.isChecked());
		assertEquals("已添加到\"我的收藏\"", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("20001"), Host.server().collection(PHONE));
		assertEquals("收藏 " + (collectors + 1) + "次", count.getText().toString());

		Host.tap(collect);
		Host.idle(1500);
		assertFalse(collect.isChecked());
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), Host.server().collection(PHONE));
		assertEquals(before, count.getText().toString());
	}
}
