/*
 * Stand-in for the native engine (libcac and the libraries it loads), which is not rebuilt here: a Robolectric
 * shadow of CACNative, named in robolectric.properties. It keeps the engine's state in memory, answers from what
 * it was given, and puts a CFException into the CFExceptionContainer where it refuses a request.
 */
package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(CACNative.class)
public class ShadowCACNative {
	private static final Pattern POLICY_ID = Pattern.compile("<(?:\\w+:)?Policy\\s[^>]*?\\bPolicyId\\s*=\\s*[\"']([^\"']+)[\"']");

	/** What Java handed to the engine: references and paths, by the name of the call. */
	static final Map<String, Object> refs = new HashMap<String, Object>();
	static boolean started = false;
	private static int lastHandle = 0;
	/** Accessor handle to appUser, appName, certificate. */
	static final Map<Integer, String[]> accessors = new HashMap<Integer, String[]>();
	private static final Map<String, IdentifierInfo> identifiers = new HashMap<String, IdentifierInfo>();
	private static final Set<String> online = new LinkedHashSet<String>();
	private static final Map<Integer, IInterface> observers = new HashMap<Integer, IInterface>();
	private static final Map<Integer, List<String>> subscriptions = new HashMap<Integer, List<String>>();
	/** Running recordings: record id to the identifier recorded. */
	private static final Map<String, String> recording = new HashMap<String, String>();
	private static final Map<String, List<Item>> records = new HashMap<String, List<Item>>();
	private static final Map<String, List<Item>> stores = new HashMap<String, List<Item>>();
	private static final Map<String, Map<String, String>> policySets = new HashMap<String, Map<String, String>>();
	private static final Map<String, String[]> newSources = new HashMap<String, String[]>();
	static final Map<String, Object> sources = new HashMap<String, Object>();

	private static int newHandle() {
		return ++lastHandle;
	}

	private static void refuse(CFExceptionContainer exception, String message) {
		if (exception != null)
			exception.setE(new CFException(message));
	}

	@Implementation
	protected static synchronized void storeObjectRef(Object object) {
		refs.put("storeObjectRef", object);
	}

	@Implementation
	protected static synchronized void storeServiceRef(Object object) {
		refs.put("storeServiceRef", object);
	}

	@Implementation
	protected static synchronized void storeKeyStoreRef(Object object) {
		refs.put("storeKeyStoreRef", object);
	}

	@Implementation
	protected static synchronized void storeConfigPath(String configPath) {
		refs.put("storeConfigPath", configPath);
	}

	@Implementation
	protected static synchronized void storeLogPath(String logPath) {
		refs.put("storeLogPath", logPath);
	}

	@Implementation
	protected static synchronized boolean Start() {
		started = true;
		return true;
	}

	@Implementation
	protected static synchronized boolean Stop() {
		started = false;
		accessors.clear();
		return true;
	}

	@Implementation
	protected static synchronized int CreateAccessor(String appUser, String appName, String certificate) {
		if (!started)
			return 0;
		int accessor = newHandle();
		accessors.put(accessor, new String[] {appUser, appName, certificate});
		return accessor;
	}

	@Implementation
	protected static synchronized void DestroyAccessor(int accessor) {
		accessors.remove(accessor);
	}

	@Implementation
	protected static synchronized int getIdentifierInfo(int accessor, String identifier, Object object, CFExceptionContainer exception) {
		IdentifierInfo info = identifiers.get(identifier);
		if (info == null)
			refuse(exception, "Unknown identifier: " + identifier);
		else
			((IdentifierInfo) object).setName(info.getName());
		return 0;
	}

	@Implementation
	protected static synchronized int IdentifierExists(String identifier, Object object, int accessor) {
		((CFBoolean) object).setValue(online.contains(identifier));
		return 0;
	}

	@Implementation
	protected static synchronized void registerIdentifier(int accessor, IdentifierInfo info, CFExceptionContainer exception) {
		identifiers.put(info.getName(), info);
		online.add(info.getName());
	}

