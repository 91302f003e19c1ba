package com.calnera.vplm.dataChecker;

import java.util.Hashtable;

/**
 * STAND-IN FOR THE DATA CHECKER HOST - ONE ERROR RECORD WRITTEN BY CHECK, HANDED BACK TO FIX
 */
public class DCError {
	public String objectId;										// OBJECT ID AS WRITTEN BY CHECK
	private final Hashtable<String,String> _hashtable_error;	// ERROR TABLE AS WRITTEN BY CHECK

	public DCError(String object_id, Hashtable<String,String> hashtable_error) {
		objectId = object_id;
		_hashtable_error = hashtable_error;
	}

	public Hashtable<String,String> getHashtableError() {
		return _hashtable_error;
	}
}
