package com.intel.context.service;

parcelable PolicyMap;
