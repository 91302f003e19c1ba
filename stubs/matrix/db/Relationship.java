/*
 * Each call looks the relationship up by id in the context's records, so an unknown id throws
 * MatrixException.
 */
package matrix.db;

import matrix.util.MatrixException;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - A RELATIONSHIP, MADE FROM ITS ID
 */
public class Relationship {
	final String id;
	private boolean _open = false;

	public Relationship(String rel_id) {
		id = rel_id;
	}

	public void open(Context context) throws MatrixException {
		context.find(id);
		_open = true;
	}

	public boolean isOpen() {
		return _open;
	}

	public void close(Context context) {
		_open = false;
	}

	// THE FLAG IS NOT USED BY THE STAND-IN
	public BusinessInterfaceList getBusinessInterfaces(Context context, boolean all) throws MatrixException {
		BusinessInterfaceList interfaces = new BusinessInterfaceList();
		for (String name : Context.list(context.find(id).get("interface")))
			interfaces.add(new BusinessInterface(name, context.getVault()));
		return interfaces;
	}

	public void removeBusinessInterface(Context context, BusinessInterface business_interface) throws MatrixException {
		if (!Context.remove(context.find(id), "interface", business_interface.getName()))
			throw new MatrixException("No interface " + business_interface.getName() + " on relationship " + id);
	}
}
