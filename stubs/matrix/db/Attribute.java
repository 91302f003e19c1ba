package matrix.db;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - AN ATTRIBUTE VALUE
 */
public class Attribute {
	private final AttributeType _type;
	private final String _value;

	public Attribute(AttributeType type, String value) {
		_type = type;
		_value = value;
	}

	public String getName() {
		return _type.getName();
	}

	public String getValue() {
		return _value;
	}
}
