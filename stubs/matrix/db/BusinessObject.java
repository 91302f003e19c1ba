package matrix.db;

import matrix.util.MatrixException;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - A BUSINESS OBJECT, MADE FROM ITS ID OR PHYSICALID
 * Every change lands in the in-memory data at once.
 */
public class BusinessObject {
	private final String _id;
	private boolean _open = false;

	public BusinessObject(String id) {
		_id = id;
	}

	// THE ID, EVEN WHEN MADE FROM A PHYSICALID
	public String getObjectId() throws MatrixException {
		return Context.current.find(_id).get("id");
	}

	public void open(Context context) throws MatrixException {
		context.find(_id);
		_open = true;
	}

	public boolean isOpen() {
		return _open;
	}

	public void close(Context context) {
		_open = false;
	}

	public String getVault(Context context) throws MatrixException {
		return context.find(_id).get("vault");
	}

	public void setPolicy(Context context, Policy policy) throws MatrixException {
		context.find(_id).put("policy", policy.getName());
	}

	public void setVault(Context context, Vault vault) throws MatrixException {
		context.find(_id).put("vault", vault.getName());
	}

	public void setAttributeValues(Context context, AttributeList attribute_list) throws MatrixException {
		for (Attribute attribute : attribute_list)
			context.find(_id).put("attribute[" + attribute.getName() + "]", attribute.getValue());
	}

	// CHANGES HAVE ALREADY LANDED: NOTHING IS LEFT TO UPDATE
	public void update(Context context) { }

	// DELETES THE RELATIONSHIP
	public void disconnect(Context context, Relationship relationship) throws MatrixException {
		context.records.remove(context.find(relationship.id));
	}
}
