package unlimited.http;

class MungeCodec {
    private byte key = (byte)2 * 5 * 5;
    private int padLength = 0;

    public MungeCodec() {
    }

    public MungeCodec(int aPadLength) {
        padLength = aPadLength;
    }

    // Encode
    public String encode(String aString) {
        int i;
        byte[] buffer = aString.getBytes();
        byte[] addLength = new byte[buffer.length + padLength];

        for (i = 0; i < buffer.length; i++) {
            addLength[i] = (byte) (buffer[i] ^ key);
	}

        for (int j = 0; j < padLength; j++) {
            addLength[j+i] = (byte) (Math.random() * 255);
	}

        return(new String(addLength));
    }

    // Decode
    public String decode(String aString) {
        byte[] buffer = aString.getBytes();
        byte[] addLength = new byte[buffer.length - padLength];

        for (int i = 0; i < (buffer.length - padLength); i++) {
            addLength[i] = (byte) (buffer[i] ^ key);
	}

        return(new String(addLength));
    }

    // "long-hand" substitution of each character through the table
    public static String translate(String aValue) {
        int i;
        String ALPHABET = "E47D38A291B0F5C6";
        String TABLE = "6C5F0B192A83D74E";
        char[] s = aValue.toCharArray();
        char[] t = new char[s.length];

        for (i = 0; i < s.length; i++) {
           t[i] = TABLE.charAt(ALPHABET.indexOf(s[i]));
        }

        return new String(t);
    }

    public static void demo(String[] aArgs) {
        String original = "";
        MungeCodec munger = new MungeCodec();
        System.out.println("original  = " + original);
        String munged = munger.encode(original);
	System.out.println("Munged    = " + munged);
        System.out.println("De-munged = " + munger.decode(munged));
    }

}
