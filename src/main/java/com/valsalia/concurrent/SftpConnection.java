/*
 * Connects to a remote host over SSH and SFTP with JSch, and shares each connection through one
 * static ObjectCache. open builds a key from host, port, user, password and rights, and asks the
 * pool for a matching connection, waiting at least 30 seconds. doInitialize opens and
 * authenticates the session. Callers take a channel with borrowChannel and give it back with
 * returnChannel, which keeps a small list of idle channels. closeResource disconnects the idle
 * channels and then the session.
 */
package com.valsalia.concurrent;

import com.valsalia.global.Constants;
import com.valsalia.global.ObjectList;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.sql.SQLException;

class SftpConnection extends BaseRemoteFile {

  protected Session session;

  private ObjectList channels = new ObjectList();

  @Override
  protected String getTypeName() {
    return "sftp file";
  }

  protected SftpConnection(String databaseName, SftpFile handle, int lockingMode, int rights,
      StorageConfig config) throws SQLException {
    super(databaseName, handle, lockingMode, rights, config,
        config.delayedCloseMillis < 0 ? 10000 : config.delayedCloseMillis);
    this.initialize(lockingMode, config);
  }

  @Override
  protected ObjectCache getCache() {
    return pool;
  }

  protected final static void clearPool() {
    pool.clearAll();
  }

  public final static SftpConnection open(SftpFile o) throws SQLException {

    final int rights = 4096;
    final int typeId = SftpConnection.typeId;
    // The port goes in as one char, and files with equal values for all these parts share one
    // pooled connection.
    final String connectionName = o.fileInfo.host + '|' + (char) o.fileInfo.port + '|'
        + o.fileInfo.user + '|' + o.fileInfo.password + (char) rights;
    int lockTime = o.getOptions().lockTimeout;
    // The pool wait is raised to at least 30000 ms, while the error message below still reports
    // the configured lockTimeout.
    if (lockTime < 30000) {
      lockTime = 30000;
    }
    final Object connection = pool.load(connectionName, rights, o, typeId, o.getOptions(),
        lockTime);
    // This sentinel means the pool gave no connection within lockTime; it is raised as an
    // SQLException with code 721152.
    if (connection == Constants.UNAVAILABLE) {
      throw com.valsalia.global.DriverRegistry.newSqlException("Timeout Interrupted Exception: beyond "
          + o.getOptions().lockTimeout + " msecs to open a database of " + o.getPath() + ".",
          721152);
    }
    final SftpConnection conn = (SftpConnection) connection;
    return conn;
  }

  @Override
  protected void doInitialize(final int lockingMode, StorageConfig config) throws SQLException {
    try {
      JSch jsch = new JSch();
      File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
      // Host keys are loaded only when ~/.ssh/known_hosts exists as a regular file.
      if (knownHosts.isFile()) {
        jsch.setKnownHosts(knownHosts.getPath());
      }
      this.session = jsch.getSession(((SftpFile) this.handle).fileInfo.user,
          ((SftpFile) this.handle).fileInfo.host,
          ((SftpFile) this.handle).fileInfo.port);
      this.session.setPassword(((SftpFile) this.handle).fileInfo.password);
      // A daemon session thread does not keep the JVM running.
      this.session.setDaemonThread(true);
      this.session.connect(60000);
    } catch (JSchException e) {
      // On failure a partly opened session is disconnected and cleared before the error is
      // rethrown as an SQLException.
      if (this.session != null) {
        this.session.disconnect();
      }
      this.session = null;
      throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
    }
  }

  @Override
  public synchronized void prepare(int accessLevel) throws SQLException {
    checkNotClosed();
  }

  @Override
  public void closeResource() throws SQLException {
    try {
      // The state is 4 while closing and is set to 1 in the finally block, even if a disconnect
      // throws.
      this.state = 4;
      try {
        if (this.channels != null) {
          synchronized (this.channels) {
            // Only idle channels are in this list; a borrowed channel is disconnected here only if
            // it was returned first.
            for (int i = this.channels.size() - 1; i >= 0; i--) {
              ((ChannelSftp) this.channels.get(i)).disconnect();
            }
          }
        }
        if (this.session != null) {
          this.session.disconnect();
        }
      } finally {
        this.session = null;
      }
    } finally {
      this.state = 1;
    }
  }

  protected ChannelSftp borrowChannel() throws SQLException {
    synchronized (this.channels) {
      if (this.channels.size() > 0) {
        // The last idle channel leaves the list until it is returned.
        return (ChannelSftp) this.channels.remove(this.channels.size() - 1);
      }
    }
    try {
      // With no idle channel, a new "sftp" channel is opened and connected on the shared session.
      ChannelSftp channelSftp = (ChannelSftp) this.session.openChannel("sftp");
      channelSftp.connect();
      return channelSftp;
    } catch (JSchException e) {
      throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
    }
  }

  protected void returnChannel(ChannelSftp channel) {
    // Channels go back to the list while it holds 5 or fewer, so at most 6 stay idle; others are
    // disconnected.
    if (this.channels.size() > 5) {
      channel.disconnect();
    } else {
      synchronized (this.channels) {
        this.channels.add(channel);
      }
    }
  }

  /**
   * All instances share this one pool, built with an SftpFileFactory; clearPool empties it.
   */
  private static transient ObjectCache pool = new ObjectCache(new SftpFileFactory());

}
