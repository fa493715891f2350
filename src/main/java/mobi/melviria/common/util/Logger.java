package mobi.melviria.common.util;

/**
 * The app's log under its other name; it logs as Logggz does.
 */
public class Logger extends Logggz {

	public Logger(Class<?> cls) {
		super(cls);
	}
}
