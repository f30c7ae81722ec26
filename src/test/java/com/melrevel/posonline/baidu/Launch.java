/*
 * Looks up the launcher intent through the package manager, loads that activity class by name and
 * runs it with Robolectric up to visible. The decor view tree is then walked for visible texts and
 * empty-field hints. The same view is drawn into an ARGB bitmap and saved as a PNG.
 */
package com.melrevel.posonline.baidu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README, "Start the app"): starts the launcher activity the
 * manifest names (MAIN/LAUNCHER), drives it to resumed, prints the texts on screen and writes a
 * screenshot to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Resolves the manifest's MAIN/LAUNCHER activity; getLaunchIntentForPackage returns null
		// when none is declared.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		System.out.println("launcher: " + launch.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the decor view is attached
		// to the window before it is read below.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's size; createBitmap throws if either side is zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// basedir is used when the build sets it, otherwise the working directory.
		// FileOutputStream does not create the target folder, so it must already exist.
		File out = new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/launch.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			// The quality value is ignored for PNG, which is lossless.
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("screenshot: " + out);
	}

	private static void print(View v) {
		// An invisible or gone view hides its whole subtree, so the walk stops there.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text wins; a bracketed hint is printed only for an empty EditText.
			if (t.getText().length() > 0) {
				System.out.println("  " + t.getText());
			} else if (t instanceof EditText && t.getHint() != null) {
				System.out.println("  [" + t.getHint() + "]");
			}
		}
		// Depth-first in child order, so the output follows the layout's order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
