package com.ixvario.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvario.R;
import com.ixvario.bean.UserInfo;
import com.ixvario.ui.login.LoginActivity;
import com.ixvario.utils.Constant;
import com.ixvario.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** RequestApi's protocol (RSA data, sign) against the servers' stand-in; login and code 24 are in jobs.AccountJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class RequestApiProtocolTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Field reported = RequestApi.class.getDeclaredField("mErrorHasReported");
		reported.setAccessible(true);
		reported.setBoolean(null, false);
	}

	@Test
	public void postCommonDecryptsTheReply() throws Exception {
		String phone = logIn();
		final AtomicReference<UserInfo> info = new AtomicReference<>();
		RequestApi.postCommon(RuntimeEnvironment.getApplication(), Constant.URL.GOODS_USER_INFO,
				new HashMap<String, Object>(), new SimpleResultListener<UserInfo>() {
					@Override
					public void onSuccess(UserInfo data) {
						info.set(data);
					}
				}, new UserInfo());
		waitFor(() -> info.get() != null);
		assertEquals(phone, info.get().phone);
		assertEquals("用户" + phone.substring(7), info.get().name);
		assertNotNull(info.get().level);
	}

	/** Logs in a new phone through LoginActivity (init, code, login) and returns the phone. */
	private static String logIn() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> !TextUtils.isEmpty(PreferencesUtils.getString(activity, "goods_perm")));
		assertFalse(TextUtils.isEmpty(PreferencesUtils.getString(activity, "goods_uuid")));
		final String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
		((EditText) activity.findViewById(R.id.et_mobile)).setText(phone);
		activity.findViewById(R.id.tv_get_verify_code).performClick();
		waitFor(() -> Backend.captcha(phone) != null);
		((EditText) activity.findViewById(R.id.et_code)).setText(Backend.captcha(phone));
		activity.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> PreferencesUtils.getBoolean(activity, "login_status", false));
		return phone;
	}

	/** Runs the main looper until the condition holds, for at most 10 s of background HTTP. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}
}
