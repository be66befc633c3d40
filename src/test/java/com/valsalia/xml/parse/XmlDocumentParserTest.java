package com.valsalia.xml.parse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ThreadPool;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.CharEntity;
import com.valsalia.xml.CharReference;
import com.valsalia.xml.ProcessingInstruction;
import com.valsalia.xml.XmlContainer;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;

class XmlDocumentParserTest {

	@Test
	void parsesDocumentWithDtdEntitiesAndCdata() throws SQLException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE books [\n"
				+ "  <!ELEMENT books (book*)>\n"
				+ "  <!ATTLIST book id CDATA #REQUIRED lang CDATA \"en\">\n"
				+ "  <!ENTITY pub \"Valsalia Press\">\n"
				+ "]>\n"
				+ "<!-- catalogue -->\n"
				+ "<books>\n"
				+ "  <book id=\"1\"><title>A &amp; B</title><note><![CDATA[<raw>]]></note>"
				+ "<by>&pub;</by><sym>&#x41;</sym><?keep this?></book>\n"
				+ "</books>\n";
		XmlContainer doc = XmlDocumentParser.parseString(xml);
		assertEquals("UTF-8", doc.declaration.encoding);
		assertEquals("books", doc.root.name);
		assertEquals("books", doc.body.getPrefix());
		XmlElement book = doc.body.findChildByName("book", false);
		assertEquals("1", book.getAttributeValue("id", 0, false));
		// the default value that the DTD declares for an attribute the element leaves out
		assertEquals("en", book.getAttributeValue("lang", 0, false));
		assertEquals("A & B", book.findChildByName("title", false).getValue());
		assertEquals("<raw>", ((CDataSection) book.findChildByName("note", false).getValue()).text);
		assertEquals("pub", ((CharEntity) book.findChildByName("by", false).getValue()).text);
		assertEquals("A", ((CharReference) book.findChildByName("sym", false).getValue()).text);
		assertInstanceOf(ProcessingInstruction.class, book.getChild(4));
	}

	@Test
	void readsStreamInItsDeclaredEncoding() throws SQLException {
		byte[] bytes = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>caf\u00e9</a>".getBytes(StandardCharsets.ISO_8859_1);
		XmlContainer doc = XmlDocumentParser.parseStream(new ByteArrayInputStream(bytes));
		assertEquals("caf\u00e9", doc.body.getValue());
	}

	@Test
	void readsStreamLongerThanItsBuffers() throws SQLException {
		StringBuilder xml = new StringBuilder("<t>");
		for (int i = 0; i < 900; i++)
			xml.append("<r>\u4e2d\u6587").append(i).append("</r>");
		xml.append("</t>");
		XmlContainer doc = XmlDocumentParser.parseStream(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
		assertEquals(xml.toString(), doc.body.toString());
	}

	@Test
	void keepsCharactersBeyondTheBasicPlane() throws Exception {
		String xml = "<a>x\uD83D\uDE00y</a>";
		for (String encoding : new String[] { "GB18030", "UTF-16LE" }) {
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + xml).getBytes(encoding);
			assertEquals(xml, XmlDocumentParser.parseStream(new ByteArrayInputStream(bytes)).body.toString(), encoding);
		}
	}

	@Test
	void rereadsEarlierTextOfAVariableWidthStream() throws Exception {
		StringBuilder xml = new StringBuilder("<t>");
		for (int i = 0; i < 900; i++)
			xml.append("<r>\u4e2d\u6587").append(i).append("</r>");
		xml.append("</t>");
		EncodingStreamReader reader = new EncodingStreamReader(true, new InputStreamBuffer(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8))), null);
		char[] buf = new char[1000];
		while (reader.read(buf, 0, buf.length) > 0) {
		}
		assertEquals(20, reader.readAt(3000, buf, 0, 20));
		assertEquals(xml.substring(3000, 3020), new String(buf, 0, 20));
	}

	@Test
	void rejectsMalformedDocuments() {
		// a close tag that does not match, a second root element, text outside the root
		assertThrows(SQLException.class, () -> XmlDocumentParser.parseString("<a><b></a>"));
		assertThrows(SQLException.class, () -> XmlDocumentParser.parseString("<a/><b/>"));
		assertThrows(SQLException.class, () -> XmlDocumentParser.parseString("<a/>text"));
		assertThrows(SQLException.class, () -> XmlDocumentParser.parseString("<a x=1/>"));
	}

	@Test
	void reportsTheErrorOfABackgroundParse(@TempDir Path dir) throws Exception {
		// text before the root: the background parse fails before the root element exists
		Path file = Files.writeString(dir.resolve("bad.xml"), "<!-- c --> x <a/>");
		StorageConfig config = new StorageConfig(0, null, null, null);
		ThreadPool pool = new ThreadPool(1, 2);
		try {
			XmlException e = assertThrows(XmlException.class,
					() -> new XmlDocumentParser(pool, config).parse(DbFileOps.fromPath(file.toString(), config), null, true));
			assertTrue(e.getMessage().startsWith("Syntax error"), e.getMessage());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void readsBackRowsOfAnExportedTable() throws SQLException {
		// the layout of SELECT ... INTO OUTFILE 'x.xml': column types on the table element, a row
		// element per row, text that can't be written as such in a base64 CDATA section
		String name = "base64s" + Base64.getEncoder().encodeToString("h\u00e9 <&>".getBytes(StandardCharsets.UTF_8));
		String xml = "<T ID=\"4,10,0\" NAME=\"12,20,0\">"
				+ "<row><ID>1</ID><NAME><![CDATA[" + name + "]]></NAME></row>"
				+ "<row><ID>2</ID><NAME>b</NAME></row></T>";
		XmlContainer doc = XmlDocumentParser.parseString(xml);
		ColumnList columns = XmlDocumentParser.selectNodes(doc, doc.body, null, 0, false);
		assertEquals("row", columns.name);
		assertArrayEquals(new Object[] { "1", "h\u00e9 <&>" }, XmlDocumentParser.matchValues(doc.body, columns, 0));
		assertArrayEquals(new Object[] { "2", "b" }, XmlDocumentParser.matchValues(doc.body, columns, 1));
	}

	@Test
	void writesRowsThroughTheirColumns() throws SQLException {
		XmlContainer doc = XmlDocumentParser.parseString("<T><row id=\"1\"><name>a</name></row></T>");
		ColumnList columns = XmlDocumentParser.selectNodes(doc, doc.body, null, 0, false);
		XmlDocumentParser.insertValues(doc.body, columns, new Object[] { "2", "b" });
		XmlDocumentParser.updateAll(doc.body, 0, columns, new Object[] { "9", "z" });
		assertEquals("<T><row id=\"9\"><name>z</name></row><row id=\"2\"><name>b</name></row></T>", doc.body.toString());
		// an attribute column is read from the row, an element column from its child
		assertEquals("2", XmlDocumentParser.getValue(doc.body, columns, 0, 1));
		assertEquals("b", XmlDocumentParser.getValue(doc.body, columns, 1, 1));
	}

	@Test
	void collectFlattensOperandsOfTheSameOperatorIntoTheNode() {
		OperatorNode node = new OperatorNode(21, new Object[] { "a" });
		assertTrue(node.collect(21, new OperatorNode(21, new Object[] { "b", "c" }), true));
		assertArrayEquals(new Object[] { "b", "c", "a" }, node.operands);
	}
}
