package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.PolicyMap;

interface IAccessControlBinder {
	boolean addPolicy(String policySetIdentifier, String xacmlPolicy, out CFExceptionContainer exception);
	PolicyMap getPolicies(String policySetIdentifier, String resourceIdentifier, out CFExceptionContainer exception);
	boolean removePolicy(String policySetIdentifier, String policyIdentifier, out CFExceptionContainer exception);
	boolean assertCredentials(int type, in byte[] credential, out CFExceptionContainer exception);
}
