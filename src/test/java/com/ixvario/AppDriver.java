package com.ixvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvario.ui.login.LoginActivity;
import com.ixvario.utils.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/** Drives the app from its launcher in Robolectric, as a user would, against the servers' stand-in. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the servers' stand-in and grants the permissions that the app asks a user for. */
	public static void prepare() {
		Backend.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, as the splash countdown and delayed posts need. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Pauses and resumes the activity (fragments too) without stopping it, as a screen that doesn't cover it does. */
	public static void pauseAndResume(Activity activity) {
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "resume"));
	}

	/** Runs the main looper until the condition holds: replies of the servers' stand-in come on other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in 15 s");
	}

	/** Opens the activity that {@code from} started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		long end = System.currentTimeMillis() + 15000;
		while ((intent == null || intent.getComponent() == null) && System.currentTimeMillis() < end) {
			// none yet (a reply still on its way), or a runtime-permission request, which the system answers itself
			idle();
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The launcher, then the guide (first install) or the splash, up to MainActivity. */
	public static MainActivity launchToMain() throws Exception {
		final TGWelcomeActivity welcome = Robolectric.buildActivity(TGWelcomeActivity.class).setup().get();
		idle();
		Activity last = welcome;
		if (shadowOf(welcome).peekNextStartedActivity() != null) {
			TGGuideActivity guide = next(welcome, TGGuideActivity.class);
			ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			idle();
			guide.findViewById(R.id.btn_guide_start).performClick();
			last = guide;
		} else {
			advance(1000);
			final View skip = welcome.findViewById(R.id.ll_ignore);
			waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null || skip.getVisibility() == View.VISIBLE);
			if (shadowOf(welcome).peekNextStartedActivity() == null) {
				advance(4000);
			}
		}
		MainActivity main = next(last, MainActivity.class);
		idle();
		return main;
	}

	/**
	 * Logs a phone in as a user would: a login-gated tap on MainActivity opens LoginActivity, the
	 * SMS code (read from the servers' stand-in) is typed in, and login opens a new MainActivity.
	 */
	public static MainActivity logIn(MainActivity main, final String phone) throws Exception {
		main.findViewById(R.id.iv_me).performClick();
		idle();
		final LoginActivity login = next(main, LoginActivity.class);
		waitFor(() -> !TextUtils.isEmpty(PreferencesUtils.getString(login, "goods_perm")));
		((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
		login.findViewById(R.id.tv_get_verify_code).performClick();
		waitFor(() -> Backend.captcha(phone) != null);
		((EditText) login.findViewById(R.id.et_code)).setText(Backend.captcha(phone));
		login.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity loggedIn = next(login, MainActivity.class);
		idle();
		return loggedIn;
	}

	/** A new phone number for each test, so that accounts don't carry over. */
	public static String newPhone() {
		return "139" + String.format("%08d", new java.util.Random().nextInt(100000000));
	}

	/** The text of the TextView with this id. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The dialog of this class that is on screen, or null: another dialog may have opened after it. */
	public static <T extends android.app.Dialog> T shownDialog(Class<T> type) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		return null;
	}

	/** The latest toast's text (ToastUtils shows it in a view of its own), or null when none was shown. */
	public static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The texts that the screen shows, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
