package matrix.db;

import java.util.ArrayList;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - LIST OF ATTRIBUTE VALUES
 */
public class AttributeList extends ArrayList<Attribute> { }
