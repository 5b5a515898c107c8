package com.galvovex.dps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app as its host does, on a landscape tablet screen. Run with
 * 
 * <pre>
 * mvn -q test -Dtest=StartApp [-Dsteps="type:ID=TEXT,click:ID,back,wait:SECONDS"] [-Dscreen=target/screen.png]
 * </pre>
 * 
 * (its name matches no surefire pattern, so the plain test command skips it). It launches the
 * manifest's LAUNCHER activity with the manifest's application, follows each activity the app
 * starts, carries out the steps (an ID is a view id name of R.id, looked up in the dialog on top or
 * else in the activity on top), then prints the texts shown and writes a screenshot of the window.
 * The tablet is on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

	private Activity current;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no LAUNCHER activity in the manifest", launch);
		open(launch);
		settle();

		String steps = System.getProperty("steps", "");
		for (String step : steps.split(",")) {
			step = step.trim();
			if (step.length() == 0) {
				continue;
			}
			System.out.println("> " + step);
			if (step.startsWith("type:")) {
				String[] idText = step.substring(5).split("=", 2);
				((EditText) find(idText[0])).setText(idText[1]);
			} else if (step.startsWith("click:")) {
				find(step.substring(6)).performClick();
			} else if (step.equals("back")) {
				current.onBackPressed();
			} else if (step.startsWith("wait:")) {
				Thread.sleep(Long.parseLong(step.substring(5)) * 1000);
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			settle();
		}

		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		System.out.println("screen: " + current.getClass().getName());
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogRoot = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
			dialogRoot.draw(canvas);
			canvas.restore();
			System.out.println("dialog:");
			printTexts(dialogRoot);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}

		File out = new File(System.getProperty("screen", "target/screen.png"));
		out.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		try {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
		} finally {
			os.close();
		}
		System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
	}

	private void open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		System.out.println("started " + cls.getName());
		if (controller.get().isFinishing()) { // finished in onCreate: Android goes straight to onDestroy
			controller.destroy();
			return;
		}
		current = controller.start().postCreate(null).resume().visible().get();
	}

	/** Lets the app's threads and messages run, and follows every activity it starts, until it is quiet. */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int quiet = 0; quiet < 20;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				open(next);
				quiet = 0;
			} else {
				quiet++;
			}
		}
	}

	private View find(String idName) {
		int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null) {
			view = current.findViewById(id);
		}
		assertNotNull("no view " + idName + " on " + current.getClass().getSimpleName(), view);
		return view;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
