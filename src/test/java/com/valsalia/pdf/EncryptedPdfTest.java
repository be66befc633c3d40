package com.valsalia.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;
import com.valsalia.pdf.objects.PdfString;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Password-protected PDFs (standard security handler) made by another program: see
 * src/test/resources/com/valsalia/pdf/encryption/README.txt.
 */
class EncryptedPdfTest {

	@TempDir
	File dir;

	private PdfDocument open(File file, String password) throws Exception {
		StorageConfig config = new StorageConfig(0, null, null, null);
		PageState state = new PageState(config);
		state.properties.put(file.getName(), password);
		PdfDocument doc = new PdfDocument(new LocalFile(file, config), state, null);
		doc.open(0, 4096);
		return doc;
	}

	private File fixture(String method) throws Exception {
		File file = new File(dir, "enc_" + method + ".pdf");
		try (InputStream in = getClass().getResourceAsStream("/com/valsalia/pdf/encryption/enc_" + method + ".pdf")) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	private static String content(PdfDocument doc) throws Exception {
		return new String(PdfObjects.requireStream(doc.getPage(1).getDictionary().get("Contents")).getDecodedBytes(),
				"ISO-8859-1");
	}

	@ParameterizedTest
	@ValueSource(strings = { "rl40", "rc4", "aes128", "aes256" })
	void opensWithUserOrOwnerPasswordOnly(String method) throws Exception {
		File file = fixture(method);
		PdfDocument user = open(file, "usr");
		assertTrue(content(user).contains("(Secret " + method + ")"));
		assertFalse(user.getFilterContext().isFlagged());
		user.close();
		PdfDocument owner = open(file, "own");
		assertTrue(content(owner).contains("(Secret " + method + ")"));
		assertTrue(owner.getFilterContext().isFlagged());
		owner.close();
		assertThrows(SQLException.class, () -> open(file, "wrong"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "rl40", "rc4", "aes128", "aes256" })
	void savedCopyStaysEncrypted(String method) throws Exception {
		PdfDocument doc = open(fixture(method), "usr");
		PdfStream text = new PdfStream(doc, new ByteArrayStream("BT (New) Tj ET".getBytes("ISO-8859-1")));
		text.putEntry("Filter", "FlateDecode");
		text.reload(null);
		doc.getPage(1).getDictionary().put("Contents", text);
		doc.getPage(1).getDictionary().put("Note", new PdfString("note"));
		doc.trackObject(doc.getPage(1).getDictionary());
		doc.setModified(true);
		File copy = new File(dir, "copy.pdf");
		RenderContext ctx = new RenderContext();
		ctx.cryptContext = doc.getFilterContext();
		ctx.encrypt = true;
		doc.saveAs(new LocalFile(copy, new StorageConfig(0, null, null, null)), false, ctx);
		doc.close();
		assertFalse(new String(Files.readAllBytes(copy.toPath()), "ISO-8859-1").contains("(note)"));
		PdfDocument reread = open(copy, "usr");
		assertEquals("BT (New) Tj ET", content(reread));
		assertEquals("note", reread.getPage(1).getDictionary().getString("Note"));
		reread.close();
	}
}
