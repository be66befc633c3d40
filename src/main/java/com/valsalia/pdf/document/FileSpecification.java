package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfDictionary;

/**
 * A file specification (PDF 7.11): a file name, with its dictionary when it has one.
 */
public class FileSpecification {

	private final String fileName;
	private final PdfDictionary dictionary;

	public FileSpecification(String fileName, PdfDictionary dictionary) {
		this.fileName = fileName;
		this.dictionary = dictionary;
	}

	public String getFileName() {
		return fileName;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}
}
