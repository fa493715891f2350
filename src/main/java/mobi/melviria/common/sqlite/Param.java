package mobi.melviria.common.sqlite;

/**
 * One condition of a Where: "[logic] name operator ?", its value bound as an argument. The logic
 * word ("AND" unless given, or "OR") joins it to the condition before it.
 */
public class Param {

	final String mLogic;
	final String mName;
	final String mOperator;
	final Object mValue;

	public Param(String name, Object value) {
		this("AND", name, "=", value);
	}

	public Param(String name, String operator, Object value) {
		this("AND", name, operator, value);
	}

	public Param(String logic, String name, String operator, Object value) {
		mLogic = logic;
		mName = name;
		mOperator = operator;
		mValue = value;
	}
}
