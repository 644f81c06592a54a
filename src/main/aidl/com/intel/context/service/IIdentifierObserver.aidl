package com.intel.context.service;

interface IIdentifierObserver {
	int getHash();
}
