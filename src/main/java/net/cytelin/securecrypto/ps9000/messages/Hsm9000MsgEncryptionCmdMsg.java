/*
 * Abstract base that serialises an encrypt or decrypt data command. The constructor writes the
 * fields in a fixed order: source mode, optional destination mode, format flags, source key type
 * and key, optional destination key type and key, IVs as hex, data length, then the data as hex.
 * It records whether a source IV and a destination IV were sent. getNumOfIvs reports that count,
 * which is 0, 1 or 2.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.hsm.HsmUtilities;
import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000DesKeySmExtension;
import net.cytelin.securecrypto.ThalesCommandMessage;

import org.apache.log4j.Logger;

/**
 * Base command message for encrypting or decrypting data.
 * 
 */
public abstract class Hsm9000MsgEncryptionCmdMsg extends ThalesCommandMessage {


    private static final long serialVersionUID = -2264880371108240611L;

    private static final Logger log = Logger.getLogger(Hsm9000MsgEncryptionCmdMsg.class);

    private static final int CLEAR_DATA_LENGTH_LENGTH = 4;

    private static final char IN_FORMAT_FLAG = '1';

    private static final char OUT_FORMAT_FLAG = '0';

    /**
     * True only when the source mode is CBC. An IV is then required and appended.
     */
    private final boolean hasSrcIv;

    private final boolean hasDestIv;

    protected Hsm9000MsgEncryptionCmdMsg(final String msgHeader, final String cmdCode, final byte[] clearData, ProtectedKey key,
            byte[] iv, final CipherMode mode, final Integer lmkSet) throws SecureCryptoException {
        // Single-key form: the destination key, IV and mode are passed as null, so no destination
        // mode field or destination IV is written.
        this(msgHeader, cmdCode, clearData, key, iv, mode, null, null, null, lmkSet);
    }

    protected Hsm9000MsgEncryptionCmdMsg(final String msgHeader, final String cmdCode, final byte[] clearData,
            ProtectedKey srcKey, byte[] srcIv, final CipherMode srcMode, ProtectedKey destKey, final byte[] destIv,
            final CipherMode destMode, final Integer lmkSet) throws SecureCryptoException {

        super(msgHeader, cmdCode, lmkSet);

        // srcMode must not be null, because equals is called on it. ECB writes "00" and CBC writes
        // "01". Any other mode throws before anything else is appended.
        if (srcMode.equals(CipherMode.ECB)) {
            append("00"); //$NON-NLS-1$
            hasSrcIv = false;
        } else if (srcMode.equals(CipherMode.CBC)) {
            append("01"); //$NON-NLS-1$
            hasSrcIv = true;
        } else {
            throw new SecureCryptoException("Unsupported srcMode=" + srcMode);
        }

        // A null destMode leaves out the destination mode field entirely. This is the case for
        // every call made through the single-key constructor.
        if (destMode == null) {
            hasDestIv = false;
        } else if (destMode.equals(CipherMode.ECB)) {
            append("00"); //$NON-NLS-1$
            hasDestIv = false;
        } else if (destMode.equals(CipherMode.CBC)) {
            append("01"); //$NON-NLS-1$
            hasDestIv = true;
        } else {
            throw new SecureCryptoException("Unsupported destMode=" + destMode);
        }

        append(Hsm9000MsgEncryptionCmdMsg.IN_FORMAT_FLAG); // plain text we
        // always send
        append(Hsm9000MsgEncryptionCmdMsg.OUT_FORMAT_FLAG); // plain text we
        // always receive

        PS9000DesKeySmExtension smExt = new PS9000DesKeySmExtension(srcKey.getSMExtension());
        RefinedKeyUsage rku = smExt.getRku();

        // The source key is accepted only if its refined key usage is ZEK or DEK. Any other usage
        // is logged and rejected.
        if (!RefinedKeyUsage.ZEK.equals(rku) && !RefinedKeyUsage.DEK.equals(rku)) {
            final String errMsg = "Key SM Extension not valid for encrypt/decrypt data operation:" + new String(srcKey.getSMExtension());
            log.warn(errMsg);
            throw new SecureCryptoException(errMsg);
        }

        append(smExt.getRkuStr());
        ThalesKey thalesKey = new ThalesKey(srcKey.getKeyValue(), srcKey.getSMExtension());
        append(thalesKey.getKey());

        // For keyChange mode command
        if (destKey != null) {
            // The destination key is written after the source key in the same layout: the usage
            // string, then the key.
            smExt = new PS9000DesKeySmExtension(destKey.getSMExtension());
            append(smExt.getRkuStr());
            thalesKey = new ThalesKey(destKey.getKeyValue(), destKey.getSMExtension());
            append(thalesKey.getKey());
        }

        // Each IV must be exactly 8 bytes. appendHex writes it as hex text, so 16 characters go
        // into the message.
        if (hasSrcIv) {
            if (srcIv == null) {
                throw new SecureCryptoException("Source IV is null");
            }

            if (srcIv.length != 8) {
                throw new SecureCryptoException("Source IV is not 8 bytes in length", "Source IV: "
                        + ByteArrayUtilities.stringify_nospaces(srcIv));
            }

            appendHex(srcIv);

        }

        if (hasDestIv) {
            if (destIv == null) {
                throw new SecureCryptoException("Destination IV is null");
            }

            if (destIv.length != 8) {
                throw new SecureCryptoException("Destination IV is not 8 bytes in length", "Destination IV: "
                        + ByteArrayUtilities.stringify_nospaces(destIv));
            }

            appendHex(destIv);

        }
        // Data over 32000 bytes is rejected. The length field counts hex characters, so it holds
        // twice the byte count. For example, 100 bytes of data give a length of 200 in a
        // 4-character field.
        if (clearData.length > 32000) {
            throw new SecureCryptoException("size of data=" + clearData.length + "! Allowed maximum is 32000.");
        } else {
            appendN(2 * clearData.length, Hsm9000MsgEncryptionCmdMsg.CLEAR_DATA_LENGTH_LENGTH, true);
        }

        append(HsmUtilities.stringify_nospaces(clearData));

        finaliseData();

    }

    /**
     * Counts the IVs sent in this request. For example, CBC source plus ECB destination gives 1,
     * and CBC for both gives 2.
     */
    public int getNumOfIvs() {

        int numOfIvs = 0;

        if (hasSrcIv) {
            numOfIvs++;
        }

        if (hasDestIv) {
            numOfIvs++;
        }

        return numOfIvs;
    }
}
