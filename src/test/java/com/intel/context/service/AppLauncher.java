/*
 * Robolectric run that drives the app the way a user would and prints what happens rather than
 * asserting. It signs the package and builds startcac from a launcher intent. It then presses
 * Start and Stop in turn, and after each press it waits for the engine thread, so the printed
 * screen reflects finished work. Between the two presses it lists the files directory with sizes
 * and prints each .conf file in full.
 */
package com.intel.context.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app in its host, as the README's start command does: launches startcac as Android's
 * launcher would, presses Start, shows the screen and what the service wrote, presses Stop.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		// Sends log output to stdout, so the service's logs appear between the printed steps.
		ShadowLog.stream = System.out;
		Host.signPackage(Host.PACKAGE, "app.der");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(Host.PACKAGE, startcac.class.getName());
		startcac activity = Robolectric.buildActivity(startcac.class, launch).setup().get();
		show(activity);

		press(activity, R.id.startButton);
		Host.awaitEngineThread();
		show(activity);
		// Runs only after awaitEngineThread, so the files written by start-up are already present.
		for (File file : Host.app().getFilesDir().listFiles())
			System.out.println("== " + file + " (" + file.length() + " bytes)"
					+ (file.getName().endsWith(".conf") ? "\n" + new String(Files.readAllBytes(file.toPath())) : ""));

		press(activity, R.id.stopButton);
		Host.awaitEngineThread();
		show(activity);
	}

	private static void press(startcac activity, int button) {
		System.out.println("== press " + ((Button) activity.findViewById(button)).getText());
		activity.findViewById(button).performClick();
		// Runs the work the click posted to the main looper before the next step reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(startcac activity) {
		System.out.println("== screen: " + ((TextView) activity.findViewById(R.id.text)).getText());
		for (int id : new int[] {R.id.startButton, R.id.stopButton}) {
			Button button = activity.findViewById(id);
			System.out.println("   [" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled"));
		}
	}
}
