package matrix.db;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - AN INTERFACE, BY NAME
 */
public class BusinessInterface {
	private final String _name;

	public BusinessInterface(String name, Vault vault) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
