/*
 * Computes MD5 digests incrementally. Callers feed bytes through update or updateRange, which keep
 * partial 64-byte blocks in a shared Md5Digest context and compress each full block with
 * processBlock. digest then pads the message, appends the bit length, returns the 16-byte state
 * little-endian and calls reset on the context. The context's bitCount, buffer and digestState
 * carry all state between calls, so one instance works on one message at a time. toHex renders any
 * byte array as uppercase hex.
 */
package unlimited.http;

/**
 * Implementation of the MD5 message digest algorithm.
 */
class MD5 {
    private static final String HEX_DIGITS = "0123456789ABCDEF";
    /**
     * Running state shared by every update, processBlock and digest call on this instance.
     */
    private Md5Digest context;

    /* Shift amounts for rounds 1, 2, 3, and 4. */
    private final int S11 = 7;
    /**
     * Each round cycles through its four shifts, so the 16 steps of a round use them in the order
     * S_1, S_2, S_3, S_4, repeated four times.
     */
    private final int S12 = 12;
    private final int S13 = 17;
    private final int S14 = 22;
    private final int S21 = 5;
    private final int S22 = 9;
    private final int S23 = 14;
    private final int S24 = 20;
    private final int S31 = 4;
    private final int S32 = 11;
    private final int S33 = 16;
    private final int S34 = 23;
    private final int S41 = 6;
    private final int S42 = 10;
    private final int S43 = 15;
    private final int S44 = 21;

    /**
     * Writes two uppercase hex characters per byte, high nibble first; the 0x0F masks undo sign
     * extension, so byte 0xA5 (negative in Java) gives "A5". An empty array gives an empty string.
     */
    public static String toHex(byte[] signature) {
        StringBuffer sig = new StringBuffer();
        for(int i=0;i<signature.length;i++) {
            sig.append(HEX_DIGITS.charAt((signature[i]>>4) & 0x0F));
            sig.append(HEX_DIGITS.charAt(signature[i] & 0x0F));
        }
        return(sig.toString());
    }

    /** Class constructor. */
    public MD5() {
        context = new Md5Digest();
    }

    /**
     * Update the message digest with the contents of the passed byte array. Calls
     * updateRange assuming every byte of the array is to be included in the
     * message digest.
     * @param input Array of bytes to add to the message digest.
     */
    public void update(byte[] input) {
        // A null array throws NullPointerException when its length is read.
        updateRange(input,0,input.length);
    }

    /**
     * Update the message digest with a range of the contents of the passed byte array.
     * @param input Array of bytes to add to the message digest.
     * @param offset Starting index into the array marking the beginning of the data
     * to include in the message digest.
     * @param length Number of bytes to add to the message digest.
     */
    public void updateRange(byte[] input, int offset, int length) {
        /* Compute number of bytes mod 64 */
        int index = ((int)(context.bitCount[0] >>> 3)) & 0x3F;
        int partLen;

        /* Update number of bits */
        int bits = length << 3;
        // bitCount holds a 64-bit bit count as two ints, low word first; the low six bits of the
        // byte count are the fill level of the buffered block.
        context.bitCount[0] += bits;
        // A low word that ends up below the added amount is taken as a carry into the high word.
        if ( context.bitCount[0] < bits )
            context.bitCount[1]++;
        // length << 3 loses the top three bits of length; length >>> 29 adds them to the high
        // word.
        context.bitCount[1] += ( length >>> 29 );
        // partLen is how many bytes complete the buffered block.
        partLen = 64-index;

        int i = 0;
        // Only when the new bytes can complete the buffered block is anything compressed;
        // otherwise all bytes are appended to the buffer at index.
        if (length >= partLen) {
            context.copyIntoBuffer(index,input,offset,partLen);
            // The buffer is filled up to 64 bytes before this call, so it is always a full block.
            processBlock(context.buffer,0,0);

            // i + 63 < length keeps only full 64-byte blocks of the input, read in place. Example:
            // index 10, length 100 gives partLen 54, the buffer block is processed, 54 + 63 >= 100
            // skips the loop, and 46 bytes go to the buffer at 0, matching 110 mod 64 = 46.
            for (i = partLen; i+63 < length; i += 64) {
                processBlock(input,offset,i);
            }
            // After a compression the buffer is empty, so the leftover tail starts at its first
            // byte.
            index=0;
        }
        context.copyIntoBuffer(index,input,offset+i,length-i);
    }

