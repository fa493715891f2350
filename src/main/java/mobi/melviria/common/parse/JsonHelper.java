package mobi.melviria.common.parse;

/**
 * json的 解析转换  辅助类
 */
public class JsonHelper {

}
