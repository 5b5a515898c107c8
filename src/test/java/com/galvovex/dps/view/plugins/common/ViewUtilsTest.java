/*
 * Checks that ViewUtils.getLogoLocation turns each of the four corner names into the matching pair
 * of horizontal and vertical Gravity flags. It also checks that "CENTER" gives Gravity.CENTER.
 */
package com.galvovex.dps.view.plugins.common;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;

import org.junit.Test;

/**
 * Where a plugin's logo goes in its frame, by its Logo_Pos.
 */
public class ViewUtilsTest {

	@Test
	public void logoGoesToTheNamedCornerOrTheCentre() {
		assertEquals(Gravity.LEFT | Gravity.TOP, ViewUtils.getLogoLocation("LEFT_UPPER"));
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, ViewUtils.getLogoLocation("LEFT_DOWN"));
		assertEquals(Gravity.RIGHT | Gravity.TOP, ViewUtils.getLogoLocation("RIGHT_UPPER"));
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ViewUtils.getLogoLocation("RIGHT_DOWN"));
		assertEquals(Gravity.CENTER, ViewUtils.getLogoLocation("CENTER"));
		// A null position gives the centre as well.
		assertEquals(Gravity.CENTER, ViewUtils.getLogoLocation(null));
	}
}
