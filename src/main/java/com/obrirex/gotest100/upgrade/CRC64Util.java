/*
 * Computes a 64-bit table-driven CRC over the bytes fed to update, starting from zero with no
 * final step, so getValue returns the raw register.
 */
package com.obrirex.gotest100.upgrade;

public class CRC64Util {
  public static final int CHECK_SUM_LEN = 8;

  private long mCheckSum = 0;
  
  private long[] sLookupTable;

  public CRC64Util() {
    init();
  }

  /**
   * Each instance builds its own table: every byte value is shifted right eight times, and the
   * constant is XORed in whenever a 1 bit shifts out.
   */
  private void init() {
    sLookupTable = new long[256];

    for (int i = 0; i < 256; i++) {
      long v = i;

      for (int j = 0; j < 8; j++) {
        if ((v & 1) == 1) {
          v = (v >>> 1) ^ 0xd800000000000000L;
        } else {
          v = (v >>> 1);
        }
      }

      sLookupTable[i] = v;
    }
  }

  public void update(byte[] data, int offset, int len) {
    for (int i = 0; i < len; i++) {
      int lookupidx = ((int) mCheckSum ^ data[offset + i]) & 0xff;
      mCheckSum = (mCheckSum >>> 8) ^ sLookupTable[lookupidx];
    }
  }

  public long getValue() {
    return mCheckSum;
  }
}
