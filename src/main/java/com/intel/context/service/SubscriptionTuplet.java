/*
 * Parcelable naming the identifier that an item observer subscribes to, sent as a single string.
 * In the tests, addItemObserver answers with a DataSetIdent whose id equals this identifier. An
 * unregistered identifier gives null and sets the error.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The identifier whose items an item observer subscribes to.
 */
public class SubscriptionTuplet implements Parcelable {
	private String identifier;

	public SubscriptionTuplet() {
	}

	public SubscriptionTuplet(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
	}

	public void readFromParcel(Parcel in) {
		identifier = in.readString();
	}

	public static final Parcelable.Creator<SubscriptionTuplet> CREATOR = new Parcelable.Creator<SubscriptionTuplet>() {
		public SubscriptionTuplet createFromParcel(Parcel in) {
			SubscriptionTuplet result = new SubscriptionTuplet();
			result.readFromParcel(in);
			return result;
		}

		public SubscriptionTuplet[] newArray(int size) {
			return new SubscriptionTuplet[size];
		}
	};
}
