package com.brinofen.ivrclient.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.brinofen.ivrclient.activity.SearchActivity;
import com.brinofen.ivrclient.control.FeeManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

/**
 * DialogUtil's prompts (login, pay failure, fee): asking for one while another of its kind shows
 * closes the old one and leaves the new one up.
 */
@RunWith(HostRunner.class)
public class DialogUtilTest {

	@Test
	public void aSecondDialogReplacesTheFirstAndStays() throws Exception {
		Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 2));
		DialogUtil dialogs = DialogUtil.getInstance();

		dialogs.showLogin(screen, null, FeeManager.TYPE_CHECK_FEE_PLAY, null, null);
		Host.idle(100);
		dialogs.showLogin(screen, null, FeeManager.TYPE_CHECK_FEE_DOWNLOAD, null, null);
		replaced();

		dialogs.showPayFail(screen, "first");
		Host.idle(100);
		dialogs.showPayFail(screen, "second");
		replaced();

		dialogs.showFee(screen, null, FeeManager.TYPE_MONTHLY, false, null, false);
		Host.idle(100);
		dialogs.showFee(screen, null, FeeManager.TYPE_MONTHLY, false, null, false);
		replaced();
	}

	/** Of the last two dialogs shown, the first is closed and the latest stays up. */
	private static void replaced() throws InterruptedException {
		Host.idle(100);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertFalse(shown.get(shown.size() - 2).isShowing());
		assertTrue(shown.get(shown.size() - 1).isShowing());
	}
}
