package com.intel.context.service;

interface IItemObserver {
	int getHash();
}
