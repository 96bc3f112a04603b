/*
 * Runs inside WhatIfApplication through AppTest. The launcher intent is built into a live
 * activity, and its tap is checked through the intent it recorded. That intent is then set up as
 * HomeActivity so its stage views can be inspected.
 */
package org.garvivo.android.catwhatif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.garvivo.android.catwhatif.ui.HomeActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the manifest's launcher activity, a tap on its picture, then the home screen. */
public class AppStartTest extends AppTest {
	@Test
	public void launcherOpensHomeWithStageOne() throws Exception {
		assertTrue(context() instanceof WhatIfApplication);
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The launcher is looked up from the manifest by class name, so the test follows whichever
		// activity is declared there.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity title = Robolectric.buildActivity(launcher, launch).setup().get();

		title.findViewById(R.id.ImageBack).performClick();

		assertTrue(title.isFinishing());
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ImageStage01).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.ImageStage02).getVisibility());
	}
}
