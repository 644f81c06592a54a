package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
