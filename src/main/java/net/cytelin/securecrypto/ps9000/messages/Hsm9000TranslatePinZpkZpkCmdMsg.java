package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.PINBlockFormat;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 * HSM 9000 "CC" Translate PIN from ZPK to ZPK Command.
 */

public class Hsm9000TranslatePinZpkZpkCmdMsg extends ThalesCommandMessage
{

    private static final long serialVersionUID = -3327294986662343378L;

    /**
     * The Thales command code.
     */
    private static final String CMD_CODE = "CC";

    /**
     * The Thales message header.
     */
    private static final String MSG_HDR = "tPZZ";

    /**
     * Creates a new {@link Hsm9000TranslatePinZpkZpkCmdMsg}.

     * @param zpk
     *            the Zone PIN Key to use when decrypting and encrypting the PIN block.
     * @param formatFrom
     *            the PIN Block Format for the From PIN Block.
     * @param formatTo
     *            the PIN Block Format for the To PIN Block.
     * @param pan
     *            the Primary Account Number.
     * @param pinBlockFrom
     *            the <b>encrypted</b> From PIN Block data.
     * @param lmkSet
     *            the Local Master Key Set associated with the key(s) in the command (use null to use the default LMK set).
     * @throws SecureCryptoException
     *             if there is an error creating the HSM command.
     */
    public Hsm9000TranslatePinZpkZpkCmdMsg(ProtectedKey zpk, PINBlockFormat formatFrom,
        PINBlockFormat formatTo, String pan, byte[] pinBlockFrom, Integer lmkSet)
        throws SecureCryptoException
    {
        // Uses the same ZPK to decrypt the incoming block and encrypt the outgoing one.
        this(zpk, zpk, formatFrom, formatTo, pan, pinBlockFrom, lmkSet);
    }

    /**
     * Creates a new {@link Hsm9000TranslatePinZpkZpkCmdMsg}.

     * @param zpkFrom
     *            the Zone PIN Key to use when decrypting the PIN block.
     * @param zpkTo
     *            the Zone PIN Key to use when encrypting the PIN block.
     * @param formatFrom
     *            the PIN Block Format for the From PIN Block.
     * @param formatTo
     *            the PIN Block Format for the To PIN Block.
     * @param pan
     *            the Primary Account Number.
     * @param pinBlockFrom
     *            the <b>encrypted</b> From PIN Block data.
     * @param lmkSet
     *            the Local Master Key Set associated with the key(s) in the command (use null to use the default LMK set).
     * @throws SecureCryptoException
     *             if there is an error creating the HSM command.
     */
    public Hsm9000TranslatePinZpkZpkCmdMsg(ProtectedKey zpkFrom, ProtectedKey zpkTo,
        PINBlockFormat formatFrom, PINBlockFormat formatTo, String pan, byte[] pinBlockFrom,
        Integer lmkSet) throws SecureCryptoException
    {
        // Java requires this call first, so the argument checks below run after the header and
        // command code are set.
        super(MSG_HDR, CMD_CODE, lmkSet);

        checkNotNull("ZPK From", zpkFrom);
        checkNotNull("ZPK To", zpkTo);
        checkNotNull("Format From", formatFrom);
        checkNotNull("Format To", formatTo);
        // Any PAN of 1 to 20 characters passes here, but adjustPan rejects fewer than 13, so 13 is
        // the real minimum.
        checkLength("PAN", pan, 1, 20);
        // The block is checked against 8 bytes; the response returns the translated block as 16
        // hex characters.
        checkLength("PIN Block From", pinBlockFrom, 8);

        // Done before any key is appended, so a short PAN fails before the message body is built.
        String adjustedPan = adjustPan(pan);

        // Each ZPK's value is combined with its SM extension to form the key text sent to the HSM.
        ThalesKey thalesZpkFrom = new ThalesKey(zpkFrom.getKeyValue(), zpkFrom.getSMExtension());
        ThalesKey thalesZpkTo = new ThalesKey(zpkTo.getKeyValue(), zpkTo.getSMExtension());

        append(thalesZpkFrom.getKey());
        append(thalesZpkTo.getKey());
        append("12");
        appendHex(pinBlockFrom);
        // The source format goes before the destination format, each as a 2-digit field.
        appendN(formatFrom.getValue(), 2, false);
        appendN(formatTo.getValue(), 2, false);
        append(adjustedPan);
        finaliseData();
    }

    /**
     * @see net.cytelin.securecrypto.ThalesCommandMessage#getStatusCodeDescription(int)
     */
    public String getStatusCodeDescription(int statusCode)
    {
        switch (statusCode)
        {
        // 0x10 and 0x11 have meanings specific to this command; all other codes fall back to the
        // standard table.
        case 0x10:
            return "Source ZPK parity error";
        case 0x11:
            return "Destination ZPK parity error";
        default:
            return PS9000StandardErrorMessages.getDescription(statusCode);
        }
    }

    /**
     * Takes the rightmost 12 digits of the PAN, excluding the check digit.
     * 
     * @param pan
     *            the PAN.
     * @return the rightmost 12 digits of the PAN (excluding the check digit).
     * @throws SecureCryptoException
     *             if the PAN length is less than 13 digits.
     */
    private static String adjustPan(String pan) throws SecureCryptoException
    {
        // Without this check, substring would get a negative start index and throw
        // StringIndexOutOfBoundsException.
        if (pan.length() < 13)
            throw new SecureCryptoException("PAN is too short", "PAN: " + pan);

        // For "4000001234567899" (16 digits) this is substring(3, 15) = "000123456789", which
        // drops the trailing check digit.
        return pan.substring(pan.length() - 13, pan.length() - 1);
    }
}
