package com.intel.context.service;

import com.intel.context.service.DataSetIdent;
import com.intel.context.service.Item;

interface ISourcePublisherBinder {
	void PublishContextUpdate(in DataSetIdent ident, in Item item);
}
