package com.valsalia.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ExtendedValue;
import com.valsalia.json.parse.JsonParser;
import com.valsalia.json.page.PageFormat;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonTest {

	@Test
	void parsesTextAndWritesItBack() throws SQLException {
		String text = "{\"name\":\"caf\\u00e9\\n\\\"q\\\"\",\"list\":[1,-2,3.5,1e3,true,false,null],\"empty\":{}}";
		ExtendedValue value = JsonParser.parseString("\n " + text + " \n", true, true);
		JsonNode node = (JsonNode) value;
		assertEquals("caf\u00e9\n\"q\"", node.getString("name"));
		JsonArray list = (JsonArray) node.getValue("list");
		assertEquals(7, list.size());
		assertEquals(-2, list.getInt(1));
		assertEquals(3.5, ((Number) list.getItem(2)).doubleValue());
		assertEquals(new BigDecimal("1e3"), list.getItem(3));
		assertEquals(Boolean.FALSE, list.getItem(5));
		assertEquals(null, list.getItem(6));
		ExtendedValue again = JsonParser.parseString(value.toString(), false, false);
		assertEquals(value.toString(), JsonParser.parseString(again.toString(), true, true).toString());
	}

	@Test
	void aChangeInANestedValueShowsInTheOuterText() throws SQLException {
		ExtendedValue outer = JsonParser.parseString("{\"a\": {\"b\": 1}, \"c\": 2}", false, false);
		((JsonNode) ((JsonNode) outer).getValue("a")).put("b", 2);
		assertEquals("{\"a\":{\"b\":2},\"c\":2}", outer.toString());
	}

	@Test
	void aRemovedKeyLeavesTheText() throws SQLException {
		ExtendedValue value = JsonParser.parseString("{\"a\": 1, \"b\": 2}", false, false);
		assertEquals(1, ((Number) ((JsonNode) value).getValueOrNull("a")).intValue());
		assertEquals("{\"b\":2}", value.toString());
	}

	@Test
	void rejectsMalformedText(@TempDir Path dir) throws IOException {
		assertThrows(SQLException.class, () -> JsonParser.parseString("{\"a\" 1}", false, false));
		assertThrows(SQLException.class, () -> JsonParser.parseString("[1, tru]", false, false));
		assertThrows(SQLException.class, () -> JsonParser.parseString("\"open", false, false));
		// an empty file is a syntax error, as empty text is
		Path empty = Files.createFile(dir.resolve("empty.json"));
		try (FileInputStream in = new FileInputStream(empty.toFile())) {
			SQLException e = assertThrows(SQLException.class, () -> JsonParser.parseStream(in, false, false));
			assertTrue(e.getMessage().startsWith("Syntax error"), e.getMessage());
		}
	}

	@Test
	void parsesArrayLists() throws SQLException {
		assertArrayEquals(new Object[] {1, "a b", 3, "word"}, JsonParser.parseArray("[1, \"a b\",3,word]"));
		assertThrows(SQLException.class, () -> JsonParser.parseArray("[1,]"));
	}

	@Test
	void fillsSettingsFromJson() throws SQLException {
		PageFormat page = new PageFormat();
		assertTrue(page.loadFields(JsonParser.parseString("{\"rotate\": \"90\", \"head\": 10, \"other\": 1}", false, false), null));
		assertEquals(90, page.getRotate());
		assertEquals(10f, page.getHead());
		assertFalse(page.loadFields(JsonParser.parseString("{\"other\": 1}", false, false), null));
		assertEquals(90, page.getRotate());
	}
}
