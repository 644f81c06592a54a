/*
 * Test host stand-in, not part of the app: Android below API 21 accepts implicit service intents (with a
 * warning), while Robolectric's ShadowContextImpl refuses them whatever the app targets. This shadow refuses them
 * only for apps that target API 21 or later.
 */
package com.intel.context.service;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowImplicitIntentContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
