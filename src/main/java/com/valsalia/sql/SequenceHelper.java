/*
 * Creates, drops, alters and reads sequences stored as small files, each beginning with a binary
 * header that encodeSequenceRecord and decodeSequenceRecord convert to and from SequenceOptions.
 * Create, drop and alter first resolve the file, passing SEQ as the file type. They then take a
 * named lock in the shared sequenceLocks cache through acquireLock, do their file work, and
 * release the lock in a finally block. The same cache also holds loaded SequenceValueGenerator
 * entries, which loadSequenceState fills through readSequenceState. updateSequenceValue rewrites
 * only the stored current value.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.PendingLock;
import com.valsalia.msg.QualifiedName;
import java.sql.SQLException;

public class SequenceHelper {
  /**
   * Static, so one cache is shared by every caller in the process. Entries found here are
   * SequenceValueGenerator or PendingLock objects, or nothing.
   */
  private static transient CacheMap sequenceLocks = new CacheMap(200, true);

  /**
   * Returns the cached generator for the sequence's key and loads it on a miss. On a null lookup,
   * this thread reads the file, caches the new generator and returns it. If reading fails, it
   * stores a null entry and rethrows the exception. A non-generator entry makes the loop sleep 5
   * ms and look again, so the call waits until a generator appears; an interrupt during the sleep
   * is ignored.
   */
  protected static SequenceValueGenerator loadSequenceState(SequenceValue sequenceValue) throws SQLException {
    while (true) {
      Object cached = sequenceLocks.lookup(sequenceValue.currentValue, 2000);
      if (cached == null) {
        SequenceValueGenerator generator;
        try {
          generator = new SequenceValueGenerator();
          readSequenceState(sequenceValue, generator);
          sequenceLocks.put(sequenceValue.currentValue, generator);
        } catch (SQLException e) {
          sequenceLocks.put(sequenceValue.currentValue, null);
          throw e;
        }
        return generator;
      }

      if (cached instanceof SequenceValueGenerator) {
        return (SequenceValueGenerator) cached;
      }

      // Another thread is loading this sequence; wait for it.
      try {
        Thread.sleep(5L);
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * Polls the lock cache until the name can be taken or the time runs out. A PendingLock means the
   * name is held, so the loop sleeps 5 ms and subtracts 5 from the time left; a timeout of 20
   * allows about four waits before false is returned. An interrupted sleep does not reduce the
   * time left. Even a timeout of zero or less still makes one lookup.
   */
  protected static final boolean acquireLock(CacheMap sequenceLocks, String lockName, int timeout) {
    do {
      Object lockObject = sequenceLocks.lookup(lockName, timeout);
      if (lockObject instanceof PendingLock) {
        try {
          Thread.sleep(5L);
          timeout -= 5;
        } catch (InterruptedException e) {
        }
      } else {
        // A free name returns true without storing a marker.
        if (lockObject == null) {
          return true;
        }

        // A cached generator is replaced by a PendingLock carrying the remaining time, which also
        // drops the cached generator.
        if (lockObject instanceof SequenceValueGenerator) {
          sequenceLocks.put(lockName, new PendingLock(timeout));
          return true;
        }
      }
    } while (timeout > 0);

    return false;
  }

  // Sequence files start with a fixed 39-byte header.
  private static byte[] encodeSequenceRecord(SequenceOptions sequenceRecord) throws SQLException {
    // Layout by byte offset: type 0 to 3, start 4 to 11, current 12 to 19, min 20 to 27, max 28 to
    // 35, increment 36 to 37, cycle flag 38. A new array is zero-filled, so a non-cycling sequence
    // leaves byte 38 at 0.
    byte[] result = new byte[39];
    ByteUtil.write(sequenceRecord.type, result, 0, 4);
    ByteUtil.write(sequenceRecord.startValue, result, 4, 8);
    ByteUtil.write(sequenceRecord.currentValue, result, 12, 8);
    ByteUtil.write(sequenceRecord.minValue, result, 20, 8);
    ByteUtil.write(sequenceRecord.maxValue, result, 28, 8);
    // Only two bytes are reserved for the increment, and decodeSequenceRecord reads them back
    // unsigned.
    ByteUtil.write(sequenceRecord.increment, result, 36, 2);
    if (sequenceRecord.cycle) {
      result[38] = 1;
    }

    return result;
  }

  private static void decodeSequenceRecord(SequenceOptions sequenceRecord, byte[] data) throws SQLException {
    sequenceRecord.type = ByteUtil.readUnsigned(data, 0, 4);
    sequenceRecord.startValue = ByteUtil.readLong(data, 4, 8);
    sequenceRecord.currentValue = ByteUtil.readLong(data, 12, 8);
    sequenceRecord.minValue = ByteUtil.readLong(data, 20, 8);
    sequenceRecord.maxValue = ByteUtil.readLong(data, 28, 8);
    sequenceRecord.increment = ByteUtil.readUnsigned(data, 36, 2);
    // A stored increment of 0 decodes as 1, so the decoded increment is at least 1.
    if (sequenceRecord.increment <= 0) {
      sequenceRecord.increment = 1;
    }

    // Any non-zero byte counts as cycling, not just the 1 written by the encoder.
    sequenceRecord.cycle = data[38] != 0;
  }

  protected static AbstractFile resolveSequenceFile(BaseConnection connection, QualifiedName qualifiedName) throws SQLException {
    // When the configured database location is a file, its parent directory becomes the base for
    // resolving the sequence name.
    AbstractFile currentCatalog = connection.getConfig().database2;
    if (currentCatalog != null && currentCatalog.isFile()) {
      currentCatalog = currentCatalog.getParentFile();
    }

    return BaseConnection.resolveTableFile(connection, currentCatalog, qualifiedName, new String[]{"SEQ"}, false);
  }

  /**
   * Returns 0 when the file exists and ifNotExists is set, and 1 after writing a new header. An
   * existing file without the flag, or a directory with the same name, raises an error. The
   * options are parsed before the file is checked, so invalid options fail even when the sequence
   * already exists.
   */
  protected static int createSequence(BaseConnection connection, boolean ifNotExists, QualifiedName qualifiedName, IntHashtable options) throws SQLException {
    SequenceOptions sequenceRecord = SequenceOptions.fromOptions(options);
    AbstractFile sequenceFile = resolveSequenceFile(connection, qualifiedName);
    if (sequenceFile.exists()) {
      if (sequenceFile.isFile()) {
        if (ifNotExists) {
          return 0;
        }
        throw DriverRegistry.newSqlException("Failed to create sequence " + sequenceFile + " because it exists.", 786710);
      } else {
        throw DriverRegistry.newSqlException("Failed to create sequence " + sequenceFile + " because there is a directory with the same name.", 245760);
      }
    } else {
      // The lock key is built from the file and the statement timeout. The outer finally releases
      // it whether or not acquireLock succeeded.
      String lockName = BaseStatement.buildKey(sequenceFile, connection.getStatementTimeout());

      try {
        if (!acquireLock(sequenceLocks, lockName, connection.getConfig().lockTimeout)) {
          throw DriverRegistry.newSqlException("Failed to create sequence " + sequenceFile + " because it's open.", 4097);
        }

        // The file is first created through writeBytes with null data, then reopened so the header
        // can be written at offset 0.
        DbFileOps.writeBytes(sequenceFile, null, connection.getStatementTimeout(), connection.getConfig());
        RandomAccessStorage randomAccessStorage = DbFileOps.openWrapped(sequenceFile, 1, connection.getStatementTimeout(), new StorageConfig(0, null, null, null));
        RandomAccessStorage tempStorage = null;

        try {
          randomAccessStorage.writeAt(0L, encodeSequenceRecord(sequenceRecord));
        } finally {
          // Closing in finally keeps the storage from staying open when the header write throws.
          // The lock release in the outer finally runs after this close.
          randomAccessStorage.close();
          tempStorage = null;
        }

        return 1;
      } finally {
        sequenceLocks.release(lockName);
      }
    }
  }

  /**
   * Returns 0 for a missing file when ifExists is set. A missing file without the flag, a
   * directory, a lock that cannot be taken, or a failed delete each raise an error.
   */
  protected static final int dropSequence(BaseConnection connection, boolean ifExists, QualifiedName qualifiedName) throws SQLException {
    AbstractFile sequenceFile = resolveSequenceFile(connection, qualifiedName);
    if (!sequenceFile.exists()) {
      if (ifExists) {
        return 0;
      }
      throw DriverRegistry.newSqlException("Failed to drop sequence " + sequenceFile + " because it doesn't exist.", 212992);
    } else if (!sequenceFile.isFile()) {
      throw DriverRegistry.newSqlException("Failed to drop sequence " + sequenceFile + " because it is a directory, not a file.", 212992);
    } else {
      String lockName = BaseStatement.buildKey(sequenceFile, connection.getStatementTimeout());

      try {
        if (!acquireLock(sequenceLocks, lockName, connection.getConfig().lockTimeout)) {
          throw DriverRegistry.newSqlException("Failed to drop sequence " + sequenceFile + " because it's open.", 4097);
        }

        // Returns 1 only when the file is actually deleted.
        if (!sequenceFile.delete()) {
          throw DriverRegistry.newSqlException("Failed to drop sequence " + sequenceFile + " because it couldn't be deleted.", 212992);
        }
        return 1;
      } finally {
        sequenceLocks.release(lockName);
      }
    }
  }

  /**
   * Rewrites the whole header under the sequence lock and returns 1. It reads the stored bytes,
   * decodes them, merges the given properties through SequenceOptions.applyOptions, and writes the
   * re-encoded record back at offset 0.
   */
  protected static int alterSequence(BaseConnection connection, QualifiedName qualifiedName, IntHashtable properties) throws SQLException {
    AbstractFile sequenceFile = resolveSequenceFile(connection, qualifiedName);
    if (sequenceFile.isFile()) {
      String lockName = BaseStatement.buildKey(sequenceFile, connection.getStatementTimeout());

      try {
        if (!acquireLock(sequenceLocks, lockName, connection.getConfig().lockTimeout)) {
          throw DriverRegistry.newSqlException("Failed to alter sequence " + sequenceFile + " because it's open.", 4097);
        }

        RandomAccessStorage randomAccessStorage = DbFileOps.openWrapped(sequenceFile, 1,
            connection.getStatementTimeout(), new StorageConfig(0, null, null, null));
        RandomAccessStorage tempStorage = null;

        try {
          byte[] sequenceData = new byte[39];
          // A file shorter than the 39-byte header fails here, before anything is written.
          if (randomAccessStorage.read(0L, sequenceData) < sequenceData.length) {
            throw DriverRegistry.newSqlException("An invalid sequence file", 147456);
          }

          SequenceOptions sequenceRecord = new SequenceOptions();
          decodeSequenceRecord(sequenceRecord, sequenceData);
          SequenceOptions.applyOptions(sequenceRecord, properties);
          randomAccessStorage.writeAt(0L, encodeSequenceRecord(sequenceRecord));
        } finally {
          randomAccessStorage.close();
          tempStorage = null;
        }

        return 1;
      } finally {
        sequenceLocks.release(lockName);
      }
    } else {
      // A path that is neither a file nor a directory is reported as not existing.
      throw sequenceFile.isDirectory()
          ? DriverRegistry.newSqlException("Failed to alter sequence " + sequenceFile + " because there is a directory with the same name.", 245760)
          : DriverRegistry.newSqlException("Failed to alter sequence " + sequenceFile + " because it doesn't exist.", 786710);
    }
  }

  /**
   * Reads the header without taking the sequence lock and leaves the file unchanged. It copies the
   * stored type, and the value SequenceValueGenerator.toNumber derives from the record, into the
   * generator. The session id from the SequenceValue is passed where the DDL methods pass the
   * statement timeout.
   */
  protected static void readSequenceState(SequenceValue sequenceValue, SequenceValueGenerator valueGenerator) throws SQLException {
    if (sequenceValue.sequence.isFile()) {
      RandomAccessStorage randomAccessStorage = DbFileOps.openWrapped(sequenceValue.sequence, 1,
          sequenceValue.sessionId, new StorageConfig(0, null, null, null));
      RandomAccessStorage tempStorage = null;

      try {
        byte[] sequenceData = new byte[39];
        if (randomAccessStorage.read(0L, sequenceData) < sequenceData.length) {
          throw DriverRegistry.newSqlException("An invalid sequence file", 147456);
        }

        SequenceOptions sequenceRecord = new SequenceOptions();
        decodeSequenceRecord(sequenceRecord, sequenceData);
        valueGenerator.type = sequenceRecord.type;
        valueGenerator.sequenceValue = SequenceValueGenerator.toNumber(sequenceRecord);
      } finally {
        randomAccessStorage.close();
        tempStorage = null;
      }
    } else {
      throw sequenceValue.sequence.isDirectory()
          ? DriverRegistry.newSqlException("Failed to get current sequence " + sequenceValue.sequence + " because there is a directory with the same name.", 245760)
          : DriverRegistry.newSqlException("Failed to get current sequence " + sequenceValue.sequence + " because it doesn't exist.", 786710);
    }
  }

  /**
   * Reads and decodes the header, then has the generator produce values from that record. Whatever
   * current value the generator leaves in the record is what gets stored. A short, missing or
   * directory path fails before the generator runs.
   */
  protected static void updateSequenceValue(SequenceValue sequenceValue, SequenceValueGenerator valueGenerator) throws SQLException {
    if (sequenceValue.sequence.isFile()) {
      RandomAccessStorage randomAccessStorage = DbFileOps.openWrapped(sequenceValue.sequence, 1,
          sequenceValue.sessionId, new StorageConfig(0, null, null, null));
      RandomAccessStorage tempStorage = null;

      try {
        byte[] sequenceData = new byte[39];
        if (randomAccessStorage.read(0L, sequenceData) < sequenceData.length) {
          throw DriverRegistry.newSqlException("An invalid sequence file", 147456);
        }

        SequenceOptions sequenceRecord = new SequenceOptions();
        decodeSequenceRecord(sequenceRecord, sequenceData);
        // The type is set before generateValues runs, in the same order as readSequenceState.
        valueGenerator.type = sequenceRecord.type;
        valueGenerator.generateValues(sequenceRecord);
        // Only the current value field is written back.
        ByteUtil.write(sequenceRecord.currentValue, sequenceData, 12, 8);
        // Offset 12 and length 8 cover exactly the current-value field, so writing at file
        // position 12 leaves the other 31 header bytes as they were read.
        randomAccessStorage.writeBlock(12L, sequenceData, 12, 8);
      } finally {
        randomAccessStorage.close();
        tempStorage = null;
      }
    } else {
      throw sequenceValue.sequence.isDirectory()
          ? DriverRegistry.newSqlException("Failed to get sequence " + sequenceValue.sequence + " because there is a directory with the same name.", 245760)
          : DriverRegistry.newSqlException("Failed to get sequence " + sequenceValue.sequence + " because it doesn't exist.", 212992);
    }
  }
}
