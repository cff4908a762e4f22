package com.lanrelor.mrdc.tslpatch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Applies bsdiff 4.x patches ("BSDIFF40"): a 32-byte header (magic, length of the control block,
 * length of the diff block, size of the new file) followed by the bzip2-compressed control, diff
 * and extra blocks.
 */
public class TSLPatchUtil {
    public static final int OK = 0;
    public static final int ERROR_CORRUPT_PATCH = -1;
    public static final int ERROR_IO = -2;

    private static final TSLPatchUtil instance = new TSLPatchUtil();

    private TSLPatchUtil() {
    }

    public static TSLPatchUtil getInstance() {
        return instance;
    }

    /**
     * Builds newFilePath from oldFilePath and the patch at patchFilePath. Returns 0 on success,
     * ERROR_CORRUPT_PATCH when the patch is malformed and ERROR_IO when a file cannot be read or
     * written; on failure no new file is left behind.
     */
    public int bspatch(String oldFilePath, String newFilePath, String patchFilePath) {
        File newFile = new File(newFilePath);
        try {
            byte[] old = readAll(new File(oldFilePath));
            byte[] patch = readAll(new File(patchFilePath));
            if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, StandardCharsets.US_ASCII))) {
                return ERROR_CORRUPT_PATCH;
            }
            long ctrlLen = offtin(patch, 8);
            long diffLen = offtin(patch, 16);
            long newSize = offtin(patch, 24);
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                    || 32 + ctrlLen + diffLen > patch.length) {
                return ERROR_CORRUPT_PATCH;
            }
            int diffStart = (int) (32 + ctrlLen);
            int extraStart = (int) (diffStart + diffLen);
            byte[] out = new byte[(int) newSize];
            try (InputStream ctrl = block(patch, 32, (int) ctrlLen);
                 InputStream diff = block(patch, diffStart, (int) diffLen);
                 InputStream extra = block(patch, extraStart, patch.length - extraStart)) {
                byte[] number = new byte[8];
                long oldPos = 0;
                int newPos = 0;
                while (newPos < newSize) {
                    long[] control = new long[3];
                    for (int i = 0; i < 3; i++) {
                        if (!readFully(ctrl, number, 0, 8)) return ERROR_CORRUPT_PATCH;
                        control[i] = offtin(number, 0);
                    }
                    if (control[0] < 0 || control[1] < 0 || newPos + control[0] > newSize) {
                        return ERROR_CORRUPT_PATCH;
                    }
                    // Diff bytes are added to the old bytes at the same offset.
                    if (!readFully(diff, out, newPos, (int) control[0])) return ERROR_CORRUPT_PATCH;
                    for (int i = 0; i < control[0]; i++) {
                        long o = oldPos + i;
                        if (o >= 0 && o < old.length) {
                            out[newPos + i] += old[(int) o];
                        }
                    }
                    newPos += control[0];
                    oldPos += control[0];
                    if (newPos + control[1] > newSize) return ERROR_CORRUPT_PATCH;
                    // Extra bytes are copied as they are.
                    if (!readFully(extra, out, newPos, (int) control[1])) return ERROR_CORRUPT_PATCH;
                    newPos += control[1];
                    oldPos += control[2];
                }
            }
            File parent = newFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream os = new FileOutputStream(newFile)) {
                os.write(out);
            }
            return OK;
        } catch (IOException e) {
            newFile.delete();
            return ERROR_IO;
        }
    }

    private static InputStream block(byte[] data, int start, int length) throws IOException {
        return new BZip2CompressorInputStream(new ByteArrayInputStream(data, start, length));
    }

    /**
     * Reads a bsdiff number: 8 bytes little-endian magnitude, sign in the top bit.
     */
    private static long offtin(byte[] buf, int offset) {
        long y = buf[offset + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = y * 256 + (buf[offset + i] & 0xFF);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -y : y;
    }

    private static boolean readFully(InputStream in, byte[] buf, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buf, offset, length);
            if (n < 0) return false;
            offset += n;
            length -= n;
        }
        return true;
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            if (!readFully(in, data, 0, data.length)) throw new IOException("short read " + file);
        }
        return data;
    }
}
