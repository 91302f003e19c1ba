package matrix.db;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - A POLICY, BY NAME
 */
public class Policy {
	private final String _name;

	public Policy(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
