package com.evvalio.hsm;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000AuthenticationRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000DeriveCardUniqueKeysRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000EncryptDataRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000ExportUnderKekCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000ExportUnderKekRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000FormKeyRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateIssuerCertRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateKeyCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenericKeyRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000MsgEncryptionCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000MsgEncryptionRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000RsaKeyAndCertCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000RsaKeyAndCertRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000SimpleRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000TranslatePinZpkZpkRspMsg;

/**
 * Builds the parsed message object for bytes received from an HSM. Each case value packs a
 * two-byte code, high byte first, the same form that commandCodeStrFromInt in HsmMessageStream
 * turns back into text.
 */
public class HsmMessageFactory implements HsmMessageTypes
{
    public HsmMessageFactory()
    {
        super();
    }

    /**
     * Lookup runs in three stages. First comes the 9000-only table. Then one of two tables is
     * chosen by hsmType. Last comes the shared table, which is used only if nothing has matched
     * yet, so earlier stages win on codes that appear twice. An unmatched code throws
     * HsmException. Null is returned only for code 22856 with an output format other than 1, 2 or
     * 3. Cases that read from cmdMsg need it to be the matching command class, otherwise a
     * ClassCastException is thrown.
     */
    public HsmMessage getMessage(int hsmType, byte[] msg, HsmCommandMessage cmdMsg) throws HsmException {
        int messageType = HsmMessage.getMessageType(msg);
        HsmMessage message = null;

        // For hsmType 9000 the second stage also runs, since 9000 is neither 8000 nor 250. Its
        // codes do not overlap the ones below, so a result found here is never replaced there.
        // Adding an overlapping code would let the later stage overwrite it.
        if (hsmType == 9000) {
            switch (messageType) {
                case 16693:   message = new Hsm9000FormKeyRspMsg(msg); break;
                
                //simple HSM9000 status responses
                case 16982:
                case 18743:
                case 19278:
                    // 16982 also appears in the shared table with another class. For 9000 this
                    // entry wins because the shared table is skipped once message is set.
                    message = new Hsm9000SimpleRspMsg(msg); break;
                    
                case 19257:
                    // The export response needs the output key scheme from the command that was
                    // sent. cmdMsg must be an Hsm9000ExportUnderKekCmdMsg here, else a
                    // ClassCastException is thrown.
                    Hsm9000ExportUnderKekCmdMsg cmd = (Hsm9000ExportUnderKekCmdMsg) cmdMsg;
                    message = new Hsm9000ExportUnderKekRspMsg(msg, cmd.getOutputKeyScheme() );  break;

                case 19270:    message = new Hsm9000GenerateIssuerCertRspMsg(msg);   break;
                
                case 19280:
                    // The response is parsed using the component length and firmware flag taken
                    // from the originating command. For other HSM types, 19280 maps to
                    // HsmGenerateDoubleZPKResponse in the shared table instead.
                    int modExpComponentLen =  ((Hsm9000RsaKeyAndCertCmdMsg)  cmdMsg).getModExpComponentLen();
                    boolean firmware1_2 =  ((Hsm9000RsaKeyAndCertCmdMsg)  cmdMsg).isFirmware1_2();
                    
                    message = new Hsm9000RsaKeyAndCertRspMsg(msg, modExpComponentLen, firmware1_2);  
                    
                    break;

                case 20566: message = new Hsm9000EncryptDataRspMsg(msg);   break;
                
                case 19761:
                case 19763:
                case 19765:
                    // All three codes share one response class. The number of IVs comes from the
                    // command, so cmdMsg must be an Hsm9000MsgEncryptionCmdMsg.
                    message = new Hsm9000MsgEncryptionRspMsg(msg,  ((Hsm9000MsgEncryptionCmdMsg)  cmdMsg).getNumOfIvs());;   break;
                case 19767:  message = new Hsm9000AuthenticationRspMsg(msg);  break;
                case 17220:
                                 message = new Hsm9000TranslatePinZpkZpkRspMsg(msg);   break;
            }
        }
        // The 8000 and 250 HSM types answer these commands with other response codes
        if (hsmType != 8000 && hsmType != 250) {
            switch(messageType) {
                case 22618:
                    message = new HsmImportMultosCAPublicKeyResponse(msg);
                    break;
                case 23110:
                    message = new HsmTranslatePINResponse(msg);
                    break;
                case 23118:
                    message = new HsmMultosAsymmetricHashResponse(msg);
                    break;
                case 23120:
                    // If the command is of another class, message stays null. The shared table has
                    // no 23120 case, so it then throws "Unknown HSM message".
                    if (cmdMsg instanceof HsmSCDGMultosALUGeneratorCommand) {
                        message = HsmSCDGMultosALUGeneratorResponse.getMultosALUGeneratorResponse(msg,
                                ((HsmSCDGMultosALUGeneratorCommand) cmdMsg)
                                        .getSubCommand());
                    }
                    break;
                case 23122:
                    message = new HsmImportHashModulusResponse(msg);
                    break;
                case 23124:
                    message = new HsmSCDGTranslatePinResponse(msg);
                    break;
            }
        } else {
            // These are the same response classes as in the other branch, under different codes.
            // 23110 maps to HsmImportMultosCAPublicKeyResponse here but to HsmTranslatePINResponse
            // above, so a code's meaning depends on hsmType.
            switch(messageType) {
                case 23114:
                    message = new HsmTranslatePINResponse(msg);
                    break;
                case 23110:
                    message = new HsmImportMultosCAPublicKeyResponse(msg);
                    break;
                case 22602:
                    message = new HsmMultosAsymmetricHashResponse(msg);
                    break;
                case 22604:
                    // As with 23120 above, another command class leaves message null and ends in
                    // the "Unknown HSM message" exception.
                    if (cmdMsg instanceof HsmSCDGMultosALUGeneratorCommand) {
                        message = HsmSCDGMultosALUGeneratorResponse.getMultosALUGeneratorResponse(msg,
                                ((HsmSCDGMultosALUGeneratorCommand) cmdMsg)
                                        .getSubCommand());
                    }
                    break;
                case 22608:
                    message = new HsmImportHashModulusResponse(msg);
                    break;
                case 22606:
                    message = new HsmSCDGTranslatePinResponse(msg);
                    break;
            }
        }

        // Messages shared by all HSM types
        if (message == null)
            switch (messageType) {
                case 20048:
                    message = new HsmStatusResponse(msg, hsmType == 8000);
                    break;
                case 20047:
                    message = new HsmStatusMessage(msg);
                    break;
                case 20036:
                    message = new HsmDiagnosticResponse(msg);
                    break;
                case 16962:
                    message = new HsmEncryptClearPINResponse(msg);
                    break;
                case 18251:
                    message = new HsmExportDESKey(msg);
                    break;
                case 18252:
                    message = new HsmExportDESKeyResponse(msg);
                    break;
                case 18249:
                    message = new HsmImportDESKey(msg);
                    break;
                case 18250:
                    message = new HsmImportDESKeyResponse(msg);
                    break;

                // Never reached for hsmType 9000, because the 9000 table already claims 19280.
                case 19280:
                    message = new HsmGenerateDoubleZPKResponse(msg);
                    break;

                case 18754:
                    message = new HsmGenerateZPKResponse(msg);
                    break;
                case 18254:
                    message = new HsmHashDataBlockResponse(msg);
                    break;
                case 16984:
                    message = new HsmDesMigrateOldToNewLmkRspMsg(msg);
                    break;
                case 16689:
                    // The key under the ZMK follows only when the generate key command asked for it.
                    message = new Hsm9000GenericKeyRspMsg(msg, true, cmdMsg instanceof HsmGenerateKeyMessage
                            ? ((HsmGenerateKeyMessage) cmdMsg).hasKeyUnderZmk()
                            : cmdMsg instanceof Hsm9000GenerateKeyCmdMsg && ((Hsm9000GenerateKeyCmdMsg) cmdMsg).hasKeyUnderZmk());
                    break;
                case 16695:
                    message = new Hsm9000GenericKeyRspMsg(msg, true, false);
                    break;
                case 16697:
                    message = new Hsm9000GenericKeyRspMsg(msg, false, true);
                    break;
                case 16945:
                    message = new TranslateKeySchemeRspMsg(msg);
                    break;
                case 19274:
                    message = new Hsm9000DeriveCardUniqueKeysRspMsg(msg);
                    break;

                case 16979:
                    message = new HsmEraseKeyChangeStorage(msg);
                    break;
                case 16980:
                    message = new HsmEraseKeyChangeStorageResponse(msg);
                    break;
                // Never reached for hsmType 9000, because the 9000 table already claims 16982.
                case 16982:
                    message = new HsmGenerateLMKKeyCheckValueResponse(msg);
                    break;
                case 16981:
                    message = new HsmGenerateLMKKeyCheckValue(msg);
                    break;
                case 17240:
                    message = new HsmGenerateCVVResponse(msg);
                    break;

                case 16970:
                	message = new HsmGenerateBDKResponse(msg);
                	break;
                case 17480:
                    message = new HsmGeneratePVVResponse(msg);
                    break;

                case 18244:
                    message = new HsmZPKFromLMKToZMKResponse(msg);
                    break;
                case 17986:
                    message = new HsmZPKFromZMKToLMKResponse(msg);
                    break;
                case 17988:
                    message = new HsmPVKFromZMKToLMKResponse(msg);
                    break;
                case 17990:
                    message = new HsmPVKFromLMKToZMKResponse(msg);
                    break;
                case 20040:
                    message = new HsmDecryptPINResponse(msg);
                    break;
                case 16961:
                    message = new HsmEncryptClearPINResponse(msg);
                    break;
                case 19010:
                    message = new HsmGenerateRandomPINResponse(msg);
                    break;
                case 19014:
                    message = new HsmTranslatePinZPK_LMKResponse(msg);
                    break;
                case 19016:
                    message = new HsmTranslatePinLMK_ZPKResponse(msg);
                    break;
                case 18498:
                    message = new HsmGenerateTAKResponse(msg);
                    break;
                case 19778:
                    message = new HsmGenerateMACResponse(msg);
                    break;
                case 19779:
                    message = new HsmVerifyMAC(msg);
                    break;
                case 19780:
                    message = new HsmVerifyMACResponse(msg);
                    break;
                case 19777:
                    message = new HsmGenerateMAC(msg);
                    break;
                case 19793:
                    message = new HsmGenerateLargeMsgMAC(msg);
                    break;
                case 19794:
                    message = new HsmGenerateLargeMsgMACResponse(msg);
                    break;
                case 19521:
                    message = new HsmStoreUserData(msg);
                    break;
                case 19522:
                    message = new HsmStoreUserDataResponse(msg);
                    break;
                case 19525:
                    message = new HsmReadUserData(msg);
                    break;
                case 19526:
                    message = new HsmReadUserDataResponse(msg);
                    break;
                case 17752:
                    message = new HsmGenerateSignatureResponse(msg);
                    break;
                case 17751:
                    message = new RG7000HsmGenerateSignature(msg);
                    break;
                case 17754:
                    message = new HsmValidateSignatureResponse(msg);
                    break;
                case 17738:
                    message = new HsmGenerateRSAKeySetResponse(msg);
                    break;
                case 17739:
                    message = new HsmLoadSecretKey(msg);
                    break;
                case 17740:
                    message = new HsmLoadSecretKeyResponse(msg);
                    break;
                case 17742:
                    message = new HsmTranslatePrivateKeyResponse(msg);
                    break;
                case 17744:
                    message = new HsmGeneratePublicKeyMACResponse(msg);
                    break;
                case 17746:
                    message = new HsmVerifyPublicKeyMACResponse(msg);
                    break;
                case 17745:
                    message = new HsmVerifyPublicKeyMAC(msg);
                    break;
                case 19266:
                    message = new HsmGenerateKeyCheckValueResponse(msg);
                    break;
                case 19265:
                    message = new HsmGenerateKeyCheckValue(msg);

                    break;
                case 17750:
                    message = new HsmTranslatePublicKeyResponse(msg);
                    break;
                case 16688:
                    message = new HsmGenerateKeyMessage(msg);
                    break;
                case 22854:
                    message = new HsmRecoverDataResponse(msg);
                    break;
                case 22861:
                    message = new HsmVOPGenerateKey(msg);
                    break;
                case 22862:
                    message = new HsmVOPGenerateKeyResponse(msg);
                    break;
                case 23106:
                    message = new HsmVOPImportKeyResponse(msg);
                    break;
                case 22872:
                    message = new HsmVOPExportKeyResponse(msg);
                    break;
                case 23108:
                    message = new HsmVOPDecryptDataResponse(msg);
                    break;
                case 22868:
                    message = new HsmVOPDeriveKeyResponse(msg);
                    break;
                case 22873:
                    message = new HsmVOPEncryptDataCommand(msg);
                    break;
                case 22874:
                    message = new HsmVOPEncryptDataResponse(msg);
                    break;
                case 23112:
                    message = new HsmMultosTranslateKTUResponseMessage(msg);
                    break;

                case 23128:
                    // cmdMsg must be a NewHsmGenerateICCPubPrivKeysCommand. The response is parsed
                    // using that command's private key output format.
                    message = new NewHsmGenerateICCPubPrivKeysResponse(msg,
                            ((NewHsmGenerateICCPubPrivKeysCommand) cmdMsg)
                                    .getPrivateKeyOutputFormat());
                    break;
                case 21057:
                    message = new HsmCancelAuthorisedState(msg);
                    break;
                case 21058:
                    message = new HsmCancelAuthorisedStateResponse(msg);
                    break;
                case 22863:
                    message = new HsmGenerateRandomNumberCommand(msg);
                    break;
                case 22864:
                    message = new HsmGenerateRandomNumberResponse(msg);
                    break;
                case 23111:
                    message = new HsmMultosTranslateKTUMessage(msg);
                    break;
                case 22870:
                    message = new HsmTranslateSensitiveDataResponse(msg);
                    break;
                case 22856:
                    // The response class is chosen by the command's private key output format: 1
                    // and 2 share one class, and 3 uses the CRT class. Any other value matches no
                    // case, so null is returned, and HsmMessageStream.hsmRequest then reports "No
                    // response received".
                    int privateKeyOutputFormat =
                            ((HsmGenerateICCPubPrivKeysCommand) cmdMsg).getPrivateKeyOutputFormat();
                    switch (privateKeyOutputFormat) {
                        case 1:
                        case 2:
                            message = new HsmGenerateICCPubPrivKeysHSMResponse(msg);
                            break;
                        case 3:
                            message = new HsmGenerateICCPubPrivKeysCRTResponse(msg);
                            break;
                    }
                    break;
                case 23130:
                    message =  new CM250TranslateRSAPrivateKeyRspMsg(msg); break;

                case 22860:
                    message = new HsmTranslateDESKeyLMKChangeResponse(msg);
                    break;
                
                // Reached for codes no stage matched, including 23120 and 22604 when the command
                // class did not fit. The error text shows the bytes from HsmMessage.getCommand
                // decoded as a String.
                default:

                    throw new HsmException("Unknown HSM message " + new String(HsmMessage.getCommand(msg)));
            }
        return message;
    }
}
