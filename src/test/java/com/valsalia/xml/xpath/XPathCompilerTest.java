package com.valsalia.xml.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlContainer;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlUtils;
import com.valsalia.xml.parse.ExprNode;
import com.valsalia.xml.parse.XmlDocumentParser;

class XPathCompilerTest {

	@Test
	void evaluatesNameTestOnParsedDocument() throws SQLException, XmlException {
		XmlContainer doc = XmlDocumentParser.parseString("<books><book id=\"1\"/></books>");
		XmlDocumentParser parser = new XmlDocumentParser(null, new StorageConfig(0, null, null, null));
		Object book = parser.evaluateXPath("book");
		assertTrue(XmlUtils.matchesNameTest(doc.body.findChildByName("book", false), book, false));
		assertFalse(XmlUtils.matchesNameTest(doc.body, book, false));
	}

	@Test
	void predicateComparisonsSelectTheMatchingNodes() throws SQLException, XmlException {
		XmlContainer doc = XmlDocumentParser.parseString("<books><book id=\"1\"/><book id=\"2\"/></books>");
		XmlDocumentParser parser = new XmlDocumentParser(null, new StorageConfig(0, null, null, null));
		XmlElement first = (XmlElement) doc.body.getChild(0), second = (XmlElement) doc.body.getChild(1);
		// general (=, <) and value (ne, ge) comparisons
		String[] paths = { "book[@id = '1']", "book[@id < '2']", "book[@id ne '2']", "book[@id ge 2]" };
		boolean[] firstMatches = { true, true, true, false };
		for (int i = 0; i < paths.length; i++) {
			Object path = parser.evaluateXPath(paths[i]);
			assertEquals(firstMatches[i], XmlUtils.matchesNameTest(first, path, false), paths[i]);
			assertEquals(!firstMatches[i], XmlUtils.matchesNameTest(second, path, false), paths[i]);
		}
	}

	@Test
	void compilesPathsWithPredicatesAndOperators() throws XmlException {
		ExprNode path = new XPathCompiler().compile("/books/book[@id = '1']/title, 1 + 2 * 3");
		assertEquals(2, path.size());
		assertEquals("/books/book", path.get(0).toString().substring(0, 11));
	}

	@Test
	void reportsSyntaxErrorsAndUnsupportedFunctions() {
		assertThrows(XmlException.class, () -> new XPathCompiler().compile("a["));
		assertThrows(XmlException.class, () -> new XPathCompiler().compile("count(a)"));
		assertThrows(XmlException.class, () -> new XPathCompiler().compile("$v"));
	}
}
