package com.dassault_systemes.parameter_interfaces;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * STAND-IN FOR THE PARAMETER SERVICES - OPERATIONS ON PLM PARAMETERS
 */
public interface IPlmParameterUtilities {
	IPlmParameter aggregateCopy(Context context, String composer_physicalid, IPlmParameter parameter, String relationship_id) throws MatrixException;
}
