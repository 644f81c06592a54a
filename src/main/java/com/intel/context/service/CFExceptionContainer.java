/*
 * Carries a refused request's CFException across a binder call as an out parameter. Only the
 * message crosses the binder: writeToParcel sends a presence flag and then the message.
 * readFromParcel builds a new CFException from that message, so the stack trace is not kept.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Out parameter of the binder calls: holds the CFException of a refused request, or null.
 */
public class CFExceptionContainer implements Parcelable {
	private CFException e = null;

	public CFExceptionContainer() {
	}

	public CFException getE() {
		return e;
	}

	public void setE(CFException e) {
		this.e = e;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag 1 means a message string follows. The flag 0 makes the receiving side set e to
		// null.
		dest.writeInt(e != null ? 1 : 0);
		if (e != null)
			dest.writeString(e.getMessage());
	}

	public void readFromParcel(Parcel in) {
		e = in.readInt() != 0 ? new CFException(in.readString()) : null;
	}

	public static final Parcelable.Creator<CFExceptionContainer> CREATOR = new Parcelable.Creator<CFExceptionContainer>() {
		public CFExceptionContainer createFromParcel(Parcel in) {
			CFExceptionContainer container = new CFExceptionContainer();
			container.readFromParcel(in);
			return container;
		}

		public CFExceptionContainer[] newArray(int size) {
			return new CFExceptionContainer[size];
		}
	};
}
