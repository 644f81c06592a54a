/*
 * Tests each sub-binder of a client's accessor against the engine, with SourceEngineAccessStub and
 * SourcePublisherStub acting as a context source. They cover identifier visibility as a source
 * registers it, takes it offline and online and deregisters it. They also cover observer lists and
 * subscription counts, context-source registration, adding, finding and removing policies, and
 * recording, data stores and refusals in the historical interface.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A client app calls the sub-binders of its accessor; a context source calls the
 * binders that the engine gives it. The engine lives as long as the JVM, so names are per test.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientBindersTest {
	private IAccessor accessor;
	/**
	 * JUnit builds a new instance for each test, so these stubs and error start fresh each time,
	 * while the engine behind them does not.
	 */
	private final SourceEngineAccessStub source = new SourceEngineAccessStub(1);
	private final SourcePublisherStub sourcePublisher = new SourcePublisherStub(1);
	/**
	 * One container is reused across calls, so a refusal stays set until it is replaced. Tests
	 * that need to see one call's own refusal use a new container.
	 */
	private final CFExceptionContainer error = new CFExceptionContainer();

	@Before
	public void connect() throws Exception {
		accessor = Host.bind().getAccessor();
	}

	@Test
	public void identifiersOfASourceReachClientsWhileOnline() throws Exception {
		IIdentifierQueryBinder query = accessor.getIdentifierQueryInterfaceBinder();
		// A registered identifier shows up in the list, in getIdentifierInfo and in
		// identifierExists without setting error.
		assertTrue(source.RegisterIdentifier(identifier("place.7"), error));
		assertTrue(query.getContextList(error).contains("place.7"));
		assertEquals("place.7", query.getIdentifierInfo("place.7", error).getName());
		assertTrue(query.identifierExists("place.7"));
		assertNull(error.getE());

		// Going offline hides the identifier from both the list and identifierExists without
		// deregistering it. Going online again shows it.
		source.NotifyIdentifierOffline("place.7");
		assertFalse(query.getContextList(error).contains("place.7"));
		assertFalse(query.identifierExists("place.7"));
		source.NotifyIdentifierOnline("place.7");
		assertTrue(query.getContextList(error).contains("place.7"));
		assertTrue(query.identifierExists("place.7"));

		// After deregistration the identifier is gone. getIdentifierInfo reports a refusal through
		// error, the first call in this test expected to set it.
		source.DeregisterIdentifier("place.7", error);
		assertFalse(query.getContextList(error).contains("place.7"));
		assertFalse(query.identifierExists("place.7"));
		query.getIdentifierInfo("place.7", error);
		assertNotNull(error.getE());
	}

	@Test
	public void identifierObserverIsAddedOnceAndRemoved() throws Exception {
		IIdentifierQueryBinderStub query = (IIdentifierQueryBinderStub) accessor.getIdentifierQueryInterfaceBinder();
		IIdentifierObserver observer = identifierObserver(8);
		// Adding the same observer twice, or another observer with the same hash 8, keeps a single
		// entry, so duplicates are judged by getHash. Hash 88 adds a second entry. Removing the
		// first observer leaves only 88, read back through the native pointer.
		query.addIdentifierObserver(observer, error);
		query.addIdentifierObserver(observer, error);
		query.addIdentifierObserver(identifierObserver(8), error);
		assertEquals(1, query.list.size());
		query.addIdentifierObserver(identifierObserver(88), error);
		assertEquals(2, query.list.size());

		query.removeIdentifierObserver(observer, error);
		assertEquals(1, query.list.size());
		assertEquals(88, CACNative.getHash(query.list.get(0).nativePtr));
	}

	@Test
	public void itemObserverIsReleasedWithItsLastSubscription() throws Exception {
		source.RegisterIdentifier(identifier("item.9a"), error);
		source.RegisterIdentifier(identifier("item.9b"), error);
		SubscriptionStub subscriptions = (SubscriptionStub) accessor.getSubscriptionInterface();
		IItemObserver observer = itemObserver(9);

		// Two subscriptions by one observer share one list entry whose subscriptionCount is 2.
		// Each returned DataSetIdent carries the subscribed identifier.
		DataSetIdent a = subscriptions.addItemObserver(observer, new SubscriptionTuplet("item.9a"), error);
		DataSetIdent b = subscriptions.addItemObserver(observer, new SubscriptionTuplet("item.9b"), error);
		assertEquals("item.9a", a.getId());
		assertEquals(1, subscriptions.list.size());
		assertEquals(2, subscriptions.list.get(0).subscriptionCount);

		// The entry stays after the first removal (count 2 to 1) and goes with the second (count 1
		// to 0).
		assertTrue(subscriptions.removeItemObserver(observer, a, error));
		assertEquals(1, subscriptions.list.size());
		assertTrue(subscriptions.removeItemObserver(observer, b, error));
		assertTrue(subscriptions.list.isEmpty());
		assertNull(error.getE());
	}

	@Test
	public void itemSubscriptionsRemovedAllRefusedOrFailedKeepTheCount() throws Exception {
		source.RegisterIdentifier(identifier("item.9c"), error);
		source.RegisterIdentifier(identifier("item.9d"), error);
		SubscriptionStub subscriptions = (SubscriptionStub) accessor.getSubscriptionInterface();
		IItemObserver observer = itemObserver(99);
		DataSetIdent c = subscriptions.addItemObserver(observer, new SubscriptionTuplet("item.9c"), error);
		subscriptions.addItemObserver(observer, new SubscriptionTuplet("item.9d"), error);
		// removeAllItemObservers drops the entry whatever its count. A later removal by data set
		// then returns false.
		assertTrue(subscriptions.removeAllItemObservers(observer, error));
		assertTrue(subscriptions.list.isEmpty());
		assertFalse(subscriptions.removeItemObserver(observer, c, error));

		// An unregistered identifier returns null, sets error and adds no entry.
		assertNull(subscriptions.addItemObserver(observer, new SubscriptionTuplet("item.unknown"), error));
		assertNotNull(error.getE());
		assertTrue(subscriptions.list.isEmpty());

		// With one subscription on item.9c, neither a failed add nor the removal of a data set it
		// never subscribed to (item.9d) changes the count of 1. The real removal then takes it to
		// 0 and empties the list.
		subscriptions.addItemObserver(observer, new SubscriptionTuplet("item.9c"), error);
		assertNull(subscriptions.addItemObserver(observer, new SubscriptionTuplet("item.unknown"), error));
		assertEquals(1, subscriptions.list.get(0).subscriptionCount);
		assertFalse(subscriptions.removeItemObserver(observer, new DataSetIdent("item.9d"), error));
		assertEquals(1, subscriptions.list.get(0).subscriptionCount);
		assertTrue(subscriptions.removeItemObserver(observer, c, error));
		assertTrue(subscriptions.list.isEmpty());
	}

	@Test
	public void publisherRegistersAndUnregistersContextSources() throws Exception {
		IPublisherBinder publisher = accessor.getPublisherInterface();
		ISourceAccess remote = new ISourceAccess.Stub() { };
		// The caller's source binder reaches native code as the same object, which the shadow
		// records under the service name.
		publisher.RegisterContextSource("service.10", remote, error);
		assertSame(remote, ShadowCACNative.sources.get("service.10"));

		// Registering the same package twice is refused with an error on the second call.
		// Unregistering succeeds once and returns false the next time.
		assertTrue(publisher.RegisterNewContextSource("app", "com.example.source10", "http://localhost/source", error));
		assertNull(error.getE());
		assertFalse(publisher.RegisterNewContextSource("app", "com.example.source10", "http://localhost/source", error));
		assertNotNull(error.getE());
		assertTrue(publisher.UnregisterNewContextSource("com.example.source10", error));
		assertFalse(publisher.UnregisterNewContextSource("com.example.source10", error));
	}

	@Test
	public void policiesAreAddedFoundAndRemoved() throws Exception {
		IAccessControlBinder access = accessor.getAccessControlInterface();
		// The policy is found through its resource location.11 but not through battery.11. After
		// removal, a query with an empty resource finds nothing, and a second removal returns
		// false without setting error.
		String policy = "<Policy PolicyId=\"policy.11\"><Target><Resource>location.11</Resource></Target></Policy>";
		assertTrue(access.addPolicy("set.11", policy, error));
		assertEquals(policy, access.getPolicies("set.11", "location.11", error).getPolicies().get("policy.11"));
		assertTrue(access.getPolicies("set.11", "battery.11", error).getPolicies().isEmpty());
		assertTrue(access.removePolicy("set.11", "policy.11", error));
		assertTrue(access.getPolicies("set.11", "", error).getPolicies().isEmpty());
		assertFalse(access.removePolicy("set.11", "policy.11", error));
		assertNull(error.getE());
	}

	@Test
	public void policyWithoutIdAndForeignOrMissingCredentialsAreRefused() throws Exception {
		IAccessControlBinder access = accessor.getAccessControlInterface();
		// A policy without a PolicyId attribute is refused with an error.
		assertFalse(access.addPolicy("set.11", "<Policy><Target/></Policy>", error));
		assertNotNull(error.getE());

		byte[] own = Host.certificate("app.der");
		// The package's own certificate passes. The same bytes cut short by one, or expired.der,
		// fail. A null certificate throws RemoteException instead of returning false.
		assertTrue(access.assertCredentials(0, own, error));
		assertFalse(access.assertCredentials(0, Arrays.copyOf(own, own.length - 1), error));
		assertFalse(access.assertCredentials(0, Host.certificate("expired.der"), error));
		assertThrows(RemoteException.class, () -> access.assertCredentials(0, null, error));
	}

	@Test
	public void recordsKeepPublishedItemsAndStoresKeepStoredOnes() throws Exception {
		IHistoricalBinder historical = accessor.getHistoricalInterface();
		RecordTuple tuple = new RecordTuple("history.12", "", "");
		// Items published for the recorded identifier after recordContext are kept in publish
		// order. getDataSet for the same tuple returns the same record id.
		String record = historical.recordContext(tuple, error);
		sourcePublisher.PublishContextUpdate(new DataSetIdent("history.12"), new Item("one"));
		sourcePublisher.PublishContextUpdate(new DataSetIdent("history.12"), new Item("two"));
		assertEquals(record, historical.getDataSet(tuple, "", error));
		assertEquals(Arrays.asList("one", "two"), values(historical.getStoredData(record, error)));

		// After cancellation a third publish is not added, and the record keeps its two items.
		assertTrue(historical.cancelRecordContext(record, error));
		sourcePublisher.PublishContextUpdate(new DataSetIdent("history.12"), new Item("three"));
		assertEquals(Arrays.asList("one", "two"), values(historical.getStoredData(record, error)));

		// A data store keeps the items given to storeData in the order they were stored.
		String store = historical.createDataStore(new DataStoreTuple("steps", "", "int"), error);
		assertTrue(historical.storeData(store, new Item("10"), error));
		assertTrue(historical.storeData(store, new Item("20"), error));
		assertEquals(Arrays.asList("10", "20"), values(historical.getStoredData(store, error)));
		assertNull(error.getE());
	}

	@Test
	public void unknownDataSetsAndStoppedRecordsAreRefused() throws Exception {
		IHistoricalBinder historical = accessor.getHistoricalInterface();
		assertFalse(historical.storeData("store.unknown", new Item("1"), error));
		assertNotNull(error.getE());
		// Each refused call gets a new container, so each assertion sees the error that this call
		// set, not one left from an earlier call.
		CFExceptionContainer refused = new CFExceptionContainer();
		assertNull(historical.getStoredData("store.unknown", refused));
		assertNotNull(refused.getE());
		refused = new CFExceptionContainer();
		assertNull(historical.getDataSet(new RecordTuple("history.none", "", ""), "", refused));
		assertNotNull(refused.getE());
		refused = new CFExceptionContainer();
		assertFalse(historical.cancelRecordContext("record.unknown", refused));
		assertNotNull(refused.getE());
	}

	private static IdentifierInfo identifier(String name) {
		IdentifierInfo info = new IdentifierInfo();
		info.setName(name);
		return info;
	}

	/**
	 * The observers differ only in the hash they return, which the engine uses to tell them apart.
	 */
	private static IIdentifierObserver identifierObserver(final int hash) {
		return new IIdentifierObserver.Stub() {
			public int getHash() {
				return hash;
			}
		};
	}

	/**
	 * Package-private, because CACServiceTest builds item observers with it too.
	 */
	static IItemObserver itemObserver(final int hash) {
		return new IItemObserver.Stub() {
			public int getHash() {
				return hash;
			}
		};
	}

	private static List<String> values(ItemList items) {
		List<String> values = new ArrayList<String>();
		for (Item item : items.getItems())
			values.add(item.getValue());
		return values;
	}
}
