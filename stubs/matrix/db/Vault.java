package matrix.db;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - A VAULT, BY NAME
 */
public class Vault {
	private final String _name;

	public Vault(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
