/*
 * Holds a digest's working state: four state words, a two-word bit count and a 64-byte input
 * block, which can be zeroed or filled from input.
 */
package unlimited.http;

class Md5Digest {
	int digestState[]; /* 128-bit state, stored as four 32-bit words */
	int bitCount[]; /* bit count, stored as two 32-bit words */
	byte buffer[];/* input buffer */

    Md5Digest() {
        this.buffer = new byte[64];
        

        digestState = new int[4];
        bitCount = new int[2];
        digestState[0] = 0x67452301;
        digestState[1] = 0xefcdab89;
        digestState[2] = 0x98badcfe;
        digestState[3] = 0x10325476;
        this.bitCount[0] = this.bitCount[1] = 0;
    }

	/**
	 * Sets the state words to zero, not to the values the constructor gives them.
	 */
	void reset() {
		digestState[0] =
			digestState[1] =
				digestState[2] =
					digestState[3] = 0;
		bitCount[0] = bitCount[1] = 0;
		for (int n = 0; n < 64; n++) {
			buffer[n] = 0;
		}
	}

	void copyIntoBuffer(int bufferOffset, byte[] inBuf, int off, int len) {

		// An offset at the end of the input leaves nothing to copy, so the copy is skipped;
		// otherwise arraycopy throws if bufferOffset plus len passes 64.
		if (off == inBuf.length) {
			return;
		}

		System.arraycopy(inBuf, off, buffer, bufferOffset, len);

		return;
	}

}
