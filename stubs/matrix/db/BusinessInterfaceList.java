package matrix.db;

import java.util.ArrayList;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - LIST OF INTERFACES
 */
public class BusinessInterfaceList extends ArrayList<BusinessInterface> { }
