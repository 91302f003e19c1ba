package com.dassault_systemes.parameter_interfaces;

/**
 * STAND-IN FOR THE PARAMETER SERVICES - A PLM PARAMETER
 */
public interface IPlmParameter { }
