/*
 * Maps the path of a native file to an installed package name and returns that package's first
 * signing certificate, Base64-encoded, provided the certificate is currently within its validity
 * period. The PackageManager comes lazily from a Context captured by the first constructed
 * instance, so an instance must be constructed before getInstance or getSignatureForPackage is
 * called. Any failure yields an empty string rather than an exception.
 */
package com.intel.context.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class NativeIdentification {

	private static final String PACKAGE_NAME_PREFIX = "com.";
	private static final String OWN_LIB_DIR = "../lib/";
	private static final String APP_DATA_DIR = "/data/data/";
	private static final String INTEL_PACKAGE_NAME = "com.intel.context.service";
	private static Context serviceContext = null;
	private static NativeIdentification instance = null;
	private static PackageManager pm = null;

	/**
	 * Only the first constructed instance records its context; later constructions leave both
	 * static fields unchanged.
	 */
	public NativeIdentification(Context context) {
		if (instance == null) {
			serviceContext = context;
			instance = this;
		}
	}

	/**
	 * @return the pm
	 */
	public static PackageManager getInstance() {
		// Cached after the first call and built from serviceContext, which is only set by the
		// constructor.
		if (pm == null) {
			pm = serviceContext.getPackageManager();
		}

		return pm;
	}

	/**
	 * Given the path of a native file, derive the package name and return
	 * the Base64 encoded signing certificate of that package.
	 * 
	 * @param filePath
	 * @return the encoded certificate, or an empty string if it can't be obtained
	 */
	private static String getSignatureForPackage(String filePath) {
		String ret = "";
		// For example, "/data/data/com.example.app/lib/libx.so" becomes
		// "com.example.app/lib/libx.so" after the prefix is removed, and then "com.example.app"
		// after cutting at the first '/'.
		if (filePath.startsWith(APP_DATA_DIR)) {
			String temp = filePath.replace(APP_DATA_DIR, "");
			filePath = temp.substring(0, temp.indexOf('/'));
		} else if (filePath.startsWith(OWN_LIB_DIR)) {
			// Paths relative to the service's own lib directory are attributed to the service's
			// own package.
			filePath = INTEL_PACKAGE_NAME;
		} else if (filePath.startsWith(PACKAGE_NAME_PREFIX)) {
			// Drops the last dot-separated segment; for example, "com.example.mod.so" becomes
			// "com.example.mod".
			filePath = filePath.substring(0, filePath.lastIndexOf('.'));
		} else {
			// this is not from a package path. Ignore
			return ret;
		}
		PackageManager pm = NativeIdentification.getInstance();
		InputStream input = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(filePath,
					PackageManager.GET_SIGNATURES);
			// Only the first signature is used, even if the package has several.
			byte[] cert = packageInfo.signatures[0].toByteArray();
			input = new ByteArrayInputStream(cert);
			CertificateFactory certificateFac = CertificateFactory
					.getInstance("X509");
			X509Certificate c = (X509Certificate) certificateFac
					.generateCertificate(input);

			// Throws if the certificate is expired or not yet valid, which lands in the catch and
			// leaves ret empty.
			c.checkValidity();
			// Encodes the raw signature bytes as one line, not a re-encoding of the parsed
			// certificate.
			ret = Base64.encodeToString(cert, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("NativeIdentification", "Invalid Certificate: " + e);
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return ret;
	}

}
