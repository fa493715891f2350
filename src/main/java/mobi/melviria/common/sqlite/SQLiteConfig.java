package mobi.melviria.common.sqlite;

import java.util.List;

/**
 * A database's file name, version, and the scripts that create its tables, in order.
 */
public abstract class SQLiteConfig {

	public abstract int getVersion();

	public abstract String getName();

	public abstract List<String> getTables();
}