	@Implementation
	protected static synchronized void deregisterIdentifier(int accessor, String identifier, CFExceptionContainer exception) {
		if (identifiers.remove(identifier) == null)
			refuse(exception, "Unknown identifier: " + identifier);
		online.remove(identifier);
	}

	@SuppressWarnings("unchecked")
	@Implementation
	protected static synchronized int getContextList(int accessor, Object object, CFExceptionContainer exception) {
		((List<String>) object).addAll(online);
		return 0;
	}

	@Implementation
	protected static synchronized void registerContextSource(int accessor, String identifier, Object object, CFExceptionContainer exception) {
		sources.put(identifier, object);
	}

	@Implementation
	protected static synchronized void notifyIdentifierOnline(int accessor, String identifier) {
		if (identifiers.containsKey(identifier))
			online.add(identifier);
	}

	@Implementation
	protected static synchronized void notifyIdentifierOffline(int accessor, String identifier) {
		online.remove(identifier);
	}

	@Implementation
	protected static synchronized void addIdentifierObserver(int accessor, IIdentifierObserver observer, Object observerType, CFExceptionContainer exception) {
		int handle = newHandle();
		observers.put(handle, observer);
		((ObserverData) observerType).nativePtr = handle;
	}

	@Implementation
	protected static synchronized int getHash(int observer) {
		IInterface remote = observers.get(observer);
		try {
			if (remote instanceof IItemObserver)
				return ((IItemObserver) remote).getHash();
			if (remote instanceof IIdentifierObserver)
				return ((IIdentifierObserver) remote).getHash();
		} catch (RemoteException e) {
			System.err.println("Observer is gone: " + e);
		}
		return 0;
	}

	@Implementation
	protected static synchronized void releaseIdentifierObserver(int observer) {
		observers.remove(observer);
	}

	@Implementation
	protected static synchronized void removeIdentifierObserver(int accessor, int observer, CFExceptionContainer exception) {
		observers.remove(observer);
	}

	@Implementation
	protected static synchronized DataSetIdent addItemObserver(int accessor, IItemObserver observer, SubscriptionTuplet tuplet, Object observerType, CFExceptionContainer exception) {
		String identifier = tuplet.getIdentifier();
		if (!online.contains(identifier)) {
			refuse(exception, "Identifier not available: " + identifier);
			return null;
		}
		ObserverData data = (ObserverData) observerType;
		if (data.nativePtr == 0) {
			data.nativePtr = newHandle();
			observers.put(data.nativePtr, observer);
			subscriptions.put(data.nativePtr, new ArrayList<String>());
		}
		subscriptions.get(data.nativePtr).add(identifier);
		return new DataSetIdent(identifier);
	}

	@Implementation
	protected static synchronized void releaseItemObserver(int observer) {
		observers.remove(observer);
		subscriptions.remove(observer);
	}

	@Implementation
	protected static synchronized boolean RemoveItemObserver(int accessor, int observer, DataSetIdent ident, CFExceptionContainer exception) {
		List<String> subscribed = subscriptions.get(observer);
		return subscribed != null && subscribed.remove(ident.getId());
	}

	@Implementation
	protected static synchronized boolean RemoveAllItemObservers(int accessor, int observer, CFExceptionContainer exception) {
		List<String> subscribed = subscriptions.get(observer);
		boolean removed = subscribed != null && !subscribed.isEmpty();
		if (subscribed != null)
			subscribed.clear();
		return removed;
	}

	@Implementation
	protected static synchronized void publishContextUpdate(int accessor, DataSetIdent ident, Item item) {
		for (Map.Entry<String, String> record : recording.entrySet())
			if (record.getValue().equals(ident.getId()))
				records.get(record.getKey()).add(item);
	}

	@Implementation
	protected static synchronized String recordContext(int accessor, RecordTuple tuplet, CFExceptionContainer exception) {
		String id = "record-" + newHandle();
		recording.put(id, tuplet.getIdentifier());
		records.put(id, new ArrayList<Item>());
		return id;
	}

