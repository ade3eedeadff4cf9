/*
 * Holds 2-bit indexed sprite rows read from two resources and expands one row at a time into
 * MainClass.frameBuffer. loadData must run first: primary rows take indexes 0..primaryCount-1 and
 * secondary rows follow, so the frame argument of decodeRow indexes that combined array.
 */
package Elvetec.Fight;

import java.io.InputStream;

public class SpriteSheet2
{
  public String primaryPath;
  public String secondaryPath;
  public byte[][] rows;
  public int defaultPalette;
  public byte primaryCount;
  public byte secondaryCount;
  public static final byte TYPE_A = 40;
  public static final byte TYPE_B = 48;
  public static final byte TYPE_C = 56;
  public static final byte TYPE_D = 40;
  public Frame[] frames;
  
  public void reset() {}
  
  // Entpackt 2-Bit-Pixel (vier je Byte) über die Palette in den Bildpuffer.
  public void decodeRow(byte type, int frame, byte palette)
  {
    byte pal = (byte)this.defaultPalette;
    // A palette of 127 selects defaultPalette.
    if (palette != 127) {
      pal = palette;
    }
    // Type 0 decodes 1920 pixels, which is a 480-byte primary row times 4; other types decode 2240
    // pixels, which is a 560-byte row times 4.
    int bytesPerFrame = 2240;
    if (type == 0)
    {
      bytesPerFrame = 1920;
    }
    int bytePos = 0;
    for (int i = 0; i < bytesPerFrame; i += 4)
    {
      int temp = rows[frame][(bytePos++)];
      // The low two bits fill the last of the four pixels, so the high bits come first on screen;
      // byte sign extension never reaches the masked bits.
      MainClass.frameBuffer[(i + 3)] = MainClass.palettes[pal][(temp & 0x3)];
      temp >>= 2;
      MainClass.frameBuffer[(i + 2)] = MainClass.palettes[pal][(temp & 0x3)];
      temp >>= 2;
      MainClass.frameBuffer[(i + 1)] = MainClass.palettes[pal][(temp & 0x3)];
      temp >>= 2;
      MainClass.frameBuffer[(i)] = MainClass.palettes[pal][(temp & 0x3)];
    }
  }
  
  public void loadData()
  {
    this.rows = new byte[this.primaryCount + this.secondaryCount][];
    try
    {
      InputStream is = getClass().getResourceAsStream(this.primaryPath);
      for (int i = 0; i < this.primaryCount; i++)
      {
        this.rows[i] = new byte[480];
        SpriteSheet.readFully(is, this.rows[i]);
      }
      is.close();
      is = null;
      
      is = getClass().getResourceAsStream(this.secondaryPath);
      for (int i = 0; i < this.secondaryCount; i++)
      {
        this.rows[(this.primaryCount + i)] = new byte[560];
        SpriteSheet.readFully(is, this.rows[(this.primaryCount + i)]);
      }
      is.close();
      is = null;
    }
    catch (Exception e) {}
  }
}
