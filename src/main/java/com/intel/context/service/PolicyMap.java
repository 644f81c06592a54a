/*
 * Parcelable map from policy id to policy text. It is sent as a count followed by key and value
 * string pairs. readFromParcel replaces the map with a new HashMap built from that count.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Policies of a policy set: policy id to XACML text.
 */
public class PolicyMap implements Parcelable {
	private Map<String, String> policies = new HashMap<String, String>();

	public PolicyMap() {
	}

	public Map<String, String> getPolicies() {
		return policies;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// With two policies the parcel holds 2, id1, text1, id2, text2. The pair order follows
		// HashMap iteration, so it is not fixed.
		dest.writeInt(policies.size());
		for (Map.Entry<String, String> policy : policies.entrySet()) {
			dest.writeString(policy.getKey());
			dest.writeString(policy.getValue());
		}
	}

	public void readFromParcel(Parcel in) {
		policies = new HashMap<String, String>();
		// Counts down from the written size, so a count of zero or less adds nothing. Java
		// evaluates the two readString arguments left to right, so the key is read before its
		// value.
		for (int i = in.readInt(); i > 0; i--)
			policies.put(in.readString(), in.readString());
	}

	public static final Parcelable.Creator<PolicyMap> CREATOR = new Parcelable.Creator<PolicyMap>() {
		public PolicyMap createFromParcel(Parcel in) {
			PolicyMap result = new PolicyMap();
			result.readFromParcel(in);
			return result;
		}

		public PolicyMap[] newArray(int size) {
			return new PolicyMap[size];
		}
	};
}
