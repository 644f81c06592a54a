/*
 * Parcelable holding the three strings that describe a data store to create: type, options and
 * value schema. The parcel carries no field names, so writeToParcel and readFromParcel must keep
 * the same order: type, options, valueSchema.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A data store to create: its type, options and value schema.
 */
public class DataStoreTuple implements Parcelable {
	private String type;
	private String options;
	private String valueSchema;

	public DataStoreTuple() {
	}

	public DataStoreTuple(String type, String options, String valueSchema) {
		this.type = type;
		this.options = options;
		this.valueSchema = valueSchema;
	}

	public String getType() {
		return type;
	}

	public String getOptions() {
		return options;
	}

	public String getValueSchema() {
		return valueSchema;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(options);
		dest.writeString(valueSchema);
	}

	/**
	 * Reads back in writeToParcel's order. Swapping two lines here would silently swap those
	 * fields instead of failing.
	 */
	public void readFromParcel(Parcel in) {
		type = in.readString();
		options = in.readString();
		valueSchema = in.readString();
	}

	public static final Parcelable.Creator<DataStoreTuple> CREATOR = new Parcelable.Creator<DataStoreTuple>() {
		public DataStoreTuple createFromParcel(Parcel in) {
			DataStoreTuple result = new DataStoreTuple();
			result.readFromParcel(in);
			return result;
		}

		public DataStoreTuple[] newArray(int size) {
			return new DataStoreTuple[size];
		}
	};
}
