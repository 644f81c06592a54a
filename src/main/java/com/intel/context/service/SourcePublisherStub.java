/*
 * Forwards each context update a remote source publishes to native code, tagged with the publisher
 * handle.
 */
package com.intel.context.service;

public class SourcePublisherStub extends ISourcePublisherBinder.Stub {

	public SourcePublisherStub(int sourcePublisher) {
		sPublisher = sourcePublisher;
	}
	private int sPublisher = 0;
	@Override
	public void PublishContextUpdate(DataSetIdent ident, Item item) {
		CACNative.publishContextUpdate(sPublisher, ident, item);
	}

}
