/*
 * Parcelable holding one data-set id string, written and read as a single string, so an unset id
 * arrives as null. CREATOR builds an empty instance and fills it through readFromParcel.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies the data set that a subscription or an update refers to.
 */
public class DataSetIdent implements Parcelable {
	private String id;

	/**
	 * The no-argument form is the one CREATOR fills. Callers use the String form.
	 */
	public DataSetIdent() {
	}

	public DataSetIdent(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
	}

	public static final Parcelable.Creator<DataSetIdent> CREATOR = new Parcelable.Creator<DataSetIdent>() {
		public DataSetIdent createFromParcel(Parcel in) {
			DataSetIdent result = new DataSetIdent();
			result.readFromParcel(in);
			return result;
		}

		public DataSetIdent[] newArray(int size) {
			return new DataSetIdent[size];
		}
	};
}
