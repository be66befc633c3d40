/*
 * Opens the storage stream for any AbstractFile and decorates it. openStream picks the concrete
 * stream by handle class and follows compressed handles to their target. The openWrapped methods
 * then add a CryptFile when the stream is a crypt file, or a caching layer when bit 0x1000 of
 * timeout1 is set; NetworkFile streams get neither. The class also creates temporary files, writes
 * whole byte arrays and turns a path or URL string into a handle.
 */
package com.valsalia.concurrent;

import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;

import java.io.File;
import java.sql.SQLException;

public class DbFileOps {
	public static RandomAccessStorage openWrapped(AbstractFile h, int mode, int timeout1, StorageConfig options) throws SQLException {
		return openWrappedWithBuffer(h, mode, timeout1, options, 2048);
	}

  public static RandomAccessStorage openWrappedWithBuffer(AbstractFile h, int mode, int timeout1, StorageConfig options, int bufferSize) throws SQLException {
    RandomAccessStorage bs = openStream(h.getName(), h, mode, timeout1, options, bufferSize);
    RandomAccessStorage result = bs;
    // NetworkFile streams are returned without any decorating layer.
    if(!(bs instanceof NetworkFile)) {
      if(CryptFile.isCryptFile(bs)) {
        try {
          result = new CryptFile(bs, options.cryptConfig);
        } catch(SQLException ex) {
          // The raw stream is closed when the CryptFile cannot be built, then the error is
          // rethrown.
          bs.close();
          throw ex;
        }
      } else if((timeout1 & 0x1000) != 0) {
        // With javaVersion >= 14, a MappedFile is returned without the ReadAheadFile layer.
        if(DriverRegistry.javaVersion >= 14 && (bs instanceof MappedFile)){
          return result;
        }
        result = new ReadAheadFile(bs, bufferSize);
      }
    }
    return result;
  }

  public static RandomAccessStorage openWrappedPlain(AbstractFile h, int mode, int timeout1, StorageConfig options, int arg4) throws SQLException {
    RandomAccessStorage bs = openStream(h.getName(), h, mode, timeout1, options, -1);
    RandomAccessStorage result = bs;
    if(!(bs instanceof NetworkFile)) {
      if(CryptFile.isCryptFile(bs)) {
        try {
          result = new CryptFile(bs, options.cryptConfig);
        } catch(SQLException ex) {
          bs.close();
          throw ex;
        }
      } else if((timeout1 & 0x1000) != 0) {
        // Here arg4 goes to BlockCachedFile, and the base stream was opened with bufferSize -1.
        result = new BlockCachedFile(bs, arg4);
      }
    }
    return result;
  }

  public final static AbstractFile createTempFile(String name, StorageConfig options) throws SQLException {
    return createTempFileBySize(name, options, -1);
  }

  protected final static AbstractFile createTempFileBySize(String name, StorageConfig options, long size) throws SQLException {
    // Memory options always give a memory file; otherwise a known size from 0 to 32768 does too.
    // The default size -1 from createTempFile always gives a local temp file in the configured
    // temp directory.
    if(options.isMemory() || size >= 0 && size <= 32768)
      return VirtualFile.open(false, AbstractFile.MEMORY_TYPE, AbstractFile.TEMP_TYPE, options);
    return new LocalFile(LocalFile.createTempFile(name, AbstractFile.TEMP_TYPE, options.getTmpDir(), true), options);
  }

  public final static RandomAccessStorage openTempStream(String name, StorageConfig options) throws SQLException {
    final AbstractFile h = createTempFile(name, options);
    // Opened through openStream directly, so temp streams never get the crypt or caching layers.
    return openStream(h.getName(), h, 3, 4096, options, 2048);
  }

  protected static RandomAccessStorage openStream(String name, AbstractFile h, int mode, int timeout1, StorageConfig options, int bufferSize) throws SQLException {
    if(h instanceof VirtualFile)
      return new NetworkFile(name, null, ((VirtualFile)h).getSession(), mode, options.lockTimeout);
    if(h instanceof ManagedHandle) {
      if(h instanceof SmbFileObject)
        return ((SmbFileObject)h).createRandomAccessFile(mode, options.lockTimeout);
      if(h instanceof UrlFile)
        return UrlFile.create(name, (UrlFile)h, mode, options);
      else
        return new NetworkFile(name, (SftpFile)h, ((SftpFile)h).getStream(mode), mode, options.lockTimeout);
    }
    if(h instanceof CompressFile) {
      // A compressed handle is resolved to its target, which is opened recursively; a
      // LargeFileStream target that is not complete is wrapped in a CursorStream.
      final AbstractFile h2 = ((CompressFile)h).resolveTarget(true);
      if(h2 instanceof LargeFileStream) {
        final LargeFileStream file = (LargeFileStream)h2;
        final RandomAccessStorage result = openStream(name, file.target, mode, timeout1, options, bufferSize);
        if(file.isComplete())
          return result;
        else
          return new CursorStream(result, file);
      } else
        return openStream(name, h2, mode, timeout1, options, bufferSize);
    }
    // FileSource extends LocalFile, so it must be tested before the generic LocalFile branches
    // below.
    if(h instanceof FileSource)
      return new LocalFileStore(name, (FileSource)h, mode, options.lockTimeout);
    // Without bit 0x1000, FileStorage is used when javaVersion >= 15, or when it is >= 14 and
    // isOtherOs is false; otherwise JniFileAccess is used. With the bit set,
    // RandomAccessFileStorage is used.
    if((timeout1 & 0x1000) == 0)
      if(DriverRegistry.javaVersion >= 15 || (DriverRegistry.javaVersion >= 14 && !DriverRegistry.isOtherOs()))
        return new FileStorage(name, ((LocalFile)h).getFile(), mode, options.lockTimeout);
      else
        return new JniFileAccess(name, ((LocalFile)h).getFile(), mode, options.lockTimeout);
    return new RandomAccessFileStorage(name, ((LocalFile)h).getFile(), mode, options.lockTimeout);
  }

