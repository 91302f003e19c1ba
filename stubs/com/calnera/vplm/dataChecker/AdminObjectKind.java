package com.calnera.vplm.dataChecker;

/**
 * STAND-IN FOR THE DATA CHECKER HOST - KIND OF THE ADMIN OBJECT AN ERROR IS WRITTEN FOR
 */
public enum AdminObjectKind {
	TYPE
}
