/*
 * Delivers package-added and package-removed broadcasts to the receiver that the manifest
 * declares. It then watches sent broadcasts, started services, error logs and ContextListener's
 * static needToWait flag. A removal sets that flag, and a reinstall of the same package holds its
 * DEPLOY and CS_REGISTER broadcasts until UNREGISTERED arrives or about five seconds pass. The
 * work runs off the test thread, so each check polls with short sleeps, and the flag is reset
 * before each test because static state outlives a test.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The system tells ContextListener of installed and removed packages, and
 * RemoveContextService unregisters a removed package's context source.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageWatcherTest {
	/**
	 * Sending this broadcast marks an unregistration as finished, which releases a reinstall that
	 * is waiting for it.
	 */
	private static final String UNREGISTERED = "com.intel.context.service.CONTEXT_SOURCE_UNREGISTERED";

	@Before
	public void noRemovalPending() throws Exception {
		// Without this reset, a removal left pending by an earlier test would delay the reinstall
		// here.
		Host.clearStatic(ContextListener.class, "needToWait", false);
	}

	@Test
	public void removedPackageIsUnregisteredAndItsReinstallWaitsForIt() throws Exception {
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
		Intent notice = Host.awaitBroadcast("com.intel.privacyapplication.CS_UNREGISTER");
		assertEquals("com.example.gone", notice.getStringExtra("packageName"));
		// Polls for up to 500 × 10 ms = 5 s for the flag that a removal sets.
		awaitRemovalPending();
		Intent removal = shadowOf(Host.app()).getNextStartedService();
		assertEquals("com.intel.context.service.RemoveContextService", removal.getAction());
		assertEquals("com.example.gone", removal.getStringExtra("context"));

		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gone")));
		// Spins the looper for about 300 ms. While the removal is pending, no DEPLOY may go out.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(Host.sent("com.example.gone.DEPLOY"));
		long unregistered = System.currentTimeMillis();
		// Sending UNREGISTERED must release the wait well before the five-second limit, which is
		// checked as under 4 s.
		Host.app().sendBroadcast(new Intent(UNREGISTERED));
		Host.awaitBroadcast("com.example.gone.DEPLOY");
		assertTrue(System.currentTimeMillis() - unregistered < 4000);
		Intent register = Host.awaitBroadcast("com.intel.privacyapplication.CS_REGISTER");
		assertEquals("com.example.gone", register.getStringExtra("packageName"));
	}

	@Test
	public void reinstallGoesAheadAfterTheTimeoutAndBadDataIsLogged() throws Exception {
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.slow")));
		awaitRemovalPending();
		long added = System.currentTimeMillis();
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.slow")));
		Host.awaitBroadcast("com.example.slow.DEPLOY");
		// No UNREGISTERED was sent, so DEPLOY goes out only once the wait times out: at least 4.9
		// s after the add.
		assertTrue(System.currentTimeMillis() - added >= 4900);
		Host.awaitBroadcast("com.intel.privacyapplication.CS_REGISTER");

		int sent = shadowOf(Host.app()).getBroadcastIntents().size();
		// A URI with no package part must log one error under this tag and send no broadcast, as
		// the unchanged broadcast count shows.
		new ContextListener().onReceive(Host.app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("nopackage")));
		for (int i = 0; i < 500 && errors("ContextListener - CAC APK") == 0; i++)
			Thread.sleep(10);
		assertEquals(1, errors("ContextListener - CAC APK"));
		assertEquals(sent, shadowOf(Host.app()).getBroadcastIntents().size());
	}

	@Test
	public void removalUnregistersTheContextSourceAndTellsTheListener() throws Exception {
		CFExceptionContainer error = new CFExceptionContainer();
		IPublisherBinder publisher = Host.bind().getAccessor().getPublisherInterface();
		assertTrue(publisher.RegisterNewContextSource("app", "com.example.source16", "http://localhost/source", error));
		int accessors = ShadowCACNative.accessors.size();

		remove("com.example.source16");
		// The engine refuses a name that is already registered, so a second successful
		// registration shows the removal unregistered the source.
		assertTrue(publisher.RegisterNewContextSource("app", "com.example.source16", "http://localhost/source", error));
		// The removal leaves the number of accessors as it was before.
		assertEquals(accessors, ShadowCACNative.accessors.size());
		assertEquals(0, errors("RemoveContextService"));

		// Clearing the broadcasts makes remove() wait for a new UNREGISTERED, not the one the
		// earlier removal sent.
		shadowOf(Host.app()).clearBroadcastIntents();
		remove("com.example.unknown16");
		assertEquals(1, errors("RemoveContextService"));
	}

	/**
	 * Delivers a package broadcast as the system does, to the receivers that the manifest declares
	 * for it (Robolectric's own delivery leaves the data scheme out of manifest filters).
	 */
	private static void deliver(Intent intent) throws Exception {
		// The package manager applies the manifest filter, including the package data scheme.
		// Exactly one receiver must match, and it is instantiated by class name and called
		// directly.
		List<ResolveInfo> receivers = Host.app().getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(Host.app(), intent);
	}

	private static void awaitRemovalPending() throws Exception {
		Field pending = ContextListener.class.getDeclaredField("needToWait");
		pending.setAccessible(true);
		for (int i = 0; i < 500 && !pending.getBoolean(null); i++)
			Thread.sleep(10);
	}

	private static void remove(String packageName) throws Exception {
		Intent intent = new Intent("com.intel.context.service.RemoveContextService").putExtra("context", packageName);
		// The service runs with start id 1. remove() waits for UNREGISTERED, then up to 5 s for
		// stopSelf with that id.
		RemoveContextService service = Robolectric.buildService(RemoveContextService.class, intent).create().startCommand(0, 1).get();
		Host.awaitBroadcast(UNREGISTERED);
		for (int i = 0; i < 500 && shadowOf(service).getStopSelfId() != 1; i++)
			Thread.sleep(10);
	}

	private static int errors(String tag) {
		int errors = 0;
		// Counts only ERROR items logged under the tag, not other levels.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.type == Log.ERROR)
				errors++;
		return errors;
	}
}
