/*
 * Parcelable list of Items sent as a typed list, with each element written through Item's own
 * writeToParcel and rebuilt through Item.CREATOR.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a recording or a data store.
 */
public class ItemList implements Parcelable {
	/**
	 * Starts empty, so a default instance is sent as zero items rather than as a null list.
	 */
	private List<Item> items = new ArrayList<Item>();

	public ItemList() {
	}

	/**
	 * Keeps the caller's list without copying it, so later changes to that list show here.
	 */
	public ItemList(List<Item> items) {
		this.items = items;
	}

	public List<Item> getItems() {
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
	}

	public void readFromParcel(Parcel in) {
		// Replaces the list with a newly built one. If a null list was written, null comes back.
		items = in.createTypedArrayList(Item.CREATOR);
	}

	public static final Parcelable.Creator<ItemList> CREATOR = new Parcelable.Creator<ItemList>() {
		public ItemList createFromParcel(Parcel in) {
			ItemList result = new ItemList();
			result.readFromParcel(in);
			return result;
		}

		public ItemList[] newArray(int size) {
			return new ItemList[size];
		}
	};
}
