package com.brinofen.ivrclient.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A picture chosen in the in-app album becomes the avatar and is uploaded for the user. */
@RunWith(HostRunner.class)
public class AvatarJobTest {

	@Test
	public void avatarFromAlbum() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = "13800000001";
		ShadowBuild.setModel("GT-I9300"); // a model that uses the in-app album
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		HttpManager.getInstance().getLoginCode(app, phone);
		MyApplication.getInstance().getLoginCtrl().login(phone, Host.server().smsCode(phone));
		Host.idle(1500);
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		main.findViewById(R.id.rb_my).performClick();
		Host.idle(300);
		MyActivity my = (MyActivity) main.getLocalActivityManager().getCurrentActivity();

		// the album left without a choice: nothing is uploaded
		chooseFromAlbum(app, my, null);
		Host.idle(500);
		assertNull(Host.server().avatar(phone));

		// a picture chosen: uploaded for the user
		chooseFromAlbum(app, my, Uri.fromFile(picture));
		Host.idle(2000);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(Host.server().avatar(phone));
	}

	/** Avatar › local album › PhotoAblumActivity › the system's picker answers with the picture (or none). */
	private static void chooseFromAlbum(Application app, MyActivity my, Uri chosen) throws Exception {
		shadowOf(app).clearNextStartedActivities();
		my.findViewById(R.id.imageView_icon).performClick();
		Dialog avatar = ShadowDialog.getLatestDialog();
		avatar.findViewById(R.id.img_local).performClick();
		Intent albumIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(PhotoAblumActivity.class.getName(), albumIntent.getComponent().getClassName());
		PhotoAblumActivity album = Host.launch(albumIntent);
		IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		shadowOf(album).receiveResult(pick.intent, chosen == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				chosen == null ? null : new Intent().setData(chosen));
		shadowOf(my).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}
}
