package mobi.melviria.common.app;

/**
 * The keyboard helper under the name some screens call it by.
 */
public class AppCommon extends SoftInputHelper {
}
