/*
 * Exposes a MemDatabase.RSet result set through Android's Cursor API by reading fixed-size
 * little-endian records from an in-memory row window and variable-length text from a separate blob
 * window. Moving the cursor outside the loaded rows calls loadRowWindow, and getString calls
 * loadBlobWindow when a blob lies outside the current blob window. Both read up to 128 KiB through
 * file descriptors whose numbers come from the RSet, and both replace the RSet's buffers and
 * lengths in place. Rows and blob bytes already in memory at construction are not in the files, so
 * each seek subtracts those counts. close releases the descriptors and may flush the database.
 */
package com.braladex;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;

public final class RSetCursor extends AbstractCursor {
    public final MemDatabase.RSet rset;
    public final MemDatabase db;

    public RSetCursor(MemDatabase.RSet rs, MemDatabase manager) {
        db = manager;
        rset = rs;
        // Each record is rowBlockSize bytes long. nullFieldsAt is the byte offset inside a record
        // where the null bitmap starts, and it equals rowBlockSize when records have no bitmap.
        rowBlockSize = rset.recordSize;
        nullFieldsAt = rset.flags;
        if (rset.dataBuffer != null) {
            rowBuffer = ByteBuffer.wrap(rset.dataBuffer);
            // Numeric fields are little-endian. The blob buffer is only read as raw bytes, so its
            // byte order does not matter.
            rowBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        if (rset.extraBuffer != null) {
            blobBuffer = ByteBuffer.wrap(rset.extraBuffer);
        }
        // Captured once, because loading windows later overwrites rset.dataLength and
        // rset.recordTotal.
        initialBlobLength = rset.dataLength;
        initialRowCount = rset.recordTotal;
    }

    /**
     * Bit masks for the null bitmap, indexed by column number modulo 8.
     */
    public static final int[] MASKS = {1, 2, 4, 8, 16, 32, 64, 128};
    public final int rowBlockSize;
    public final int nullFieldsAt;
    public ByteBuffer rowBuffer = null;
    public ByteBuffer blobBuffer = null;
    public CharsetDecoder charDec = null;
    public int dataStart = 0;  // row start pos of rowBuffer
    public int blobStart = 0; // start offset of the loaded blob window
    public final int initialBlobLength; // blob bytes already present before the first file read
    private final int initialRowCount; // rows already present before the first file read
    /**
     * Row and blob files are opened on the first window load and reused for every later seek.
     */
    public ParcelFileDescriptor rowFd = null;
    public FileInputStream rowStream = null;
    public ParcelFileDescriptor blobFd = null;
    public FileInputStream blobStream = null;
    /**
     * Length read from the most recent text field, whether it was stored inline, in the blob area
     * or empty.
     */
    public int lastBlobLength = 0;


    @Override
    public String[] getColumnNames() {
        return rset.columnNames;
    }

    @Override
    public int getCount() {
        // fieldCount is used as the total number of rows, not just those in the loaded window.
        return rset.fieldCount;
    }

    @Override
    public double getDouble(int column) {
        // Row offsets are relative to the window start. For example, with rowBlockSize 24,
        // dataStart 100, mPos 103 and a column at offset 8, the read starts at 3*24+8 = 80. Every
        // getter repositions the shared buffer this way, so no read relies on an earlier position.
        rowBuffer.position((mPos - dataStart) * rowBlockSize + rset.offsets[column]);
        return rowBuffer.getDouble();
    }

    @Override
    public float getFloat(int column) {
        rowBuffer.position((mPos - dataStart) * rowBlockSize + rset.offsets[column]);
        return rowBuffer.getFloat();
    }

    @Override
    public int getInt(int column) {
        rowBuffer.position((mPos - dataStart) * rowBlockSize + rset.offsets[column]);
        return rowBuffer.getInt();
    }

    public long getUnsignedInt(int column) {
        // Masking the sign-extended int to 32 bits turns, for example, -1 into 4294967295.
        return getInt(column) & 0x00000000ffffffffL;
    }

    public long readLong(int column) {
        rowBuffer.position((mPos - dataStart) * rowBlockSize + rset.offsets[column]);
        return rowBuffer.getLong();
    }

    @Override
    public long getLong(int column) {
        return readLong(column);
    }

    @Override
    public short getShort(int column) {
        rowBuffer.position((mPos - dataStart) * rowBlockSize + rset.offsets[column]);
        return rowBuffer.getShort();
    }
    
    @Override
    public String getString(int column) {
        String value = null;
        ByteBuffer buf = null;
        int fstart = rset.offsets[column];
        // A field's width is the distance to the next column's offset, or to the null bitmap for
        // the last column. rset.recordCount serves as the column count here.
        int fnext = column + 1 < rset.recordCount ? rset.offsets[column + 1] : nullFieldsAt;
        int flen = fnext - fstart;
        int blobstart = 0;
        // A text field needs 8 bytes: a 4-byte start offset followed by a 4-byte length.
        if (flen < 8) {
            Log.i("MWMLib", "MWM_183");
            return "";
        }
        ByteBuffer b = rowBuffer;
        b.position((mPos - dataStart) * rowBlockSize + fstart);
        blobstart = b.getInt();
        int bloblen = b.getInt();
        lastBlobLength = bloblen;
        int remlen = bloblen;
        // Lengths over 4 live in the blob area. Lengths 1 to 4 are stored inline, in place of the
        // start offset.
        if (bloblen > 4) {
            // blob
            // check if we have data in blobbuffer
            if (blobstart < blobStart || blobstart >= blobStart+rset.dataLength) {
                // A start outside [blobStart, blobStart + dataLength) means the current window
                // does not hold this blob.
                if (!loadBlobWindow(blobstart))
                    return "";
            }
            // The blob ends past the window, so it is assembled chunk by chunk into a fresh
            // buffer.
            if (blobstart + bloblen > blobStart + rset.dataLength) {
                // blob is on multiple windows, get data separately
                buf = ByteBuffer.allocate(bloblen);
                int dstoffs = 0;
                while (remlen > 0) {
                    int av = blobstart - blobStart;
                    // Copies up to the end of the window, or the rest of the blob if it ends
                    // inside it. For example, a 131072-byte window at 0 and a 100-byte blob at
                    // 131050 copy 22 bytes, then a window loaded at 131072 supplies the remaining
                    // 78.
                    int tocopy = blobstart + remlen > blobStart + rset.dataLength ? rset.dataLength - av : remlen;
                    ByteBuffer bb;
                    if (blobBuffer == null) {
                        Log.i("MWMLib", "MWM_118");
                        bb = null;
                    } else
                        bb = ByteBuffer.wrap(blobBuffer.array(), av, tocopy);
                    if (bb == null)
                        return "";
                    bb.get(buf.array(), dstoffs, tocopy);
                    remlen -= tocopy;
                    dstoffs += tocopy;
                    blobstart += tocopy;
                    if (remlen > 0) {
                        // get next window
                        if (!loadBlobWindow(blobstart))
                            return "";
                    } else  // we are done
                        break;
                }
            } else {
                // normal decoding follows
                int offs = blobstart - blobStart;
                if (blobBuffer == null) {
                    Log.i("MWMLib", "MWM_118");
                    buf = null;
                } else
                    buf = ByteBuffer.wrap(blobBuffer.array(), offs, bloblen);
            }
        } else if (bloblen > 0) {
            // Inline text begins at the field start, in the bytes that otherwise hold the blob
            // offset.
            int offs = (mPos - dataStart) * rowBlockSize + fstart;
            buf = ByteBuffer.wrap(rowBuffer.array(), offs, bloblen);
        } else {
            if (bloblen < 0)
                logging.Logger.log("MWM_183 " + bloblen);
            return "";
        }
        if (buf == null)
            return "";
        if (charDec == null) {
            // The decoder is created on first use from the platform default charset and is reused
            // across calls.
            charDec = Charset.defaultCharset().newDecoder();
        }
        int prevpos = buf.position();
        try {
            // Malformed input makes this throw and fall through to the lenient decode below.
            value = charDec.decode(buf).toString();
            if (bloblen == 4)
                if (value.equals("NULL"))
                    value = "NULL";
            return value;
        } catch (MalformedInputException e) {
            // decoded leniently below
        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }
        // Re-decodes from the original position, keeping whatever decodes before decoding stops.
        // The error position and the unused output space are logged.
        int errpos = buf.position();
        buf.position(prevpos);  // restore buffer position
        CharBuffer cb = CharBuffer.allocate(buf.capacity());
        CoderResult cr = charDec.decode(buf, cb, true);
        if (cr.isError())
            logging.Logger.log("MWME_204 " + errpos + " " + cb.remaining());
        cb.flip();
        return cb.toString();
    }

    @Override
    public int getType(int column) {
        if (rset.columnTypes != null)
            return rset.columnTypes[column];
        // Without per-column types, every column reports FIELD_TYPE_NULL.
        return Cursor.FIELD_TYPE_NULL;
    }

    @Override
    public boolean isNull(int column) {
        // A bitmap offset equal to the record size means records carry no null bitmap.
        if (nullFieldsAt == rowBlockSize)
            // null values not available
            throw new RuntimeException(new RuntimeException("null values not available!"));
        int bit = MASKS[column & 0x07];
        int base = nullFieldsAt;
        // One bit per column, eight per byte. For example, column 10 reads byte nullFieldsAt+1
        // with mask 4, and a set bit means null.
        int offs = base + (column >> 3);
        int offs2 = (mPos - dataStart) * rowBlockSize + offs;
        ByteBuffer b = rowBuffer;
        b.position(offs2);
        int x = b.get() & bit;
        boolean result = x != 0;
        return result;
    }

    @Override
    public void close() {
        try {
            if (rowStream != null) rowStream.close();
            if (rowFd != null) rowFd.close();
            if (blobStream != null) blobStream.close();
            if (blobFd != null) blobFd.close();
        } catch (IOException e) {
            // ignore
        }
        // Bit 0 of windowSize decides whether closing flushes the database.
        if ((rset.windowSize & 1) != 0)
            db.flushDatabase();
        super.close();
    }

    @Override
    public boolean onMove(int previousPosition, int newPosition) {
        // After a window load, rset.recordTotal holds that window's row count, so this tests
        // whether the position is already in memory.
        if (newPosition >= dataStart && newPosition < dataStart + rset.recordTotal)
            return true;  // row is already active
        try {
            loadRowWindow(newPosition);
        } catch (IOException e) {
            // The IOException is rethrown unchecked because onMove cannot declare it.
            throw new RuntimeException(e);
        }
        return true;
    }


    public boolean loadBlobWindow(int offset) {
        // were fetching BLOB from apropriate window
        int bleft = rset.lengthLimit - offset;
        // The window is the bytes left before lengthLimit, capped at 131072. For example,
        // lengthLimit 200000 and offset 150000 give 50000.
        int bloblen = bleft > 0 ? (bleft > 131072 ? 131072 : bleft) : 0;
        MemDatabase.RSetWnd w = null;
        if (bloblen > 0) {
            try {
                if (blobFd == null) {
                    // rset.rowCount is used as the descriptor number of the blob file, which stays
                    // open until close.
                    blobFd = ParcelFileDescriptor.fromFd(rset.rowCount);
                    blobStream = new FileInputStream(blobFd.getFileDescriptor());
                }
                FileChannel fc = blobStream.getChannel();
                // The file starts with the blob bytes that follow the in-memory ones. For example,
                // offset 5000 with initialBlobLength 1000 and rowOffset 0 seeks to 4000.
                fc.position(offset - initialBlobLength + rset.rowOffset);
                byte[] array = new byte[bloblen];
                blobStream.available();
                int bytesRead = blobStream.read(array);
                // A single read must fill the whole window. A short read or an IOException keeps
                // the old window and returns false.
                if (bytesRead >= bloblen)
                    w = new MemDatabase.RSetWnd(array, bytesRead);
            } catch (IOException e) {
                // treated as a failed fetch
            }
            if (w == null)
                return false;
        } else
            return false;
        // The new window replaces the RSet's extraBuffer and dataLength, which getString uses as
        // the window bounds.
        blobBuffer = ByteBuffer.wrap(rset.extraBuffer = w.data);
        rset.dataLength = w.offset;
        blobStart = offset;
        return true;
    }


    public void loadRowWindow(int pos) throws IOException {
        // will fetch data from position pos into window
        int mcount = 131072 / rset.recordSize;
        int remaining = rset.fieldCount - pos;
        int read = remaining > mcount ? mcount : remaining;
        if (null == rowFd) {
            // rset.columnCount is used as the descriptor number of the row file.
            rowFd = ParcelFileDescriptor.fromFd(rset.columnCount);
            rowStream = new FileInputStream(rowFd.getFileDescriptor());
        }
        FileInputStream is = rowStream;
        FileChannel fc = is.getChannel();
        // The first initialRowCount rows are already in memory and the file holds the rest from
        // columnOffset, so every call seeks to the record for pos.
        fc.position(rset.columnOffset + (long) (pos - initialRowCount) * rset.recordSize);
        byte[] array = new byte[read * rset.recordSize];
        rowStream.available();
        int bytesRead = rowStream.read(array);
        MemDatabase.RSetWnd w;
        // A short read leaves the previous window, recordTotal and dataStart untouched.
        if (bytesRead < array.length)
            w = null;
        else
            w = new MemDatabase.RSetWnd(array, bytesRead);
        if (w == null) {
            return;
        }
        rowBuffer = ByteBuffer.wrap(rset.dataBuffer = w.data);
        rowBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // recordTotal becomes the window's row count, which onMove uses to test whether a position
        // is loaded.
        rset.recordTotal = w.offset / rset.recordSize;
        dataStart = pos;
    }

}
