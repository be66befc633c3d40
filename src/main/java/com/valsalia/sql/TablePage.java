/*
 * Reads and writes an index file made of entries, each with a 512-byte header, expression text
 * after it and a node tree handled through IndexNode. openAll checks byte 14 of the file. When its
 * 0x80 bit is set, the header at offset 0 heads a directory tree whose key bytes and row values
 * give each child's key and header offset, and each child keeps that directory page as parent.
 * Free-page and end-of-file bookkeeping lives only in the root's header_sec, so children forward
 * ensureFreePage, setFreePage and flush to it. create writes the directory header, then one header
 * per IndexSpec, and registers each one in the directory tree.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.TypeConverter;
import java.sql.SQLException;

public class TablePage extends AbstractIndex
{

    /**
     * Holds the 512 bytes read at offset: size at 0, free page at 4, last page at 8, record length
     * at 12, flags at 14, version at 15, key length at 36, descending bit at 502, and text lengths
     * at 506 and 510.
     */
    public byte header_sec[];
    public int offset;
    public int sequence;
    private TablePage parent;
    protected IndexNode index;
    static final int NO_PAGE = -1;
    /**
     * Both limits are derived in parseExpression from pageSize, minus 12 and minus 24.
     */
    protected int branchDataSize;
    protected int leafDataSize;
    private static final short FLAG_HIGH = 128;
    private static final short FLAG_MIDDLE = 64;
    private static final short FLAG_LOW = 32;
    /**
     * Takes the highest of the 0x80, 0x40 and 0x20 bits set in flags, and stays 0 when none of
     * them is set.
     */
    private short kind;
    protected int flags;
    protected int version;
    /**
     * Set whenever header_sec changes, so that flush knows it must write the header back.
     */
    private boolean dirty;
    /**
     * The value -1 means no free page is recorded; parseExpression turns a stored 0 into -1 on the
     * root.
     */
    private int freePage;
    private int lastPage;

    public TablePage getRoot()
    {
        return parent != null ? parent : this;
    }

    @Override
    protected boolean matchesValue(Object value, int i, int j, String s)
        throws SQLException
    {
        byte key[] = computeKey(value, j, s);
        return index.removeEntry(key, i);
    }

    @Override
    protected boolean matchesRange(Object value, int i, int j, String s)
        throws SQLException
    {
        byte key[] = computeKey(value, j, s);
        return index.insertEntry(key, i);
    }

    /**
     * Rounds the file length up to a multiple of i and writes one byte at the last position of the
     * new block, so the file grows to cover it. For example, with length 5000 and i 1024, 5000 %
     * 1024 = 904, so j = 5120 and the byte goes at 6143.
     */
    protected synchronized int allocateAligned(int i)
        throws SQLException
    {
        int j = (int)indexFile.length();
        if(j % i != 0)
            j += i - j % i;
        indexFile.writeByteAt(j + i - 1, 0);
        return j;
    }

    /**
     * On the root, this hands out the recorded free page and clears the record. If there is none,
     * it grows the file by one pageSize page and stores the new end at header offset 8. Either
     * way the header is marked dirty.
     */
    protected synchronized int allocatePage()
        throws SQLException
    {
        if(parent == null)
        {
            int i = freePage;
            if(freePage == -1)
            {
                i = allocateAligned(pageSize);
                lastPage = i + pageSize;
                ByteUtil.writeIntLE(lastPage, header_sec, 8, 4);
                dirty = true;
            } else
            {
                freePage = -1;
                ByteUtil.writeIntLE(freePage, header_sec, 4, 4);
                dirty = true;
            }
            return i;
        } else
        {
            return parent.allocatePage();
        }
    }

    /**
     * Only the root keeps the free page, and the header is dirtied only when the value actually
     * changes.
     */
    protected synchronized void releasePage(int i)
        throws SQLException
    {
        if(parent == null)
        {
            if(freePage != i)
            {
                freePage = i;
                ByteUtil.writeIntLE(freePage, header_sec, 4, 4);
                dirty = true;
            }
        } else
        {
            parent.releasePage(i);
        }
    }

    /**
     * Flushes the parent chain first and then this header. It returns true if any level wrote.
     */
    protected synchronized boolean flushPending()
        throws SQLException
    {
        boolean flag = false;
        if(parent != null)
            flag = parent.flushPending();
        if(dirty)
        {
            indexFile.writeAt(offset, header_sec);
            dirty = false;
            return true;
        } else
        {
            return flag;
        }
    }

    @Override
    public void scan(SortedRowStore sortedrowstore)
        throws SQLException
    {
        IndexNode.bulkLoad(index, sortedrowstore, keyLength);
        // bulkLoad may allocate or free pages through the root, so the header is written back
        // afterwards.
        flushPending();
    }

    @Override
    public FlagSet search(BinaryOperation binaryoperation, byte keys[][])
        throws SQLException
    {
        FlagSet flagset = new FlagSet(5);
        index.scan(flagset, binaryoperation, keys);
        return flagset;
    }

    @Override
    public int compareKey(byte key[])
        throws SQLException
    {
        return index.lookup(key);
    }

    /**
     * The fields are reset and then assigned. parent must be set before parseExpression runs,
     * because it decides whether the free-page and last-page fixes apply.
     */
    public TablePage(RandomAccessStorage randomaccessstorage, int i, TablePage tablepage, byte keyBytes[], int j, String s)
        throws SQLException
    {
        super(randomaccessstorage, true);
        offset = 0;
        rootPosition = 0;
        sequence = 0;
        parent = null;
        index = null;
        flags = 0;
        version = 0;
        dirty = false;
        freePage = 0;
        lastPage = 0;
        offset = i;
        parent = tablepage;
        loadKey(keyBytes);
        sequence = j;
        parseExpression(s);
        if(keyBytes == null)
            setExpression(expression);
    }

    @Override
    protected void parseExpression(String s)
        throws SQLException
    {
        // The header is always read as 512 bytes at offset, whatever pageSize is.
        header_sec = new byte[512];
        indexFile.read(offset, header_sec);
        rootPosition = ByteUtil.readIntLE(header_sec, 0, 4);
        freePage = ByteUtil.readIntLE(header_sec, 4, 4);
        lastPage = ByteUtil.readIntLE(header_sec, 8, 4);
        keyLength = ByteUtil.readIntLE(header_sec, 12, 2);
        flags = header_sec[14];
        // Maps flag bit 4 to kind 4, else bit 1 to kind 2, else to 1. These are the bits
        // that writePageHeader sets from IndexSpec.kind.
        if((flags & 4) != 0)
            kind = 4;
        else
        if((flags & 1) != 0)
            kind = 2;
        else
            kind = 1;
        if((flags & 0x80) != 0)
            kind = 128;
        else
        if((flags & 0x40) != 0)
            kind = 64;
        else
        if((flags & 0x20) != 0)
            kind = 32;
        // On the root, a stored last page of 0, or one beyond one page past the file's end, is
        // replaced by the current file length.
        if(parent == null)
        {
            if(freePage == 0)
                freePage = -1;
            int i = (int)indexFile.length();
            if(lastPage == 0 || lastPage > i + pageSize)
                lastPage = i;
        }
        version = header_sec[15];
        // Version 5 is written when kind has bit 8, so bit 8 is restored here, giving 9.
        if(version == 5 && kind == 1)
            kind |= 8;
        pageSize = ByteUtil.readIntLE(header_sec, 36, 2);
        // A stored key length of 0 means 512.
        if(pageSize == 0)
            pageSize = 512;
        branchDataSize = pageSize - 12;
        leafDataSize = pageSize - 24;
        // The text lengths include one extra byte: k at 510 covers the expression and j at 506
        // covers the secondary text. The expression occupies bytes 0 to k-2, and the secondary
        // text starts at k. For example, "NAME" gives k = 5, so the secondary text begins at byte
        // 5.
        if(kind != 128)
        {
            descending = (new boolean[] {
                (header_sec[502] & 1) != 0
            });
            keyLengths = (new int[] {
                keyLength
            });
            int j = ByteUtil.readIntLE(header_sec, 506, 2);
            int k = ByteUtil.readIntLE(header_sec, 510, 2);
            // the expression texts follow the 512-byte header
            byte expressionBytes[] = new byte[512];
            indexFile.read(offset + 512, expressionBytes);
            if(k > 1)
            {
                expression = ByteStringCodec.decodeString(expressionBytes, 0, k - 1, s);
                if(j > 1)
                    conditionExpr = ByteStringCodec.decodeString(expressionBytes, k, j - 1, s);
            }
            parseExpressions(s);
        } else
        {
            // A directory page (kind 128) carries no expression text.
            initKeyTypes("");
            descending = (new boolean[] {
                false
            });
            keyLengths = (new int[] {
                keyLength
            });
        }
    }

    public static TablePage[] openAll(RandomAccessStorage randomaccessstorage, String s)
        throws SQLException
    {
        // Byte 14 is the flags byte of the header at offset 0.
        int i = randomaccessstorage.readByteAt(14L);
        TablePage pages[];
        if((i & 0x80) != 0)
        {
            // The directory tree yields the row values, which are header offsets, and the entry
            // keys. Each key is cut at its first zero byte and becomes a child's key, and sequence
            // numbers start at 1.
            IndexNode indexnode = new IndexNode(new TablePage(randomaccessstorage, 0, null, null, 1, s));
            FlagSet flagset = indexnode.collectRows();
            if(flagset != null && flagset.size() > 0)
            {
                pages = new TablePage[flagset.size()];
                ColumnNameList columnnamelist = indexnode.collectEntries();
                for(int j = 0; j < pages.length; j++)
                {
                    byte entryBytes[] = (byte[])columnnamelist.get(j);
                    byte trimmedBytes[] = ArrayUtil.copyBytesUntil(entryBytes, 0, entryBytes.length, (byte)0);
                    pages[j] = new TablePage(randomaccessstorage, flagset.valueAt(j), (TablePage)indexnode.tree, trimmedBytes, j + 1, s);
                    // The index is attached after construction because IndexNode takes the
                    // finished page.
                    pages[j].index = new IndexNode(pages[j]);
                }

                return pages;
            }
        }
        // With no directory entries, a single slot is returned. It stays null unless the 0x40 or
        // 0x20 bit is set.
        pages = new TablePage[1];
        if((i & 0x40) != 0 || (i & 0x20) != 0)
        {
            pages[0] = new TablePage(randomaccessstorage, 0, null, null, 1, s);
            pages[0].index = new IndexNode(pages[0]);
        }
        return pages;
    }

    public static final void create(RandomAccessStorage randomaccessstorage, boolean flag, IndexSpec specs[], String s)
        throws SQLException
    {
        // The directory's keys are always 10 bytes, but the page size follows the widest record
        // length among the directory and all specs.
        IndexSpec dbfindexspec = new IndexSpec();
        dbfindexspec.keyLength = 10;
        int i = dbfindexspec.keyLength;
        for(int j = 0; j < specs.length; j++)
            if(i < specs[j].keyLength)
                i = specs[j].keyLength;

        int k = pageSize(i);
        // Sets the header span. For k = 1024 it stays 1024; for k = 2048 it becomes 1024/2048 +
        // 2048 = 2048.
        int j1 = 1024;
        if(j1 % k != 0)
            j1 = j1 / k + k;
        writePageHeader(0, randomaccessstorage, flag, dbfindexspec, true, j1, k, s);
        IndexNode indexnode = new IndexNode(new TablePage(randomaccessstorage, 0, null, null, 1, s));
        byte keyBuffer[] = new byte[dbfindexspec.keyLength];
        for(int l = 0; l < specs.length; l++)
        {
            Object obj = specs[l].evaluate(s);
            byte valueBytes[] = TypeConverter.toByteArray(obj, s);
            // Each spec's evaluated value is cut or zero-padded to the 10-byte directory key.
            int j2 = valueBytes.length <= dbfindexspec.keyLength ? valueBytes.length : dbfindexspec.keyLength;
            int i1 = 0;
            while(i1 < j2) 
            {
                keyBuffer[i1] = valueBytes[i1];
                i1++;
            }
            for(i1 = j2; i1 < dbfindexspec.keyLength; i1++)
                keyBuffer[i1] = 0;

            // Each slot holds one header span plus one node page. With k = 1024, spec 0's header
            // is at 2048 and its first node page at 3072.
            i1 = (j1 + k) * (l + 1);
            writePageHeader(i1, randomaccessstorage, flag, specs[l], false, i1 + j1, k, s);
            indexnode.insertEntry(keyBuffer, i1);
        }

        indexnode.flush();
    }

    protected static final void writePageHeader(int i, RandomAccessStorage randomaccessstorage, boolean flag, com.valsalia.sql.IndexSpec dbfindexspec, boolean isDirectory, int j, 
            int k, String s)
        throws SQLException
    {
        // Uses the same header-span formula as create, so the node page written after the header
        // lands where the other header field points.
        int l = 1024;
        if(l % k != 0)
            l = l / k + k;
        byte header[] = new byte[l];
        ByteUtil.writeIntLE(j, header, 0, 4);
        ByteUtil.writeIntLE(0, header, 4, 4);
        ByteUtil.writeIntLE(0, header, 8, 4);
        ByteUtil.writeIntLE(dbfindexspec.keyLength, header, 12, 2);
        if(isDirectory)
        {
            // Writing -32 sets the 0x80, 0x40 and 0x20 bits, so parseExpression reads this back as
            // kind 128. Text lengths of 1 mean empty texts.
            header[14] = -32;
            header[15] = 1;
            ByteUtil.writeIntLE(k, header, 36, 2);
            header[504] = 1;
            header[506] = 1;
            header[510] = 1;
        } else
        {
            // The 0x20 bit is always set, and 0x40 is added for any header not at offset 0. Bit 1
            // is set when flag is true or kind has bit 2; otherwise bit 4 is set if kind
            // has bit 4.
            header[14] = 32;
            if(i != 0)
                header[14] |= 0x40;
            if(!flag && (dbfindexspec.kind & 2) == 0)
            {
                if((dbfindexspec.kind & 4) != 0)
                    header[14] |= 4;
            } else
            {
                header[14] |= 1;
            }
            if(dbfindexspec.condition != null)
                header[14] |= 8;
            header[15] = 2;
            if((dbfindexspec.kind & 8) != 0)
                header[15] = 5;
            ByteUtil.writeIntLE(k, header, 36, 2);
            if(dbfindexspec.descending[0])
                header[502] |= 1;
            byte expressionBytes[] = ByteStringCodec.encodeString(SqlOps.toSqlString(dbfindexspec.expression), s);
            // The expression plus its extra length byte must fit in the 512 bytes after the
            // header.
            if(expressionBytes.length > 511)
                throw DriverRegistry.newSqlException("the length of " + dbfindexspec.expression + " expression is over 511 bytes limitation.", 139264);
            int i1 = expressionBytes.length + 1;
            ByteUtil.writeIntLE(i1, header, 510, 2);
            ByteUtil.writeIntLE(i1, header, 504, 2);
            ArrayUtil.copyBytesTo(expressionBytes, header, 512);
            if(dbfindexspec.condition != null)
            {
                byte conditionBytes[] = ByteStringCodec.encodeString(dbfindexspec.conditionExpr, s);
                // The condition text shares whatever space the expression leaves.
                if(conditionBytes.length > 511 - i1)
                    throw DriverRegistry.newSqlException("the length of " + dbfindexspec.expression + " for " + dbfindexspec.conditionExpr + " expression is over 510 bytes limitation.", 139264);
                ArrayUtil.copyBytesTo(conditionBytes, header, 512 + i1);
                ByteUtil.writeIntLE(conditionBytes.length + 1, header, 506, 2);
            } else
            {
                ByteUtil.writeIntLE(1, header, 506, 2);
            }
        }
        byte nodeHeader[] = new byte[k];
        // Writes an empty node page of k bytes, built by IndexNode.writeHeader from the record
        // length's bit length, and writes it together with the header.
        IndexNode.writeHeader(nodeHeader, 3, 0, k - 24, -1, -1, IndexNode.bitLength(dbfindexspec.keyLength), 3);
        randomaccessstorage.writePair(i, header, nodeHeader);
    }

    /**
     * A record length of 100, for example, gives 2048.
     */
    protected static int pageSize(int i)
    {
        if(i <= 64)
            return 1024;
        if(i <= 128)
            return 2048;
        else
            return 4096;
    }
}
