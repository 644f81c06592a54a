/*
 * Identifies a calling process for the service. It maps a pid to its process name by scanning
 * running app processes, then uses that name as a package name to fetch and check signing
 * certificates. It also reports the first account name on the device.
 */
package com.intel.context.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

public class ClientIdentification {

	private static final String TAG = "ClientIdentification";
	private Context mServiceContext;

	public ClientIdentification (Context serviceContext)
	{
		mServiceContext = serviceContext;
	}

	/**
	 * Linear scan over running processes. Returns "" if no process has the pid, and the process
	 * name is returned as the package name.
	 */
	public String getPackageName (int callingPid)
	{
		String packageName = "";
		ActivityManager am = (ActivityManager) mServiceContext.getSystemService(Context.ACTIVITY_SERVICE);
		List< ActivityManager.RunningAppProcessInfo > processList = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> processIterator = processList.iterator();
		
		while (processIterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = processIterator.next();
			if (info.pid == callingPid) {
				Log.d(TAG,"Proces Id: " + callingPid + " Process name: " + info.processName);
				packageName = info.processName;
				break;
			}
		}
		return packageName;
	}

	/**
	 * Uses the first account returned, or "Anonymous" when there are none.
	 */
	public String getApplicationUser()
	{
		String appUser;
		AccountManager am = AccountManager.get(mServiceContext);
		Account[] ac = am.getAccounts();

		if (ac.length > 0) {
			appUser = ac[0].name;
		} else {
			appUser = "Anonymous";
		}

		return appUser;
	}

	/**
	 * Checks each signature's certificate dates. The Base64 of the last valid one is returned, so
	 * with several signatures later ones overwrite earlier ones. Any expired or not-yet-valid
	 * certificate returns "" at once, and an unknown package also yields "".
	 */
	public String getApplicationSignatureByPid(int callingPid) {
		String signStr = "";
		String packageName = getPackageName(callingPid);
		PackageManager packageManager = mServiceContext.getPackageManager();

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			for (Signature sig : packageInfo.signatures) {
				if (sig != null) {
					X509Certificate cert = createCert(sig.toByteArray());
					try {
						cert.checkValidity();
						signStr = Base64.encodeToString(sig.toByteArray(), Base64.NO_WRAP);
					} catch(CertificateExpiredException e) {
						Log.e(TAG, "Invalid Certificate: " + e);
						return "";
					} catch(CertificateNotYetValidException e) {
						Log.e(TAG, "Invalid Certificate: " + e);
						return "";
					}
				}
			}
		} catch(PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error getting package info" + e);
		}

		return signStr;
	}

	/**
	 * Returns null when the bytes cannot be parsed as an X.509 certificate.
	 */
	private static X509Certificate createCert(byte[] bytes) {
		X509Certificate cert = null;
		
		try {
			cert = X509Certificate.getInstance(bytes);
		} catch(CertificateException e) {
			Log.e(TAG, "Error getting Certificate Instance: " + e);
		}
		return cert;
	}
}
