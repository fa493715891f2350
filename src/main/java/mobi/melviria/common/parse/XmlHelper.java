/*
 * Turns an XML string into a DOM Document through a DocumentBuilderFactory that has external
 * entity features switched off where the parser allows it, and reads the text of a node's first
 * child. getDocument reports any parsing failure through the log and returns null rather than
 * throwing.
 */
package mobi.melviria.common.parse;

import android.annotation.SuppressLint;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobi.melviria.common.util.Logggz;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * xml的 解析转换 辅助类
 */
public class XmlHelper {

	/**
	 * 将xml转换成dom
	 * 
	 * @param xmlString
	 *            xml字符串
	 * @return dom类型的xml，失败返回null
	 */
	public static Document getDocument(String xmlString) {
		Document document = null;
		// A fresh factory is built on each call, so the feature settings below affect only this
		// parse.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体；解析器不支持这些特性时忽略
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			String encoding = "UTF-8";
			// Encodes the string with the platform default charset and decodes those bytes as
			// UTF-8; a null xmlString throws here and ends up in the catch, giving null.
			xmlString = new String(xmlString.getBytes(), encoding);
			StringReader sr = new StringReader(xmlString);
			InputSource is = new InputSource(sr);
			document = builder.parse(is);
		} catch (Exception e) {
			Logggz.printStackTrace(e);
			Logggz.e("xmlString2Document", "xml转换成dom失败了！");
		}
		// Null when any step above failed.
		return document;
	}

	/**
	 * 获取插入文本值，就是<x>xxxx</x> 获取xxxx
	 * 
	 * @param ndParent
	 *            父节点
	 */
	@SuppressLint("NewApi")
	private String getInnerText(Node ndParent) {
		if (ndParent != null) {
			Node ndFirst = ndParent.getFirstChild();
			if (ndFirst != null) {
				// Only the first child is read, so for <x>xxxx</x> this is the text node holding
				// xxxx.
				return ndFirst.getTextContent();
			}
			return null;
		} else {
			return null;
		}
	}

}
