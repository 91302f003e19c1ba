package com.dassault_systemes.parameter_interfaces;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * STAND-IN FOR THE PARAMETER SERVICES - ENTRY POINT
 */
public class ParameterInterfacesServices {
	private static final String _AGGR_REL = "ParameterAggregation";					// PARAMETER AGGREGATION - RELATION - NAME

	// A PLM PARAMETER IS A BUSINESS OBJECT
	private static class PlmParameter extends BusinessObject implements IPlmParameter {
		PlmParameter(String id) {
			super(id);
		}
	}

	public static IPlmParameter getParameterById(Context context, String id) {
		return new PlmParameter(id);
	}

	// AGGREGATE COPY: THE PARAMETER COPIED WITH NEW IDS, UNDER THE COMPOSER, ORIGINATED NOW - THE RELATIONSHIP ID IS NOT USED
	public static IPlmParameterUtilities getPlmParameterUtilities() {
		return (context, composer_physicalid, parameter, relationship_id) -> {
			Map<String,String> copy = new LinkedHashMap<String,String>(context.find(((BusinessObject) parameter).getObjectId()));
			Map<String,String> aggregation = new LinkedHashMap<String,String>();
			aggregation.put("type", _AGGR_REL);
			aggregation.put("from", context.find(composer_physicalid).get("id"));
			aggregation.put("to", context.add(copy));
			aggregation.put("originated", new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(new Date()));
			context.add(aggregation);
			return new PlmParameter(copy.get("id"));
		};
	}
}
