/*
 * Builds the request body of an HSM command byte by byte. Subclasses call the append helpers in
 * wire order, and each helper writes into one shared ByteArrayOutputStream. They then call
 * finaliseData exactly once, which adds the optional LMK identifier and freezes the bytes. getData
 * throws until that has happened, and setData always throws, so the body can only come from the
 * append helpers.
 */
package net.cytelin.securecrypto;

import com.evvalio.hsm.HsmCommandMessage;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmUtilities;
import com.evvalio.securecrypto.SecureCryptoException;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 *
 * Encapsulates a command to a Thales HSM
 *
 */
public abstract class ThalesCommandMessage extends HsmCommandMessage {

    private static final Logger log = Logger.getLogger(ThalesCommandMessage.class);

    private final Integer lmkSet; // Null if no LMK ID required
    private final ByteArrayOutputStream out;
    /**
     * Stays null until finaliseData runs, so it also serves as the flag that rejects a second
     * finaliseData call and a getData call made too early.
     */
    private byte[] data;

    protected ThalesCommandMessage(final String messageHeader,
                                   final String command)
            throws SecureCryptoException {
        this(messageHeader, command, null);
    }

    protected ThalesCommandMessage(final String messageHeader,
                                   final String command,
                                   final Integer lmkSet)
            throws SecureCryptoException {
        super(messageHeader, command);

        // A non-null set must fit the two decimal digits written by addLmkId; for example 100 or
        // -1 is rejected here.
        if (lmkSet != null && (lmkSet<0 || lmkSet>99)) {
            throw new SecureCryptoException("Invalid LMK Set: " + lmkSet);
        }

        this.lmkSet = lmkSet;
        out = new ByteArrayOutputStream();
        data = null;
    }

    protected void append(final String data) {
        appendBinary(data.getBytes());
    }

    protected void appendUCase(final String data) {
        append(data.toUpperCase());
    }

    protected void append(final char c) {
        // The cast keeps only the low 8 bits, so characters above 0xFF lose their high bits.
        appendBinary((byte)c);
    }

    /**
     * Writes value as exactly numOfChars upper-case digits in base 16 or 10. Short strings are
     * left-padded with zeros and long ones keep only their last numOfChars digits. Example: 300
     * with 4 hex chars gives "12C", which becomes "000012C" and then "012C".
     */
    protected void appendN(final int value, final int numOfChars, boolean hex) {
        int radix = hex ? 16 : 10;
        String str = Integer.toString(value, radix).toUpperCase();

        while(str.length() < numOfChars) {
            str = "0000" + str;
        }

        str = str.substring(str.length() - numOfChars);
        this.append(str);
    }

    protected void appendHex(final byte[] bytes) {
        this.append(HsmUtilities.stringify_nospaces(bytes));
    }

    protected void appendString(final byte[] bytes) {
        appendBinary(bytes);
    }

    protected void finaliseData()
            throws SecureCryptoException {
        if (data != null) {
            String errMsg = "finaliseData() has been called more than once";
            log.error(errMsg);
            throw new SecureCryptoException("Internal error: " + errMsg);
        }

        // The LMK identifier has to come after every subclass field, so it is added here and not
        // in the constructor.
        addLmkId();
        data = out.toByteArray();
    }

    private void addLmkId() {
        if (lmkSet != null) {
            append('%');

            // Example: set 7 writes '%', then '0', then the single digit "7", giving "%07"; set 42
            // writes "%42".
            if (lmkSet < 10) {
                append('0');
            }

            appendN(lmkSet, lmkSet < 10 ? 1 : 2, false);
        }
    }

    protected void appendBinary(byte... bytes) {
        out.write(bytes, 0, bytes.length);
    }

    @Override
    public byte[] getData()
            throws HsmException {
        if (data == null) {
            String errMsg = "data is null. Did you forget to call finaliseData()?";
            log.error(errMsg);
            throw new HsmException("Internal error: " + errMsg);
        }

        return data;
    }

    /**
     *
     * Not allowed to set the raw data when an instance of {@link com.evvalio.hsm.HsmCommandMessage} is
     * constructed this way.
     *
     */
    @Override
    public void setData(byte[] data)
            throws HsmException {
        throw new HsmException("Not implemented");
    }
}
