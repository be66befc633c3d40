/*
 * Undoes PNG row filtering on predicted data. decode reads rows that each start with a filter-type
 * byte, undoes that filter in place using the previous decoded row, and joins the rows into one
 * buffer. All additions wrap modulo 256 through byte overflow.
 */
package com.valsalia.pdf.filter;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * Undoes the PNG row filters of predicted data.
 */
public class PngPredictor extends Predictor {

    public PngPredictor() {
        super(1);
    }

    @Override
    public ByteSerialBuffer decode(final BinaryStream binaryData) throws SQLException {
        ObjectList lines = new ObjectList();
        byte[] actLine = null;
        byte[] lastLine = null;
        // Bytes per row, rounded up: for example 5 columns, 8 bits per component and 3 colors give
        // 15 bytes.
        int aaa = (int) Math.ceil(getColumns() * getBitsPerComponent() * getColors() / 8.0);
        // Each row needs its filter byte plus a full row of data, so a trailing partial row is
        // dropped.
        while (binaryData.length() - binaryData.position() >= aaa + 1) {
            int filterByte = binaryData.readByte();
            actLine = new byte[aaa];
            binaryData.readInto(actLine);
            // A filter byte other than 0 to 4 leaves the row unchanged.
            switch (filterByte) {
                case 0:
                    break;
                case 1:
                    unfilterSub(actLine);
                    break;
                case 2:
                    unfilterUp(actLine, lastLine);
                    break;
                case 3:
                    unfilterAverage(actLine, lastLine);
                    break;
                case 4:
                    unfilterPaeth(actLine, lastLine);
                    break;
            }
            lines.add(actLine);
            // Each unfilter method overwrites the row in place, so the next row's Up, Average and
            // Paeth steps see decoded values.
            lastLine = actLine;
        }
        ByteSerialBuffer res = new ByteSerialBuffer(lines.size() * aaa);
        for (int i = 0; i < lines.size(); i++) {
            res.write((byte[]) lines.get(i));
        }
        return res;
    }

    /**
     * unfilter A line with Sub filter
     * @param baline  filtered line
     */
    protected void unfilterSub(byte[] baline) {
        // Bytes per pixel, at least 1 for depths under 8 bits. The first bpp bytes have no left
        // neighbour and stay as read.
        int bppHalf = (int) Math.ceil(getColors() * getBitsPerComponent() / 8.0);
        for (int i = 0; i < baline.length; i++) {
            int xx = i - bppHalf;
            if (xx >= 0) {
                baline[i] += baline[xx];
            }
        }
    }

    /**
     * unfilter A line with UP filter
     * @param baline  filtered line
     */
    protected void unfilterUp(byte[] baline, byte[] previousLine) {
        // On the first row there is no row above, so Up changes nothing.
        if (previousLine == null) {
            return;
        }
        for (int i = 0; i < baline.length; i++) {
            baline[i] += previousLine[i];
        }
    }

    /**
     * Unfilter a line with Average filter
     * @param baline       filtered line
     */
    protected void unfilterAverage(byte[] baline, byte[] previousLine) {
        int bpp = (int) Math.ceil(getColors() * getBitsPerComponent() / 8.0);
        for (int i = 0; i < baline.length; i++) {
            int xx = 0;
            int yy = 0;
            int bxx = i - bpp;
            if (bxx >= 0) {
                xx = baline[bxx] & 0xFF;
            }
            if (previousLine != null) {
                yy = previousLine[i] & 0xFF;
            }
            // Left and up are read as unsigned values, and integer division already floors: left
            // 200 and up 101 add 150.
            baline[i] += (byte) Math.floor((xx + yy) / 2);
        }
    }

    /**
     * unfilter A line with Paeth Filter
     * @param baline       filtered line
     */
    protected void unfilterPaeth(byte[] baline, byte[] previousLine) {
        // Left, up and upper-left neighbours that fall outside the image count as zero.
        int bpp = (int) Math.ceil(getColors() * getBitsPerComponent() / 8.0);
        for (int i = 0; i < baline.length; i++) {
            int xx = 0;
            int yy = 0;
            int zz = 0;
            int bxx = i - bpp;
            if (bxx >= 0) {
                xx = baline[bxx] & 0xFF;
            }
            if (previousLine != null) {
                yy = previousLine[i] & 0xFF;
            }
            if (bxx >= 0 && previousLine != null) {
               zz = previousLine[bxx] & 0xFF; 
            }
            baline[i] += (byte) paethPredictor(xx, yy, zz);
        }
    }

    /**
     * Returns the neighbour closest to left + up - upperLeft, and ties prefer left, then up. For
     * example, 10, 20, 15 gives p = 15 with distances 5, 5 and 0, so 15 is returned.
     */
    protected int paethPredictor(int xx, int yy, int zz) {
        int p = xx + yy - zz;
        int pa = Math.abs(p - xx);
        int pb = Math.abs(p - yy);
        int pc = Math.abs(p - zz);
        if (pa <= pb && pa <= pc) {
            return xx;
        } else if (pb <= pc) {
            return yy;
        } else {
            return zz;
        }
    }

}
