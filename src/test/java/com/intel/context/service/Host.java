package com.intel.context.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests need of the host: a client bound to CACService, the service's engine thread run
 * dry, and a signing certificate for an installed package.
 */
final class Host {
	static final String PACKAGE = "com.intel.context.service";
	static final String SERVICE_ACTION = "com.intel.context.service.CACService";

	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Binds to CACService as a client app does, with the app's own signing certificate. */
	static IContextFramework bind() throws Exception {
		signPackage(PACKAGE, "app.der");
		final IBinder[] binder = new IBinder[1];
		app().bindService(new Intent(SERVICE_ACTION), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		awaitEngineThread();
		return IContextFramework.Stub.asInterface(binder[0]);
	}

	/** Waits until what was posted to the service's engine thread has run. */
	static void awaitEngineThread() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		CACService.CACInst.inst().handler().post(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("engine thread is stuck");
	}

	/** The first broadcast of that action sent so far, or null. */
	static Intent sent(String action) {
		for (Object sent : shadowOf(app()).getBroadcastIntents().toArray())
			if (action.equals(((Intent) sent).getAction()))
				return (Intent) sent;
		return null;
	}

	/** Runs the main looper until a broadcast of that action has been sent, for up to 10 s. */
	static Intent awaitBroadcast(String action) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent sent = sent(action);
			if (sent != null)
				return sent;
			Thread.sleep(10);
		}
		throw new AssertionError("no broadcast of " + action);
	}

	/** Clears a static field, as a new process would have it. */
	static void clearStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static byte[] certificate(String name) throws Exception {
		try (InputStream in = Host.class.getResourceAsStream("/certs/" + name)) {
			return in.readAllBytes();
		}
	}

	/** Gives an installed package a signing certificate, as Android has for every app. */
	static void signPackage(String packageName, String certificate) throws Exception {
		PackageManager pm = app().getPackageManager();
		PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(packageName);
		if (info == null) {
			info = new PackageInfo();
			info.packageName = packageName;
			shadowOf(pm).installPackage(info);
			info = shadowOf(pm).getInternalMutablePackageInfo(packageName);
		}
		info.signatures = new Signature[] {new Signature(certificate(certificate))};
	}
}