  public final static void writeBytes(AbstractFile h, byte[] content, int mode, StorageConfig options) throws SQLException {
    // For encrypted local files, the header is written at offset 0 through a bare stream, which is
    // closed before openWrapped reopens the file for the content.
    if(options.cryptConfig != null && h instanceof LocalFile) {
      RandomAccessStorage w = openStream(h.getName(), h, 0, mode, options, 2048);
      try {
        w.writeAt(0, CryptFile.createHeader(options.cryptConfig));
      } finally {
        w.close();
      }
    }
    RandomAccessStorage w = openWrapped(h, 0, mode, options);
    try {
      // Null or empty content is written as an empty array only to NetworkFile streams; other
      // streams are just opened and closed.
      if(content == null || content.length == 0) {
        if(w instanceof NetworkFile)
          w.writeAt(0, Constants.EMPTY_BYTES);
      } else
        w.writeAt(0, content);
    } finally {
      w.close();
    }
    content = null;
  }

  public static AbstractFile fromPath(String authority, StorageConfig options) throws SQLException {
    final AbstractFile of;
    switch(AbstractFile.getProtocolIndex(authority)) {
    case AbstractFile.TYPE_MEMORY: //memory file
      // "_memory_/name" passes "name" to VirtualFile.open, while a bare "_memory_/" passes null.
      of = VirtualFile.open(true, authority.length() > "_memory_".length() + 1 ?
    		authority.substring("_memory_".length() + 1) : null, null, options);
      break;
    case AbstractFile.TYPE_SFTP:
    case AbstractFile.TYPE_HTTP:
    case AbstractFile.TYPE_HTTPS:
    case AbstractFile.TYPE_FTP:
    case AbstractFile.TYPE_SMB:
      int i = authority.lastIndexOf('@');
      if(i > 0) {
        final int tmp = authority.indexOf('/', AbstractFile.URL_PREFIXES[AbstractFile.getProtocolIndex(authority)].length());
        if(tmp >= 0 && tmp < i)
          i = authority.lastIndexOf('@', tmp);
      }
      if(i > 0) {
        final String serverName = authority.substring(i + 1);
        // In the example, the server part is "h/d" and the credentials "u:p" split into username
        // "u" and password "p".
        final String userAndPass = authority.substring(AbstractFile.URL_PREFIXES[AbstractFile.getProtocolIndex(authority)].length(), i);
        String username = userAndPass;
        String hostkey = null;
        String password = null;
        final int colon = userAndPass.indexOf(':');
        if(colon >= 0) {
          password = userAndPass.substring(colon + 1);
          username = userAndPass.substring(0, colon);
        }
        final int semicolon = username.indexOf(';');
        // A ';' in the user part separates a leading host key from the user name, as in
        // "key;user".
        if(semicolon >= 0) {
          hostkey = username.substring(0, semicolon);
          username = username.substring(semicolon + 1);
        }

        final String fullUserName;
        final String fullPassword;
        fullUserName = Url.encodeComponent(username);
        fullPassword = Url.encodeComponent(password);
        // The prefix, host key, encoded user and password, and server are reassembled into the
        // authority handed to UrlFile.open.
        final StringBuffer sb = new StringBuffer();
        sb.append(AbstractFile.URL_PREFIXES[AbstractFile.getProtocolIndex(authority)]);
        if(hostkey != null) {
          sb.append(hostkey);
          sb.append(';');
        }
        sb.append(fullUserName);
        if(fullPassword != null) {
          sb.append(':');
          sb.append(fullPassword);
        }
        sb.append('@');
        sb.append(serverName);
        authority = sb.toString();
      }
      of = UrlFile.open(AbstractFile.getProtocolIndex(authority), authority, null, options);
      break;
    default:
      File rootFile = new File(authority);
      try {
        // If canonicalisation fails, the path is kept as given.
        rootFile = rootFile.getCanonicalFile();
      } catch(Exception ex) {}
      if(!rootFile.exists()) {
        // A missing path may point inside an archive. For "c:/x/a.zip/b.tar/t", p2 is 10, so
        // "c:/x/a.zip" becomes the root and "b.tar/t" is resolved as its child. A path that ends
        // right at that '/' returns the root itself.
        final int p2 = LocalFile.findArchiveEnd(authority);
        if(p2 > 0) {
          final LocalFile root = new LocalFile(new File(authority.substring(0, p2)), options);
          if(root.isLocal()) {
            if(authority.length() > p2 + 1)
              return root.getChild(authority.substring(p2 + 1));
            return root;
          }
        }
      }
      of = new LocalFile(rootFile, options);
    }
    return of;
  }
}
