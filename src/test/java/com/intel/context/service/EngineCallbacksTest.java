/*
 * Exercises CACService, WrapperAndroidKeyStore and NativeIdentification directly under
 * Robolectric, with Host supplying the application, package signatures and a wait on the service's
 * engine thread. SourceService records the intent it was bound with, so the first two tests can
 * read back the token handed to startContextSourceService and count unbinds on the shadow
 * application. The key test compares keys across fresh service creations. The signature test
 * reaches getSignatureForPackage by reflection and clears NativeIdentification's static fields
 * first.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.intel.context.service.keystore.WrapperAndroidKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * What the native engine calls back into Java, called as the engine calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {

	/** A Java context source service of this package, as the engine starts one. */
	public static class SourceService extends Service {
		/**
		 * Holds the intent of the most recent bind. It is static because the test never holds the
		 * instance that Robolectric creates and binds.
		 */
		static Intent bound;

		@Override
		public IBinder onBind(Intent intent) {
			bound = intent;
			// A non-null binder, so the bind completes as a connected service.
			return new Binder();
		}
	}

	@Test
	public void sourceServiceIsBoundWithItsTokenAndUnbound() throws Exception {
		CACService service = serviceWithSource("com.example.SOURCE");

		assertTrue(service.startContextSourceService("com.example.SOURCE", "token-17"));
		// The bind is delivered through the main looper, so onBind has run only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("token-17", SourceService.bound.getStringExtra("token.unique"));
		assertTrue(service.stopContextSourceService("com.example.SOURCE"));
		// Exactly one connection is unbound: the one the start above made.
		assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
	}

	@Test
	public void sourceServiceConnectingAfterStopGaveUpIsUnbound() throws Exception {
		// A fresh service, so no earlier connection for this action exists.
		CACService service = serviceWithSource("com.example.LATE");
		assertTrue(service.startContextSourceService("com.example.LATE", "token"));
		// The main looper has not run, so the source has not connected yet and stop returns false
		// without unbinding anything.
		assertFalse(service.stopContextSourceService("com.example.LATE"));
		assertTrue(shadowOf(Host.app()).getUnboundServiceConnections().isEmpty());
		// Running the looper delivers the late connection, which is then unbound, as the count of
		// one shows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
	}

	/** A created CACService, with SourceService installed as the source of that action. */
	private static CACService serviceWithSource(String action) {
		ComponentName source = new ComponentName(Host.app(), SourceService.class);
		// Registers SourceService with an intent filter for the action, so an implicit intent of
		// that action resolves to it.
		shadowOf(Host.app().getPackageManager()).addServiceIfNotPresent(source);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForService(source, new IntentFilter(action));
		return Robolectric.buildService(CACService.class).create().get();
	}

	@Test
	public void secretKeysAreKeptAcrossRestartsAndRemoved() throws Exception {
		// Binding creates the service whose engine thread awaitEngineThread posts to.
		Host.bind();
		String policies = WrapperAndroidKeyStore.getSecretKey("POLICIES_KEY", 256);
		String encryption = WrapperAndroidKeyStore.getSecretKey("ENCRYPTION_KEY", 128);
		// The decoded lengths follow from the requested sizes: 256 bits is 32 bytes and 128 bits
		// is 16 bytes.
		assertEquals(32, Base64.decode(policies, Base64.DEFAULT).length);
		assertEquals(16, Base64.decode(encryption, Base64.DEFAULT).length);
		// A second creation of the service must find the stored keys and not replace them.
		Robolectric.buildService(CACService.class).create();
		Host.awaitEngineThread();
		assertEquals(policies, WrapperAndroidKeyStore.getSecretKey("POLICIES_KEY", 256));
		assertEquals(encryption, WrapperAndroidKeyStore.getSecretKey("ENCRYPTION_KEY", 128));

		// The pair of name and size must both match. The right name at the wrong size gives an
		// empty string, as does a name never stored.
		assertEquals("", WrapperAndroidKeyStore.getSecretKey("POLICIES_KEY", 128));
		assertEquals("", WrapperAndroidKeyStore.getSecretKey("UNKNOWN_KEY", 128));
		assertTrue(WrapperAndroidKeyStore.removeSecretKey("ENCRYPTION_KEY"));
		assertEquals("", WrapperAndroidKeyStore.getSecretKey("ENCRYPTION_KEY", 128));
		// After removal, a fresh creation of the service does not bring ENCRYPTION_KEY back, while
		// POLICIES_KEY stays the same.
		Robolectric.buildService(CACService.class).create();
		Host.awaitEngineThread();
		assertEquals("", WrapperAndroidKeyStore.getSecretKey("ENCRYPTION_KEY", 128));
		assertEquals(policies, WrapperAndroidKeyStore.getSecretKey("POLICIES_KEY", 256));
		assertFalse(WrapperAndroidKeyStore.removeSecretKey("UNKNOWN_KEY"));
	}

	@Test
	public void signatureOfThePackageANativeFileBelongsTo() throws Exception {
		// Nulls the static fields so the constructor below sets them again from this test's
		// application.
		for (String field : new String[] {"instance", "serviceContext", "pm"})
			Host.clearStatic(NativeIdentification.class, field, null);
		new NativeIdentification(Host.app());
		Host.signPackage(Host.PACKAGE, "app.der");
		Host.signPackage("com.example.source", "app.der");
		Host.signPackage("com.example.old", "expired.der");
		Method signature = NativeIdentification.class.getDeclaredMethod("getSignatureForPackage", String.class);
		signature.setAccessible(true);
		// The expected answer is the DER bytes of app.der in Base64 without line breaks.
		String certificate = Base64.encodeToString(Host.certificate("app.der"), Base64.NO_WRAP);

		// A path under /data/data/<package>/lib maps to that package.
		assertEquals(certificate, signature.invoke(null, "/data/data/com.example.source/lib/libsource.so"));
		// A relative path also yields app.der's certificate.
		assertEquals(certificate, signature.invoke(null, "../lib/libcac.so"));
		// A bare "<package>.so" name maps to the package before ".so".
		assertEquals(certificate, signature.invoke(null, "com.example.source.so"));
		// Paths outside /data/data, packages that are not installed, and a package signed with
		// expired.der all give an empty string.
		assertEquals("", signature.invoke(null, "/system/lib/libsource.so"));
		assertEquals("", signature.invoke(null, "/data/data/com.example.none/lib/libsource.so"));
		assertEquals("", signature.invoke(null, "com.example.old.so"));
	}
}
