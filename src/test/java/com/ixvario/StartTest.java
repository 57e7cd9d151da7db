package com.ixvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.ixvario.ui.fragement.PlaceOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: launcher, guide on a first install, then MainActivity with the customer's default fragment. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsGuideThenMainWithPlaceOrder() throws Exception {
		AppDriver.prepare();
		MainActivity main = AppDriver.launchToMain();
		assertTrue("the guide was not shown", TGApplication.GuideHasShowed); // set when the launcher opens the guide
		// The customer's default fragment is the one in id_content, found there by id and not by
		// tag.
		Fragment content = main.getFragmentManager().findFragmentById(R.id.id_content);
		assertTrue(content instanceof PlaceOrderFragment);
		// The tag is checked as well, since other code finds the fragment again through this tag.
		assertEquals("PlaceOrderFragment", content.getTag());
	}
}
