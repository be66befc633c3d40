/*
 * A document source over a file that can also receive the rendered target document. open checks
 * that the path is a file, opens storage on it if none is held, and wraps the storage in an
 * encoding-detecting reader, taking over any encoding the reader reports. close releases the
 * reader and the storage. openChannel renders the target into a file, using a temporary file when
 * the destination is the source file itself, and then installs the new storage in place of the
 * old.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.CompressFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.FileIO;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.xml.XmlContainer;
import com.valsalia.xml.XmlException;

import java.sql.SQLException;

/**
 * Document source backed by a file that the target document can be written back to.
 */
public class FileBackedSource extends EntityBase {
  private XmlContainer target;
  private String encodingName;
  private FileIO store;

  public XmlContainer getTarget() {
    return target;
  }

  public FileBackedSource(XmlContainer target, AbstractFile filename, RandomAccessStorage store, StorageConfig config, String encoding) {
    super(filename, config);
    this.target=target;
    this.store=store;
    this.encodingName=encoding;
  }

  @Override
  public void close() throws XmlException {
    // Repeated calls after the first do nothing, because opened is cleared at once.
    if (opened) {
      opened = false;
      if (reader != null) {
        reader.close();
        reader = null;
      }
      if (store != null) {
        try {
          store.close();
          store = null;
        }
        catch (SQLException sqlexception) {
          // Storage errors are rethrown as XmlException code "8" carrying the driver's message.
          throw new XmlException(2, "8", sqlexception.getMessage());
        }
      }
    }
  }

  @Override
  public void open() throws XmlException {
    if (opened) {
      throw new XmlException(2,"2",null);
    }
    // Storage passed to the constructor is used as is. Only when none is held, as after close, is
    // the file opened again.
    if (store==null) {
      try {
        if (!file.isFile()) {
          throw new XmlException(2,"app:XQE0001",file+" is not a file.");
        }
        store=DbFileOps.openWrapped(file,6,4096,config);
      }
      catch (SQLException sqlexception) {
        throw new XmlException(2,"8",sqlexception.getMessage());
      }
    }
    reader=new EncodingStreamReader(true, store, encodingName);
    // If the reader detects an encoding other than the one supplied, for example UTF-16 against a
    // supplied UTF-8, later rendering uses the detected name.
    if (reader.getEncoding()!=null && !reader.getEncoding().equalsIgnoreCase(encodingName)) {
      encodingName=reader.getEncoding();
    }
    opened=true;
  }

  public RandomAccessStorage openChannel(AbstractFile filename)
      throws SQLException {
    boolean sameFile=(file.equals(filename));
    // The source's own file is rewritten only while the writing flag is set. Otherwise nothing is
    // written and null is returned.
    if (!isWriting() && sameFile) {
      return null;
    }
    // when rewriting the source file itself, write to a temporary file first
    boolean move=(sameFile && file.isFile() && !(file instanceof com.valsalia.concurrent.VirtualFile));
    AbstractFile target=filename;
    if (move) {
      target=filename.createTempFile();
    }
    RandomAccessStorage random=DbFileOps.openWrapped(target,1,4096,config);
    boolean rendered=false;
    try {
      // Truncating first ensures that a shorter rendering leaves no old bytes at the end.
      random.truncate(0L);
      CharStringBuilder builder=new CharStringBuilder();
      this.target.render(random,builder,encodingName);
      rendered=true;
    }
    finally {
      // If render throws, the channel is closed and any temporary file deleted before the
      // exception propagates.
      if (!rendered) {
        random.close();
        if (move) {
          target.delete();
        }
      }
    }
    // After the own file is rewritten, the writing flag is cleared and the old storage closed. A
    // compressed file is pointed at the temporary file. Any other file is deleted, the temporary
    // file is transferred through copyFrom, and storage is reopened on the original name.
    if (sameFile) {
      setWriting(false);
      if (store!=null) {
        store.close();
      }
      if (filename instanceof CompressFile) {
        if (move) {
          ((CompressFile)filename).setTarget(target);
        }
      }
      else
      if (move) {
        filename.delete();
        random.close();
        target.copyFrom(filename);
        random=DbFileOps.openWrapped(filename,1,4096,config);
      }
      // Only a source that held storage adopts the new channel, so store and the returned value
      // then refer to the same object.
      if (store!=null) {
        store=random;
      }
    }
    return random;
  }

  public synchronized void seek(int pos) throws SQLException {
    if (store!=null) {
      store.tryLock(pos);
    }
  }

  public boolean isWriting() {
    return writing;
  }

  public void setWriting(boolean b) {
    writing=b;
  }

  private transient boolean writing=false;
}
