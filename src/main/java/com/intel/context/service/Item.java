/*
 * Parcelable wrapping one context value as a string. ItemList sends lists of it and reads them
 * back through Item.CREATOR, so writeToParcel and readFromParcel must stay symmetric.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One context value.
 */
public class Item implements Parcelable {
	private String value;

	public Item() {
	}

	public Item(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
	}

	public void readFromParcel(Parcel in) {
		value = in.readString();
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel in) {
			Item result = new Item();
			result.readFromParcel(in);
			return result;
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
