/*
 * Reads unparsed XML from an input stream. open wraps the stream in a buffer and an
 * encoding-detecting reader, giving no encoding name, so detection decides. close closes the
 * reader and drops the stream reference. closeStream is only stored and reported.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

import java.io.InputStream;

/**
 * Document source reading unparsed XML from an input stream.
 */
class StreamSource extends DocumentSource {
  public boolean getCloseStream() {
    return closeStream;
  }

  StreamSource(InputStream inputstream, boolean flag) {
    stream=inputstream;
    closeStream=flag;
  }

  @Override
  public void close()
    throws XmlException
  {
    opened = false;
    reader.close();
    stream = null;
  }

  @Override
  public void open()
    throws XmlException
  {
    // A second open without an intervening close throws code "2".
    if (opened) {
      throw new XmlException(2,"2",null);
    }
    reader=new EncodingStreamReader(true, new InputStreamBuffer(stream),null);
    opened=true;
  }

  InputStream stream;
  boolean closeStream=false;
}
