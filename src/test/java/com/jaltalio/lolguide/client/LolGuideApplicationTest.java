/*
 * Checks that application start-up sets up crash reporting and leaves MAC authorization off, and
 * that Logger.error writes both the message and the exception to its log file.
 */
package com.jaltalio.lolguide.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

import com.jaltalio.lolguide.client.support.Logger;

@RunWith(RobolectricTestRunner.class)
public class LolGuideApplicationTest {

	@Test
	public void startInitialisesCrashReportsAndLogFile() throws Exception {
		// The manifest's application has run onCreate: ACRA is set up and stays on here.
		assertTrue(ACRA.getErrorReporter() != null);
		assertFalse(com.jaltalio.lolguide.client.support.AppHelper.isMacAuthorized(
				org.robolectric.RuntimeEnvironment.getApplication()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Logger.error("Test", "failed to load", new IllegalStateException("boom"));
		File log = Logger.getLogFile();
		String text = "";
		// The file may be written after Logger.error returns, so this polls up to 100 times at 20
		// ms (about 2 s) until "boom" appears; a missing file reads as empty.
		for (int i = 0; i < 100 && !text.contains("boom"); i++) {
			Thread.sleep(20);
			text = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
		}
		// The message and the exception line each end with a newline in the log.
		assertTrue(text, text.contains("failed to load\n"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom\n"));
	}
}