	@Implementation
	protected static synchronized boolean cancelRecordContext(int accessor, String recordIdentifier, CFExceptionContainer exception) {
		if (recording.remove(recordIdentifier) != null)
			return true;
		refuse(exception, "No running record: " + recordIdentifier);
		return false;
	}

	@Implementation
	protected static synchronized String createDataStore(int accessor, DataStoreTuple tuplet, CFExceptionContainer exception) {
		String id = "store-" + newHandle();
		stores.put(id, new ArrayList<Item>());
		return id;
	}

	@Implementation
	protected static synchronized boolean assertCredentials(int accessor, int type, byte[] credential, int length, CFExceptionContainer exception) {
		String[] client = accessors.get(accessor);
		return client != null && Base64.getEncoder().encodeToString(Arrays.copyOf(credential, length)).equals(client[2]);
	}

	@Implementation
	protected static synchronized PolicyMap getPolicies(int accessor, String policySetIdentifier, String resourceIdentifier, CFExceptionContainer exception) {
		PolicyMap result = new PolicyMap();
		Map<String, String> policies = policySets.get(policySetIdentifier);
		if (policies != null)
			for (Map.Entry<String, String> policy : policies.entrySet())
				if (resourceIdentifier == null || policy.getValue().contains(resourceIdentifier))
					result.getPolicies().put(policy.getKey(), policy.getValue());
		return result;
	}

	@Implementation
	protected static synchronized boolean addPolicy(int accessor, String policySetIdentifier, String xacmlPolicy, CFExceptionContainer exception) {
		Matcher policyId = POLICY_ID.matcher(xacmlPolicy);
		if (!policyId.find()) {
			refuse(exception, "The policy has no PolicyId");
			return false;
		}
		if (!policySets.containsKey(policySetIdentifier))
			policySets.put(policySetIdentifier, new HashMap<String, String>());
		policySets.get(policySetIdentifier).put(policyId.group(1), xacmlPolicy);
		return true;
	}

	@Implementation
	protected static synchronized boolean removePolicy(int accessor, String policySetIdentifier, String policyIdentifier, CFExceptionContainer exception) {
		Map<String, String> policies = policySets.get(policySetIdentifier);
		return policies != null && policies.remove(policyIdentifier) != null;
	}

	@Implementation
	protected static synchronized boolean registerNewContextSource(int accessor, String type, String name, String address, CFExceptionContainer exception) {
		if (newSources.containsKey(name)) {
			refuse(exception, "Context source already registered: " + name);
			return false;
		}
		newSources.put(name, new String[] {type, address});
		return true;
	}

	@Implementation
	protected static synchronized boolean unregisterNewContextSource(int accessor, String identifier, CFExceptionContainer exception) {
		return newSources.remove(identifier) != null;
	}

	@Implementation
	protected static synchronized ItemList getStoredData(int accessor, String type, CFExceptionContainer exception) {
		List<Item> items = records.containsKey(type) ? records.get(type) : stores.get(type);
		if (items == null) {
			refuse(exception, "Unknown data set: " + type);
			return null;
		}
		return new ItemList(new ArrayList<Item>(items));
	}

	@Implementation
	protected static synchronized String getDataSet(int accessor, RecordTuple recordTuple, String dataSetIdent, CFExceptionContainer exception) {
		for (Map.Entry<String, String> record : recording.entrySet())
			if (record.getValue().equals(recordTuple.getIdentifier()))
				return record.getKey();
		refuse(exception, "No running record of " + recordTuple.getIdentifier());
		return null;
	}

	@Implementation
	protected static synchronized boolean storeData(int accessor, String id, Item item, CFExceptionContainer exception) {
		List<Item> store = stores.get(id);
		if (store == null) {
			refuse(exception, "Unknown data store: " + id);
			return false;
		}
		return store.add(item);
	}
}
