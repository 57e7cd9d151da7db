package com.ixvario;

import android.widget.TextView;

import com.ixvario.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the manifest's launcher activity with the servers'
 * stand-in up, passes the guide or the splash, prints the texts of MainActivity and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Clears the shared state first, so that this run counts as a first install.
		AppDriver.prepare();
		MainActivity main = AppDriver.launchToMain();
		// Waits until the start has stored goods_perm, so MainActivity is past its first requests
		// before the texts are read.
		AppDriver.waitFor(() -> PreferencesUtils.getString(main, "goods_perm") != null);
		AppDriver.advance(1000);
		final TextView city = (TextView) main.findViewById(R.id.tv_city_name);
		// The city label starts out reading 台州市; the printed texts are only worth having once the
		// located city has replaced it.
		AppDriver.waitFor(() -> !"台州市".equals(city.getText().toString()));
		System.out.println("== " + main.getClass().getName() + " ==");
		System.out.print(AppDriver.texts(main.getWindow().getDecorView()));
		// The screenshot is taken last so that it shows the same state as the texts printed above.
		System.out.println("screenshot: " + AppDriver.screenshot(main, "start").getAbsolutePath());
	}
}
