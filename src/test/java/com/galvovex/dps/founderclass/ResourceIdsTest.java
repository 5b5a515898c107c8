package com.galvovex.dps.founderclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the resources alone, without the app's start-up
public class ResourceIdsTest {
	/** Every R.java field whose resource is packaged has the same id in resources.arsc (absent ones are skipped). */
	@Test
	public void packagedIdsEqualHandWrittenR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				int packaged = res.getIdentifier(f.getName(), type.getSimpleName(), pkg);
				if (packaged == 0) {
					continue; // resource not written
				}
				assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), packaged);
				checked++;
			}
		}
		assertTrue("no packaged resource checked", checked > R.id.class.getFields().length);
		assertEquals("互动课堂", res.getString(R.string.app_name));
	}
}
