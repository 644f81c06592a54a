/*
 * Parcelable carrying an identifier's name as one string. Unlike the other value types it is
 * filled through setName rather than a constructor, and CREATOR rebuilds it from an empty instance
 * through readFromParcel.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a context source registers about an identifier: its name.
 */
public class IdentifierInfo implements Parcelable {
	private String name;

	public IdentifierInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

	public void readFromParcel(Parcel in) {
		name = in.readString();
	}

	public static final Parcelable.Creator<IdentifierInfo> CREATOR = new Parcelable.Creator<IdentifierInfo>() {
		public IdentifierInfo createFromParcel(Parcel in) {
			IdentifierInfo result = new IdentifierInfo();
			result.readFromParcel(in);
			return result;
		}

		public IdentifierInfo[] newArray(int size) {
			return new IdentifierInfo[size];
		}
	};
}
