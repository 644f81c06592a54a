/*
 * Drives the startcac activity's Start and Stop buttons under Robolectric. It checks that the
 * service is started, bound and stopped, that the engine is marked started in ShadowCACNative, and
 * that the Stop button is enabled only while the service is up. Each click is followed by running
 * the main looper and then waiting on the engine thread, so the connection and the engine work are
 * both done before asserting.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartcacTest {

	@Test
	public void mainScreenShowsTextAndButtonsWithStopDisabled() {
		startcac activity = Robolectric.setupActivity(startcac.class);
		TextView text = activity.findViewById(R.id.text);
		Button start = activity.findViewById(R.id.startButton);
		Button stop = activity.findViewById(R.id.stopButton);
		assertEquals(activity.getString(R.string.hello), text.getText().toString());
		assertEquals("Start CAC Service", start.getText().toString());
		assertEquals("Stop CAC Service", stop.getText().toString());
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
	}

	@Test
	public void startStartsAndBindsTheServiceAndEnablesStop() throws Exception {
		startcac activity = start();
		// Start issues startService with the service action.
		assertEquals(Host.SERVICE_ACTION, shadowOf(Host.app()).getNextStartedService().getAction());
		// The framework interface is set once the bind connects.
		assertNotNull(activity.mIContextFramework);
		assertTrue(ShadowCACNative.started);
		assertTrue(activity.findViewById(R.id.stopButton).isEnabled());
	}

	@Test
	public void stopStopsTheEngineUnbindsAndDisablesStop() throws Exception {
		startcac activity = start();
		// Taken before stopping, so it is a binder still held after shutdown.
		IHistoricalBinder historical = activity.mIContextFramework.getAccessor().getHistoricalInterface();

		activity.findViewById(R.id.stopButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.awaitEngineThread();

		assertFalse(ShadowCACNative.started);
		// A request through that binder after stop must throw RequestDuringShutdownException.
		assertThrows(RequestDuringShutdownException.class,
				() -> historical.createDataStore(new DataStoreTuple("type", "", ""), new CFExceptionContainer()));
		assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
		// Exactly one stop of the service: the next call finds none.
		assertEquals(Host.SERVICE_ACTION, shadowOf(Host.app()).getNextStoppedService().getAction());
		assertNull(shadowOf(Host.app()).getNextStoppedService());
		assertFalse(activity.findViewById(R.id.stopButton).isEnabled());
	}

	private static startcac start() throws Exception {
		// Gives the app's own package its app.der signature before the activity connects, as
		// Host.bind does.
		Host.signPackage(Host.PACKAGE, "app.der");
		startcac activity = Robolectric.setupActivity(startcac.class);
		activity.findViewById(R.id.startButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.awaitEngineThread();
		return activity;
	}
}
