package Elvetec.Fight;

import java.io.IOException;
import java.io.InputStream;

/**
 * Palette-indexed image frames read from a resource, kept either as
 * packed bytes or decoded to colour values.
 */
public class SpriteSheet {
    /**
     * Decoded colour values, one array per frame.
     */
    public short[][] tiles;
    /**
     * Packed pixel data, one array per frame.
     */
    public byte[][] rawData;
    /**
     * Resource path of the packed image data.
     */
    public String resourcePath;
    /**
     * Number of frames in the resource.
     */
    public int frameCount;
    /**
     * Index into MainClass.palettes used for decoding.
     */
    public int paletteIndex;
    /**
     * Frame width in pixels.
     */
    public int width;
    /**
     * Frame height in pixels.
     */
    public int height;

    /**
     * Decodes one packed frame at two bits per pixel into out,
     * the first pixel taken from the highest bits of each byte.
     *
     * @param out the array to write decoded colours into
     * @param frame the frame index in rawData
     */
    public void decode2bpp(short[] out, byte frame) {
        // width × height must be a multiple of 4. out needs that many entries, and rawData[frame]
        // needs a quarter as many bytes. For example, byte 0xE4 gives indices 3, 2, 1, 0 for
        // pixels pos to pos+3.
        int pixels = width * height;
        int pos = 0;
        int byteOff = 0;
        while (pos < pixels) {
            byte b = rawData[frame][byteOff];
            out[pos + 3] = MainClass.palettes[paletteIndex][b & 3];
            // Shifting a signed byte brings in sign bits, but each index is masked to two bits, so
            // it stays 0 to 3.
            b = (byte)(b >> 2);
            out[pos + 2] = MainClass.palettes[paletteIndex][b & 3];
            b = (byte)(b >> 2);
            out[pos + 1] = MainClass.palettes[paletteIndex][b & 3];
            out[pos + 0] = MainClass.palettes[paletteIndex][(b >> 2) & 3];
            pos += 4;
            byteOff++;
        }
    }

    /*
     * Decodes one packed frame at three bits per pixel into out.
     * Every three bytes hold eight palette indices, the first pixel
     * in the highest bits of the first byte.
     */
    public void decode3bpp(short[] out, byte frame) {
        // width × height must be a multiple of 8, with each group of 8 pixels taking 3 bytes, and
        // the palette must have 8 entries.
        int pixels = width * height;
        int pos = 0;
        int byteOff = 0;
        while (pos < pixels) {
            byte b0 = rawData[frame][byteOff];
            byte b1 = rawData[frame][byteOff+1];
            byte b2 = rawData[frame][byteOff+2];
            byte r;
            r = (byte) ((b2 >> 0) & 7);
            out[pos + 7] = MainClass.palettes[paletteIndex][r];
            r = (byte) ((b2 >> 3) & 7);
            out[pos + 6] = MainClass.palettes[paletteIndex][r];
            /* index split between the second and third byte */
            r = (byte) (((b2 >> 6) & 3) | ((b1 << 2) & 4));
            out[pos + 5] = MainClass.palettes[paletteIndex][r];
            r = (byte) ((b1 >>  1) & 7);
            out[pos + 4] = MainClass.palettes[paletteIndex][r];
            r = (byte) ((b1 >> 4) & 7);
            out[pos + 3] = MainClass.palettes[paletteIndex][r];
            /* index split between the first and second byte */
            r = (byte) (((b1 >>  7) & 1) | ((b0 << 1) & 6));
            out[pos + 2] = MainClass.palettes[paletteIndex][r];
            r = (byte) ((b0 >>  2) & 7);
            out[pos + 1] = MainClass.palettes[paletteIndex][r];
            r = (byte) ((b0 >>  5) & 7);
            out[pos + 0] = MainClass.palettes[paletteIndex][r];
            pos += 8;
            byteOff += 3;
        }
    }

    /**
     * Fills buf from is, reading again while the stream hands out fewer bytes than asked, as a
     * stream from a compressed archive may. Stops early only at the end of the stream.
     */
    static void readFully(InputStream is, byte[] buf) throws IOException {
        int done = 0;
        int count;
        while (done < buf.length && (count = is.read(buf, done, buf.length - done)) > 0) {
            done += count;
        }
    }

    /**
     * Reads all frames packed at two bits per pixel into rawData.
     */
    public void loadRaw2bpp() {
        rawData = new byte[frameCount][];
        try {
            InputStream is = getClass().getResourceAsStream(resourcePath);
            for (int f = 0; f < frameCount; f++) {
                // Frames lie back to back with no header, width × height / 4 bytes each; 56 × 32
                // gives 448.
                rawData[f] = new byte[(width * height) >> 2];
                readFully(is, rawData[f]);
            }
            is.close();
            is = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads all frames packed at three bits per pixel into rawData.
     */
    public void loadRaw3bpp() {
        rawData = new byte[frameCount][];
        try {
            InputStream is = getClass().getResourceAsStream(resourcePath);
            for (int f = 0; f < frameCount; f++) {
                // Eight pixels fit in three bytes, so 128 × 96 gives 1536 × 3 = 4608 bytes.
                rawData[f] = new byte[((width * height) >> 3)*3];
                readFully(is, rawData[f]);
            }
            is.close();
            is = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the packed data again into the existing rawData arrays.
     */
    public void reloadRaw() {
        // Needs rawData already allocated by loadRaw2bpp or loadRaw3bpp. The existing array
        // lengths decide how many bytes each frame takes.
        try {
            InputStream is = getClass().getResourceAsStream(resourcePath);
            for (int f = 0; f < frameCount; f++) {
                readFully(is, rawData[f]);
            }
            is.close();
            is = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads all frames at two bits per pixel and decodes them into tiles.
     */
    public void loadTiles() {
        // Needs MainClass.palettes loaded first. A missing resource throws inside the try and
        // leaves tiles partly null.
        tiles = new short[frameCount][];
        try {
            InputStream img = getClass().getResourceAsStream(resourcePath);
            for (int f = 0; f < frameCount; f++) {
                tiles[f] = new short[width * height];
                for (int i = 0; i < width * height; i += 4) {
                    // At end of stream read returns -1, and every two-bit group of -1 is 3. A
                    // short file therefore fills the rest with palette colour 3 rather than
                    // failing.
                    int raw = img.read();
                    tiles[f][i + 3] = MainClass.palettes[paletteIndex][raw & 3];
                    raw >>= 2;
                    tiles[f][i + 2] = MainClass.palettes[paletteIndex][raw & 3];
                    raw >>= 2;
                    tiles[f][i + 1] = MainClass.palettes[paletteIndex][raw & 3];
                    tiles[f][i + 0] = MainClass.palettes[paletteIndex][(raw >> 2) & 3];
                }
            }
            img.close();
            img = null;
        } catch (Exception ignored) {
        }
    }
}