    /** Returns the message digest. Note: this method finishes up the digest and
     * calls reset before returning the resulting byte array.
     */
    public byte[] digest() {
        // The length is captured before padding, because the padding calls to updateRange advance
        // bitCount too.
        byte[] bits = wordsToBytes(context.bitCount,8);
        int index = ((int)(context.bitCount[0] >>> 3)) & 0x3F;
        // Padding brings the byte count to 56 mod 64, leaving room for the 8-byte length. Index 10
        // pads 46 bytes, reaching 56 and then 64. Index 60 pads 60 bytes, reaching 120 and then
        // 128. padLen is therefore between 1 and 64.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        if (padLen > 0) {
            byte[] padding = new byte[padLen];
            // Padding is a single 0x80 byte followed by zeros.
            padding[0] = (byte)0x80;
            for(int i=1;i<padLen;i++)
                padding[i] = 0;
            updateRange(padding,0,padLen);
        }

        // These 8 length bytes complete the last block, so processBlock runs and the buffer ends
        // empty.
        updateRange(bits,0,8);

        // Serializes the four state words little-endian into the 16-byte result.
        byte[] digest = wordsToBytes(context.digestState,16);
        // The result is already copied out, so resetting the context does not change it.
        context.reset();

        return(digest);
    }

    /* Logical Functions. */
    private int funcF(int x, int y, int z) {
        // Per bit, takes y where x is 1 and z where x is 0.
        return ((x & y) | (( ~x ) & z));
    }

    private int funcG(int x, int y, int z) {
        // Per bit, takes x where z is 1 and y where z is 0.
        return ((x & z) | (y & ( ~z )));
    }

    private int funcH(int x, int y, int z) {
        // Per-bit parity of the three words.
        return (x ^ y ^ z);
    }

    private int funcI(int x, int y, int z) {
        // Combines y with x or the complement of z by exclusive or.
        return (y ^ (x | ( ~z )));
    }

    /* Rotate Left */
    private int rotateLeft(int x, int n) {
        // Callers pass shifts from 4 to 23, so both shift counts stay inside 1..31. Example:
        // rotateLeft(0x80000001, 4) is 0x00000018.
        return ((x << n) | (x >>> (32 - n)));
    }

    /* Transformations for rounds 1, 2, 3, and 4. */
    private int ffStep(int a, int b, int c, int d, int x, int s, int t) {
        // a becomes b + rotl(a + f(b,c,d) + x + t, s). Java int addition wraps modulo 2^32, which
        // is the arithmetic MD5 expects. The four step methods differ only in their mixing
        // function.
        a += funcF (b, c, d) + x + t;
        a = rotateLeft(a,s);
        a += b;
        return a;
    }

    private int ggStep(int a, int b, int c, int d, int x, int s, int t) {
        a += funcG (b, c, d) + x + t;
        a = rotateLeft(a,s);
        a += b;
        return a;
    }

    private int hhStep(int a, int b, int c, int d, int x, int s, int t) {
        a += funcH (b, c, d) + x + t;
        a = rotateLeft (a, s);
        a += b;
        return a;
    }

    private int iiStep(int a, int b, int c, int d, int x, int s, int t) {
        a += funcI(b, c, d) + x + t;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }

    /**
     * Compresses one 64-byte block starting at input[offset + index] into context.digestState. It
     * runs four rounds of 16 steps, each with a fixed message-word order, shift and signed-int
     * constant from the standard table.
     */
    private void processBlock(byte[] input, int offset, int index) {
        int[] x;
        int a, b, c, d;

        a = context.digestState[0];
        b = context.digestState[1];
        c = context.digestState[2];
        d = context.digestState[3];

        // The block is read as sixteen little-endian 32-bit words.
        x = bytesToWords(input,offset,index,64);

        /* Round 1 */
        a = ffStep (a, b, c, d, x[ 0],S11,-680876936); /* 1 */
        d = ffStep (d, a, b, c, x[ 1],S12,-389564586); /* 2 */
        c = ffStep (c, d, a, b, x[ 2],S13, 606105819); /* 3 */
        b = ffStep (b, c, d, a, x[ 3],S14,-1044525330); /* 4 */
        a = ffStep (a, b, c, d, x[ 4],S11,-176418897); /* 5 */
        d = ffStep (d, a, b, c, x[ 5],S12, 1200080426); /* 6 */
        c = ffStep (c, d, a, b, x[ 6],S13,-1473231341); /* 7 */
        b = ffStep (b, c, d, a, x[ 7],S14,-45705983); /* 8 */
        a = ffStep (a, b, c, d, x[ 8],S11, 1770035416); /* 9 */
        d = ffStep (d, a, b, c, x[ 9],S12,-1958414417); /* 10 */
        c = ffStep (c, d, a, b, x[10],S13,-42063); /* 11 */
        b = ffStep (b, c, d, a, x[11],S14,-1990404162); /* 12 */
        a = ffStep (a, b, c, d, x[12],S11, 1804603682); /* 13 */
        d = ffStep (d, a, b, c, x[13],S12,-40341101); /* 14 */
        c = ffStep (c, d, a, b, x[14],S13,-1502002290); /* 15 */
        b = ffStep (b, c, d, a, x[15],S14, 1236535329); /* 16 */

        /* Round 2 */
        a = ggStep (a, b, c, d, x[ 1],S21,-165796510); /* 17 */
        d = ggStep (d, a, b, c, x[ 6],S22,-1069501632); /* 18 */
        c = ggStep (c, d, a, b, x[11],S23, 643717713); /* 19 */
        b = ggStep (b, c, d, a, x[ 0],S24,-373897302); /* 20 */
        a = ggStep (a, b, c, d, x[ 5],S21,-701558691); /* 21 */
        d = ggStep (d, a, b, c, x[10],S22, 38016083); /* 22 */
        c = ggStep (c, d, a, b, x[15],S23,-660478335); /* 23 */
        b = ggStep (b, c, d, a, x[ 4],S24,-405537848); /* 24 */
        a = ggStep (a, b, c, d, x[ 9],S21, 568446438); /* 25 */
        d = ggStep (d, a, b, c, x[14],S22,-1019803690); /* 26 */
        c = ggStep (c, d, a, b, x[ 3],S23,-187363961); /* 27 */
        b = ggStep (b, c, d, a, x[ 8],S24, 1163531501); /* 28 */
        a = ggStep (a, b, c, d, x[13],S21,-1444681467); /* 29 */
        d = ggStep (d, a, b, c, x[ 2],S22,-51403784); /* 30 */
        c = ggStep (c, d, a, b, x[ 7],S23, 1735328473); /* 31 */
        b = ggStep (b, c, d, a, x[12],S24,-1926607734); /* 32 */

        /* Round 3 */
        a = hhStep (a, b, c, d, x[ 5],S31,-378558); /* 33 */
        d = hhStep (d, a, b, c, x[ 8],S32,-2022574463); /* 34 */
        c = hhStep (c, d, a, b, x[11],S33, 1839030562); /* 35 */
        b = hhStep (b, c, d, a, x[14],S34,-35309556); /* 36 */
        a = hhStep (a, b, c, d, x[ 1],S31,-1530992060); /* 37 */
        d = hhStep (d, a, b, c, x[ 4],S32, 1272893353); /* 38 */
        c = hhStep (c, d, a, b, x[ 7],S33,-155497632); /* 39 */
        b = hhStep (b, c, d, a, x[10],S34,-1094730640); /* 40 */
        a = hhStep (a, b, c, d, x[13],S31, 681279174); /* 41 */
        d = hhStep (d, a, b, c, x[ 0],S32,-358537222); /* 42 */
        c = hhStep (c, d, a, b, x[ 3],S33,-722521979); /* 43 */
        b = hhStep (b, c, d, a, x[ 6],S34, 76029189); /* 44 */
        a = hhStep (a, b, c, d, x[ 9],S31,-640364487); /* 45 */
        d = hhStep (d, a, b, c, x[12],S32,-421815835); /* 46 */
        c = hhStep (c, d, a, b, x[15],S33, 530742520); /* 47 */
        b = hhStep (b, c, d, a, x[ 2],S34,-995338651); /* 48 */

        /* Round 4 */
        a = iiStep (a, b, c, d, x[ 0],S41,-198630844); /* 49 */
        d = iiStep (d, a, b, c, x[ 7],S42, 1126891415); /* 50 */
        c = iiStep (c, d, a, b, x[14],S43,-1416354905); /* 51 */
        b = iiStep (b, c, d, a, x[ 5],S44,-57434055); /* 52 */
        a = iiStep (a, b, c, d, x[12],S41, 1700485571); /* 53 */
        d = iiStep (d, a, b, c, x[ 3],S42,-1894986606); /* 54 */
        c = iiStep (c, d, a, b, x[10],S43,-1051523); /* 55 */
        b = iiStep (b, c, d, a, x[ 1],S44,-2054922799); /* 56 */
        a = iiStep (a, b, c, d, x[ 8],S41, 1873313359); /* 57 */
        d = iiStep (d, a, b, c, x[15],S42,-30611744); /* 58 */
        c = iiStep (c, d, a, b, x[ 6],S43,-1560198380); /* 59 */
        b = iiStep (b, c, d, a, x[13],S44, 1309151649); /* 60 */
        a = iiStep (a, b, c, d, x[ 4],S41,-145523070); /* 61 */
        d = iiStep (d, a, b, c, x[11],S42,-1120210379); /* 62 */
        c = iiStep (c, d, a, b, x[ 2],S43, 718787259); /* 63 */
        b = iiStep (b, c, d, a, x[ 9],S44,-343485551); /* 64 */

        // Adding the block's result to the state it started from, rather than replacing it, is
        // part of the algorithm; skipping it would give a different digest.
        context.digestState[0] += a;
        context.digestState[1] += b;
        context.digestState[2] += c;
        context.digestState[3] += d;

        // zeroize sensitive information
        for(int i=0;i<x.length;i++)
            x[i] = 0;
        x = null;
    }

    /**
     * Splits each int into four bytes, low byte first; bytes must be a multiple of 4 and at most 4
     * * input.length. Example: 0x12345678 becomes 78 56 34 12.
     */
    private byte[] wordsToBytes(int[] input, int bytes) {
        byte[] output = new byte[bytes];
        for (int i=0,j=0;i<bytes;i+=4,j++) {
            output[i] = (byte)(input[j] & 0xFF);
            output[i+1] = (byte)((input[j] >>> 8) & 0xFF);
            output[i+2] = (byte)((input[j] >>> 16) & 0xFF);
            output[i+3] = (byte)((input[j] >>> 24) & 0xFF);
        }
        return output;
    }

    /**
     * Reads nBytes bytes starting at offset + index as little-endian ints, four bytes per word.
     * nBytes must be a multiple of 4, and the range must lie inside input or indexing throws.
     */
    int[] bytesToWords(byte[] input, int offset, int index, int nBytes) {
        int[] output = new int[nBytes/4];

        int i = index+offset;
        int l = nBytes+i;
        int j = 0;

        for(;i<l;j++,i+=4) {
            output[j] = ((int)(input[i] & 0xFF))
                    | (((int)(input[i+1] & 0xFF)) << 8)
                    | (((int)(input[i+2] & 0xFF)) << 16)
                    | (((int)(input[i+3] & 0xFF)) << 24);
        }
        return output;
    }

}
