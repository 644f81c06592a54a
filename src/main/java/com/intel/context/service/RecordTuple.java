/*
 * Parcelable holding what to record: the identifier, the options and the requested date and time,
 * all as strings. They cross in the fixed order identifier, options, dateTimeRequest, and
 * readFromParcel must read them in that same order. The tests pass empty strings for the options
 * and the time.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to record: the identifier, the recording options and the requested date and time.
 */
public class RecordTuple implements Parcelable {
	private String identifier;
	private String options;
	private String dateTimeRequest;

	public RecordTuple() {
	}

	public RecordTuple(String identifier, String options, String dateTimeRequest) {
		this.identifier = identifier;
		this.options = options;
		this.dateTimeRequest = dateTimeRequest;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getOptions() {
		return options;
	}

	public String getDateTimeRequest() {
		return dateTimeRequest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(options);
		dest.writeString(dateTimeRequest);
	}

	/**
	 * Must mirror writeToParcel. A change in one order that is not made in the other would
	 * silently shift the fields.
	 */
	public void readFromParcel(Parcel in) {
		identifier = in.readString();
		options = in.readString();
		dateTimeRequest = in.readString();
	}

	public static final Parcelable.Creator<RecordTuple> CREATOR = new Parcelable.Creator<RecordTuple>() {
		public RecordTuple createFromParcel(Parcel in) {
			RecordTuple result = new RecordTuple();
			result.readFromParcel(in);
			return result;
		}

		public RecordTuple[] newArray(int size) {
			return new RecordTuple[size];
		}
	};
}
