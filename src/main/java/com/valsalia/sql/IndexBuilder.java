/*
 * Builds the file for a new index. On the first open it works out key lengths from the source
 * value, writes a header page and an empty first node into a temporary stream, and wraps that
 * stream in a FileHeader. Every open then copies the expression, kind, condition, sort order and
 * key lengths from spec onto the index, initializes it and gives it B-tree page storage. The
 * header is written with spec's expression set to "1", and the real expression is restored whether
 * the write succeeds or fails.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;

import java.sql.SQLException;

/**
只用来创建索引
*/
class IndexBuilder extends DataStatement
{
    protected IndexBuilder(int type, String name, Object o, StorageConfig config) throws SQLException
    {
        super(type, name, o, config);
    }

    protected void open(String pathHint)
            throws SQLException
    {
        if (index == null)
        {
            Object hint = getSource();

            // An array source gives a composite key with one ascending part per element, and
            // keyLength is the sum of the parts. Example: parts of 4 and 10 bytes give keyLengths
            // {4,10} and keyLength 14.
            if (hint instanceof Object[])
            {
                Object[] a = (Object[])hint;
                spec.descending = new boolean[a.length];
                spec.keyLengths = new int[a.length];
                spec.keyLength = 0;

                for (int i = 0; i < a.length; i++)
                {
                    spec.keyLengths[i] = com.valsalia.aggregate.SqlOps.valueLength(a[i], table.cachePages);
                    spec.keyLength += spec.keyLengths[i];
                }
            }
            else
            {
                spec.descending = new boolean[]
                {
                        false
                };
                spec.keyLengths = new int[]
                {
                        com.valsalia.aggregate.SqlOps.valueLength(hint, table.cachePages)
                };
                spec.keyLength = spec.keyLengths[0];
            }

            RandomAccessStorage f = com.valsalia.concurrent.DbFileOps.openTempStream("TIDX", table);

            //make a dummy index page
            Object expression = spec.expression;
            spec.expression = "1";
            try
            {
                this.writeIndexPage(f, false, spec, indexPageSize(spec.keyLength), pathHint);
            }
            catch (SQLException | RuntimeException e)
            {
                // If the header write fails, the stream is closed and the original exception is
                // rethrown; any error from close is dropped.
                try
                {
                    f.close();
                }
                catch (Exception ignored)
                {
                }
                throw e;
            }
            finally
            {
                spec.expression = expression;
            }

            // The FileHeader is built over the stream at offset 0 and keeps the source value as
            // its key value.
            index = new FileHeader(f, 0, Constants.DEFAULT_FLAGS, pathHint);
            index.setKeyValue(hint);
        }

        // This runs for both new and existing indexes, so spec's settings always replace the
        // index's own fields before initialize.
        index.parseExpression(pathHint);
        index.expression = spec.expression;
        index.kind = spec.kind;
        index.condition = spec.condition;
        index.descending = spec.descending;
        index.keyLengths = spec.keyLengths;
        index.keyLength = spec.keyLength;
        index.initialize();

        //为索引设置B树页存储
        ((FileHeader)index).storage = new BTreePage((FileHeader)index);
    }

    private final void writeIndexPage(com.valsalia.concurrent.RandomAccessStorage f, boolean putAutoExpr,
                                      IndexSpec spec, int indexPageSize, String pathHint) throws SQLException
    {
        byte[] buf;
        // The header starts at 512 bytes and is recomputed as 512 / indexPageSize + indexPageSize
        // when 512 is not a multiple of the page size. For the sizes indexPageSize returns, this
        // gives a header as large as one page: 0 + 1024 = 1024.
        int activeLength = 512;
        if (activeLength % indexPageSize != 0)
        {
            activeLength = (activeLength / indexPageSize + indexPageSize);
        }
        // The header fields are little-endian: active length at 0, -1 at 4, activeLength +
        // indexPageSize at 8 (2048 for a 1024 page), key length in two bytes at 12, flag bits at
        // 14, the count 1 at 15, and the page size in two bytes at 457.
        buf = new byte[activeLength];

        //active_length
        ByteUtil.writeIntLE(activeLength, buf, 0, 4);

        //first_chain_offset
        ByteUtil.writeIntLE(-1, buf, 4, 4);

        //record_offset
        ByteUtil.writeIntLE(activeLength + indexPageSize, buf, 8, 4);

        //key_length
        ByteUtil.writeIntLE(spec.keyLength, buf, 12, 2);

        //flags
        if (putAutoExpr || (spec.kind & 2) != 0)
        {
            // Flag value 1 is set when putAutoExpr is true or kind has bit 2; otherwise value 4 is
            // set when kind has bit 4. Value 8 is added whenever a condition exists.
            buf[14] |= 1;
        }
        else if ((spec.kind & 4) != 0)
        {
            buf[14] |= 4;
        }

        if (spec.condition != null)
        {
            buf[14] |= 8;
        }

        //index_count=1
        buf[15] = 1;

        //stores expression chars
        byte[] eac = com.valsalia.global.ByteStringCodec.encode((String) spec.expression, pathHint);
        // The expression is encoded with pathHint and copied from offset 16; an encoding longer
        // than 220 bytes raises an SQLException before anything is written.
        if (eac.length > 220)
        {
            throw com.valsalia.global.DriverRegistry.newSqlException(
                    "the length of " + spec.expression
                            + " expression is over 220 bytes limitation.",
                    139264);
        }
        else
        {
            ArrayUtil.copy(eac, buf, 16);
        }

        //stores condition chars
        if (spec.condition != null)
        {
            // The condition text goes at offset 236, which is 16 + 220, just past the largest
            // expression, under the same limit.
            byte[] ecc = com.valsalia.global.ByteStringCodec.encode(spec.conditionExpr, pathHint);
            if (ecc.length > 220)
            {
                throw com.valsalia.global.DriverRegistry.newSqlException(
                        "the length of " + spec.conditionExpr
                                + " expression is over 220 bytes limitation.",
                        139264);
            }
            else
            {
                ArrayUtil.copy(ecc, buf, 236);
            }
        }

        //stores page size
        ByteUtil.writeIntLE(indexPageSize, buf, 457, 2);

        //写入首个节点的头部
        byte[] packed_buf = new byte[indexPageSize];
        // Header fields are written into an otherwise zeroed node page, and the header buffer and
        // the page are written together from offset 0.
        IndexNode.writeHeaderFields(packed_buf, 3, 0, -1, -1);
        f.writePair(0, buf, packed_buf);
    }

    /**
     * Picks the node page size from the total key length: up to 32 bytes gives 1024, up to 64
     * gives 2048, and anything longer gives 4096. Example: keyLength 40 gives 2048.
     */
    static protected int indexPageSize(int keyLength)
    {
        if (keyLength <= 32)
        {
            return 1024;
        }
        if (keyLength <= 64)
        {
            return 2048;
        }
        return 4096;
    }
}
