/*
 * Declares one method through which an implementation hands over raw bytes.
 */
package com.valsalia.pdf.cache;

public interface CMapDataSource {

	byte[] getData();

}
