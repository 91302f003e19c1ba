package matrix.db;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - AN ATTRIBUTE, BY NAME
 */
public class AttributeType {
	private final String _name;

	public AttributeType(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
