package com.brinofen.ivrclient.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a launcher does it, in the host Robolectric: the application from the manifest, its
 * launcher activity with the launcher's intent, then each activity the app starts by itself, until
 * the main screen shows its first tab. Each screen is printed and saved as a PNG under target/.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity activity = Host.launch(launch);
		screen(activity);
		Intent next;
		while ((next = Host.waitForStart(20000)) != null) {
			activity = Host.launch(next);
			screen(activity);
			if (activity.getClass().getSimpleName().equals("IVRClientActivity")) {
				break;
			}
		}
		// lets the first tab fetch its list from the content server, then shows the main screen again
		Host.idle(3000);
		screen(activity);
	}

	private static int count = 0;

	private static void screen(Activity activity) throws Exception {
		System.out.println("activity: " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + (++count) + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getPath());
	}
}
