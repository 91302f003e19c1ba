package matrix.db;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - CARRIES OUT THE ONE COMMAND THE RULE SENDS:
 * mod bus OBJECT remove access businessobject KEY
 */
public class MQLCommand {
	private static final Pattern _REMOVE_ACCESS = Pattern.compile("mod bus (\\S+) remove access businessobject (\\S+)");

	public boolean executeCommand(Context context, String command, String[] args) throws MatrixException {
		for (int i = args.length; i > 0; i--)
			command = command.replace("$" + i, args[i - 1]);
		Matcher remove_access = _REMOVE_ACCESS.matcher(command);
		if (!remove_access.matches())
			throw new MatrixException("The stand-in does not carry out: " + command);
		Context.remove(context.find(remove_access.group(1)), "access", remove_access.group(2));
		return true;
	}
}
