/*
 * Writes a time list into a temporary folder under the name PPT.FILE_TIME_TYPE and points a PPT
 * entity at that folder. It then initialises a PowerPointView from the entity and checks that
 * getSlideIndex maps a millisecond position to the last slide whose start time has been reached.
 * The file is written and closed before initialize is called.
 */
package com.galvovex.dps.view.plugins.ppt;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPT;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A slide show as DisplayActivity opens one: each slide from its time in TimeList.plist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerPointViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachSlideShowsFromItsStartTimeOn() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), PPT.FILE_TIME_TYPE));
		out.write(("<plist version=\"1.0\"><dict><key>Time_List</key><array><real>0</real>"
				+ "<real>5</real><real>12.5</real></array></dict></plist>").getBytes("utf-8"));
		out.close();
		PPT entity = new PPT();
		entity.setPptPackageLoc(folder.getRoot().getPath());
		entity.setBoundBox(new Box(0, 0, 500, 1000));
		PowerPointView view = new PowerPointView(RuntimeEnvironment.getApplication());
		view.setFullScreenEnable(false);
		view.initialize(entity);

		// The start times 0, 5 and 12.5 s are 0, 5000 and 12500 ms. So 4999 is still slide 0, 5000
		// turns to slide 1, and 12499 stays on slide 1. From 12500 on, for example at 60000, slide
		// 2, the last, stays shown.
		assertEquals(0, view.getSlideIndex(4999));
		assertEquals(1, view.getSlideIndex(5000));
		assertEquals(1, view.getSlideIndex(12499));
		assertEquals(2, view.getSlideIndex(60000));
	}
}
