package com.valsalia.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.global.TypeConverter;
import com.valsalia.xml.parse.ColumnList;
import com.valsalia.xml.parse.XmlDocumentParser;

/**
 * XML through the SQL engine, over a one-page PDF made here as PdfDriverTest makes one: a result
 * exported by INTO OUTFILE '*.xml' read back by XmlDocumentParser, and XMLAGG; also a schema
 * keyref node, with the schema that owns it, through Java serialization.
 */
class XmlSqlTest {
	@TempDir
	static File dir;

	@BeforeAll
	static void writeDatabase() throws Exception {
		StringBuilder content = new StringBuilder();
		String[] lines = { "Hello World", "A & B <c>" };
		for (int i = 0; i < lines.length; i++)
			content.append("BT /F1 12 Tf 72 ").append(720 - 20 * i).append(" Td (").append(lines[i]).append(") Tj ET\n");
		byte[] data = content.toString().getBytes(StandardCharsets.ISO_8859_1);
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + data.length + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		Files.write(new File(dir, "sample.pdf").toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		Class.forName("com.valsalia.sql.pdf.PDFDriver");
	}

	@Test
	void exportedXmlReadsBackThroughMatchValues() throws Exception {
		try (Connection con = DriverManager.getConnection("///" + dir.getAbsolutePath()); Statement st = con.createStatement()) {
			st.execute("SELECT PageNo, TextLine INTO OUTFILE 'lines.xml' FROM sample.pdf");
		}
		String text = new String(Files.readAllBytes(new File(dir, "lines.xml").toPath()), StandardCharsets.UTF_8);
		XmlContainer doc = XmlDocumentParser.parseString(text);
		ColumnList columns = XmlDocumentParser.selectNodes(doc, doc.body, null, 0, false);
		assertArrayEquals(new Object[] { "1", "Hello World" }, XmlDocumentParser.matchValues(doc.body, columns, 0));
		assertArrayEquals(new Object[] { "1", "A & B <c>" }, XmlDocumentParser.matchValues(doc.body, columns, 1));
	}

	@Test
	void xmlaggReturnsXml() throws Exception {
		try (Connection con = DriverManager.getConnection("///" + dir.getAbsolutePath()); Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT XMLAGG(TextLine ORDER BY TextLine) FROM sample.pdf");
			assertTrue(rs.next());
			assertInstanceOf(XmlValueHolder.class, rs.getObject(1));
			// XML content: the rows in the aggregate's order, the text escaped
			assertEquals("A &amp; B &lt;c&gt;Hello World", rs.getString(1));
		}
	}

	@Test
	void keyrefNodeKeepsItsValuesThroughSerialization() throws Exception {
		SchemaDecl schema = (SchemaDecl) XsdNodes.createNode(null, XsdNodes.SCHEMA, null);
		schema.setStringProperty(2, "s");
		ParticleDecl group = (ParticleDecl) XsdNodes.createNode(schema, XsdNodes.GROUP, null);
		group.setStringProperty(2, "g");
		schema.addChild(group);
		XmlProcessingNode node = (XmlProcessingNode) XsdNodes.createNode(schema, XsdNodes.KEYREF, null);
		node.setStringProperty(2, "ref");
		node.setStringProperty(24, "UTF-8");
		SelectorElement selector = (SelectorElement) XsdNodes.createNode(schema, XsdNodes.SELECTOR, null);
		selector.setStringProperty(XsdNodes.XPATH, "item");
		node.addChild(selector);
		ContentModelNode annotation = (ContentModelNode) XsdNodes.createNode(schema, XsdNodes.ANNOTATION, null);
		annotation.setStringProperty(2, "note");
		node.addChild(annotation);
		ElementParticle element = (ElementParticle) XsdNodes.createNode(schema, XsdNodes.ELEMENT, null);
		element.setStringProperty(1, "e");
		element.addChild(node);
		schema.addChild(element);
		SequenceNode override = (SequenceNode) XsdNodes.createNode(schema, XsdNodes.OVERRIDE, null);
		override.addChild(XsdNodes.createNode(schema, XsdNodes.ANNOTATION, null));
		schema.addChild(override);
		XmlProcessingNode back = (XmlProcessingNode) TypeConverter.deserialize(TypeConverter.serialize(node, 256));
		assertEquals("ref", back.name);
		assertEquals("UTF-8", back.encoding);
		assertEquals("item", back.headerChild.xpath);
		assertEquals("note", back.textChild.value);
		assertEquals("s", back.owner.name);
		assertEquals("g", ((ParticleDecl) back.owner.annotations.get(0)).name);
		assertEquals("e", ((ElementParticle) back.owner.annotations.get(1)).elementName);
		assertEquals(1, ((SequenceNode) back.owner.annotations.get(2)).children.size());
	}
}
