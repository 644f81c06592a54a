/*
 * Robolectric tests of the service side: what start-up writes and hands to native code; what an
 * accessor offers; how clients that ask before start-up are released, and refused once the service
 * is stopped; how the client user is named from accounts; and how a cleaned or dead accessor
 * refuses later calls with RequestDuringShutdownException. Host supplies binding, signing and
 * certificates. ShadowCACNative records what the service handed to native code.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CACServiceTest {

	@Test
	public void startUpWritesFilesStatusKeysAndReplacesTheDefaultHandler() throws Exception {
		// The default handler is swapped for a no-op, so the test can check that start-up installs
		// DefaultExceptionHandler. The finally block restores the original for later tests in the
		// same JVM.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		try {
			Host.bind();
			Robolectric.buildService(CACService.class).create();
			Host.awaitEngineThread();

			File files = Host.app().getFilesDir();
			String conf = new String(Files.readAllBytes(new File(files, "cac.conf").toPath()));
			// Each key must start exactly one line of cac.conf. The first find must succeed and a
			// second find must fail, which catches both a missing and a repeated key. (?m) makes ^
			// match after each newline.
			for (String key : new String[] {"policy_store_file_name", "historical_store_file_name", "cac_source_dir"}) {
				Matcher lines = Pattern.compile("(?m)^" + key + "=").matcher(conf);
				assertTrue(key, lines.find());
				assertTrue(key + " twice", !lines.find());
			}
			assertTrue(new File(files, "logs.txt").exists());
			assertTrue(new File(files, "store.db").exists());
			assertTrue(new File(files, "cac_keystore").exists());
			// The default of -1 tells a missing status apart from the expected 0.
			assertEquals(0, Host.app().getSharedPreferences(CACService.PREFS_NAME, Context.MODE_PRIVATE).getInt("status", -1));
			assertEquals(new File(files, "cac.conf").getAbsolutePath(), ShadowCACNative.refs.get("storeConfigPath"));
			assertTrue(ShadowCACNative.refs.get("storeServiceRef") instanceof CACService);
			assertTrue(ShadowCACNative.started);
			assertSame(DefaultExceptionHandler.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void accessorIdentifiesTheClientAndAnswers() throws Exception {
		IContextFramework framework = Host.bind();
		IAccessor accessor = framework.getAccessor();

		assertNotNull(accessor.getIdentifierQueryInterfaceBinder());
		assertNotNull(accessor.getSubscriptionInterface());
		assertNotNull(accessor.getPublisherInterface());
		assertNotNull(accessor.getHistoricalInterface());
		CFExceptionContainer error = new CFExceptionContainer();
		// Checks that the certificate app.der is accepted as the calling client's credential.
		assertTrue(accessor.getAccessControlInterface().assertCredentials(0, Host.certificate("app.der"), error));

		// After cleanUp the framework hands out no accessor at all.
		framework.cleanUp();
		assertNull(framework.getAccessor());
	}

	@Test
	public void clientsWaitingForStartUpAllGetAnAccessorAndNoneOnceStopped() throws Exception {
		Host.signPackage(Host.PACKAGE, "app.der");
		// A task posted to the engine handler before the service is created keeps the engine busy,
		// so start-up cannot finish and callers of getAccessor must wait.
		final CountDownLatch engineBusy = new CountDownLatch(1);
		CACService.CACInst.inst().handler().post(() -> {
			try {
				engineBusy.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		IContextFramework framework = (IContextFramework) Robolectric.buildService(CACService.class).create().get().onBind(null);

		// engineBusy is counted down only once both client threads are parked, so both must be
		// woken by start-up completing rather than finding it already done.
		IAccessor[] waited = accessors(framework, 2, engineBusy::countDown);
		assertNotNull(waited[0]);
		assertNotNull(waited[1]);
		// After stopCAC has run on the engine thread, a new request returns null instead of
		// waiting.
		framework.stopCAC();
		Host.awaitEngineThread();
		assertNull(accessors(framework, 1, () -> { })[0]);
	}

	/** Calls getAccessor from that many client threads, runs whenWaiting once each waits or is done, and returns what they got. */
	private static IAccessor[] accessors(final IContextFramework framework, int clients, Runnable whenWaiting) throws Exception {
		final IAccessor[] got = new IAccessor[clients];
		Thread[] threads = new Thread[clients];
		for (int i = 0; i < clients; i++) {
			final int client = i;
			threads[i] = new Thread(() -> {
				try {
					got[client] = framework.getAccessor();
				} catch (RemoteException e) {
					throw new RuntimeException(e);
				}
			});
			// Daemon threads, so a client stuck in getAccessor cannot keep the JVM alive.
			threads[i].setDaemon(true);
			threads[i].start();
		}
		// Polls every 5 ms until each thread is parked in WAITING or has already finished. A
		// thread that is TIMED_WAITING or BLOCKED keeps the poll going.
		for (Thread thread : threads)
			while (thread.isAlive() && thread.getState() != Thread.State.WAITING)
				Thread.sleep(5);
		whenWaiting.run();
		for (Thread thread : threads) {
			// Allows each thread up to 10 seconds. The assertion then fails the test if the thread
			// is still running.
			thread.join(10000);
			assertFalse("a client still waits for the service", thread.isAlive());
		}
		return got;
	}

	@Test
	public void clientIsTheFirstAccountOrAnonymous() {
		// With no accounts the user is Anonymous. Once two accounts are added, the first one added
		// is reported.
		ClientIdentification client = new ClientIdentification(Host.app());
		assertEquals("Anonymous", client.getApplicationUser());
		shadowOf(AccountManager.get(Host.app())).addAccount(new Account("first@example.com", "com.example"));
		shadowOf(AccountManager.get(Host.app())).addAccount(new Account("second@example.com", "com.example"));
		assertEquals("first@example.com", client.getApplicationUser());
	}

	@Test
	public void cleanedAccessorRefusesLaterCalls() throws Exception {
		IContextFramework framework = Host.bind();
		IAccessor accessor = framework.getAccessor();
		IIdentifierQueryBinder query = accessor.getIdentifierQueryInterfaceBinder();
		ISubscriptionBinder subscriptions = accessor.getSubscriptionInterface();
		IPublisherBinder publisher = accessor.getPublisherInterface();
		IAccessControlBinder access = accessor.getAccessControlInterface();
		IHistoricalBinder historical = accessor.getHistoricalInterface();
		final CFExceptionContainer error = new CFExceptionContainer();
		// Cleaning twice is expected not to throw. Afterwards each sub-binder taken earlier, and
		// the accessor itself, throws RequestDuringShutdownException.
		framework.cleanAccessor(accessor);
		framework.cleanAccessor(accessor);

		assertThrows(RequestDuringShutdownException.class, () -> query.identifierExists("place"));
		assertThrows(RequestDuringShutdownException.class, () -> subscriptions.removeAllItemObservers(ClientBindersTest.itemObserver(1), error));
		assertThrows(RequestDuringShutdownException.class, () -> publisher.UnregisterNewContextSource("source", error));
		assertThrows(RequestDuringShutdownException.class, () -> access.removePolicy("set", "policy", error));
		assertThrows(RequestDuringShutdownException.class, () -> historical.getStoredData("record", error));
		assertThrows(RequestDuringShutdownException.class, accessor::getHistoricalInterface);

		// binderDied is called directly, as the death of the registered dummy binder would trigger
		// it, and then cleanUp. The catalog binder taken before both must refuse afterwards.
		AccessorStub died = (AccessorStub) framework.getAccessor();
		IIdentifierQueryBinder catalog = died.getIdentifierQueryInterfaceBinder();
		died.setDummy(new IDummy.Stub() { });
		died.binderDied();
		died.cleanUp();
		assertThrows(RequestDuringShutdownException.class, () -> catalog.getContextList(error));
	}
}
