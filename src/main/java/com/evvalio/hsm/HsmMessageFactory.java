/*
 * Turns a raw HSM message held in a byte array into a typed message object, picking the class from
 * the message type that HsmMessage.getMessageType reads from the bytes and from the numeric HSM
 * type. A 9000 HSM first goes through a switch of 9000-only responses. A second switch picks
 * between the RG7000 and RG8000 response codes for the same operations, keyed on whether the HSM
 * type is 8000 or 250. A last switch, run only while no message has been built, covers codes
 * shared by all HSM types and throws for any code it does not list. Several response parsers need
 * settings from the command that was sent, so the caller passes that command next to the bytes.
 */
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
 * Holds no fields. Implementing HsmMessageTypes lets the case labels below use that interface's
 * constants without qualifying them.
 */
public class HsmMessageFactory implements HsmMessageTypes
{
    /**
     * Nothing to set up, since the factory keeps no state between calls; the output of each
     * getMessage call depends only on its arguments.
     */
    public HsmMessageFactory()
    {
        super();
    }

    /**
     * cmdMsg is read only by the cases that cast it or test it with instanceof. For the casting
     * cases it must be an instance of the matching command class, or the cast throws
     * ClassCastException. The other cases ignore it, so it may be null there.
     */
    public HsmMessage getMessage(int hsmType, byte[] msg, HsmCommandMessage cmdMsg) throws HsmException {
        // This one value selects the case in all the switches below. Command codes and response
        // codes are both listed, so the factory can decode messages going either way.
        int messageType = HsmMessage.getMessageType(msg);
        HsmMessage message = null;

        // This switch has no default, so a code it does not list leaves message null and falls
        // through to the later switches. A 9000 HSM also runs the RG7000 switch below, because
        // that test only excludes 8000 and 250. A match there replaces what this switch set.
        if (hsmType == 9000) {
            switch (messageType) {
                case GENERATE_KEY_COMPONENT_RESPONSE_VALUE:   message = new Hsm9000FormKeyRspMsg(msg); break;
                
                //simple HSM9000 status responses
                case GENERATE_LMK_KEYCV_RESPONSE_VALUE:
                // For a 9000 HSM these codes, together with the LMK check value response just
                // above, become a plain status response. On other HSM types the LMK check value
                // code reaches HsmGenerateLMKKeyCheckValueResponse in the shared switch, because
                // that switch runs only while message is still null.
                case TRANSLATE_MULTOS_KTU_RESPONSE_VALUE:
                case GENERATE_SDA_SIGNATRE_RESPONSE_VALUE:
                    message = new Hsm9000SimpleRspMsg(msg); break;
                    
                case EXPORT_KEY_UNDER_KEK_RESPONSE_VALUE:
                    // The response layout depends on the output key scheme the command asked for,
                    // so the parser takes that scheme from the sent command.
                    Hsm9000ExportUnderKekCmdMsg cmd = (Hsm9000ExportUnderKekCmdMsg) cmdMsg;
                    message = new Hsm9000ExportUnderKekRspMsg(msg, cmd.getOutputKeyScheme() );  break;

                case GENERATE_ISSUER_CERT_RESPONS_VALUE:    message = new Hsm9000GenerateIssuerCertRspMsg(msg);   break;
                
                case GENERATE_ICC_CERTIFICATE_RSP_VALUE:
                    // The response parser cannot size the modulus and exponent fields on its own.
                    // It takes their component length and the firmware flag from the command that
                    // requested the key and certificate.
                    int modExpComponentLen =  ((Hsm9000RsaKeyAndCertCmdMsg)  cmdMsg).getModExpComponentLen();
                    boolean firmware1_2 =  ((Hsm9000RsaKeyAndCertCmdMsg)  cmdMsg).isFirmware1_2();
                    
                    message = new Hsm9000RsaKeyAndCertRspMsg(msg, modExpComponentLen, firmware1_2);  
                    
                    break;

                case ENCRYPT_DATA_RESPONSE_VALUE: message = new Hsm9000EncryptDataRspMsg(msg);   break;
                
                case ENCRYPT_DATA_BLOCK_RESPONSE_VALUE:
                case DECRYPT_DATA_BLOCK_RESPONSE_VALUE:
                case TRANSLATE_DATA_BLOCK_RESPONSE_VALUE:
                    // The encrypt, decrypt and translate block responses share one parser. The
                    // number of IVs it expects in the response comes from the command.
                    message = new Hsm9000MsgEncryptionRspMsg(msg,  ((Hsm9000MsgEncryptionCmdMsg)  cmdMsg).getNumOfIvs());;   break;
                case GENERATE_MAC_M9_RESPONSE_VALUE:  message = new Hsm9000AuthenticationRspMsg(msg);  break;
                case TRANSLATE_PIN_FROM_ONE_ZPK_TO_ANOTHER_RSP_VALUE:
                                 message = new Hsm9000TranslatePinZpkZpkRspMsg(msg);   break;
            }
        }
        // The 8000 and 250 HSM types answer these commands with other response codes
        if (hsmType != 8000 && hsmType != 250) {
            // This branch serves every HSM type except 8000 and 250, which includes 9000 and any
            // unlisted value. The RG7000 codes are mapped to the same response classes that the
            // else-branch uses for the RG8000 codes.
            switch(messageType) {
                case RG7000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_RESPONSE_VALUE:
                    message = new HsmImportMultosCAPublicKeyResponse(msg);
                    break;
                case RG7000_TRANSLATE_PIN_RESPONSE_VALUE:
                    message = new HsmTranslatePINResponse(msg);
                    break;
                case RG7000_MULTOS_ASYMMETRIC_HASH_RESPONSE_VALUE:
                    message = new HsmMultosAsymmetricHashResponse(msg);
                    break;
                case RG7000_SCDG_MULTOS_ALU_GENERATOR_RESPONSE_VALUE:
                    // When the command is not an ALU generator command, message stays null and the
                    // lookup goes on in the shared switch. That switch throws "Unknown HSM
                    // message" if it does not also list this code.
                    if (cmdMsg instanceof HsmSCDGMultosALUGeneratorCommand) {
                        // The sub-command in the original command decides which response variant
                        // the static helper builds.
                        message = HsmSCDGMultosALUGeneratorResponse.getMultosALUGeneratorResponse(msg,
                                ((HsmSCDGMultosALUGeneratorCommand) cmdMsg)
                                        .getSubCommand());
                    }
                    break;
                case RG7000_IMPORT_HASH_MODULUS_RESPONSE_VALUE:
                    message = new HsmImportHashModulusResponse(msg);
                    break;
                case RG7000_SCDG_TRANSLATE_PIN_RESPONSE_VALUE:
                    message = new HsmSCDGTranslatePinResponse(msg);
                    break;
            }
        } else {
            // Only 8000 and 250 reach this branch. It builds the same classes as the RG7000
            // branch, but matches the RG8000 response codes.
            switch(messageType) {
                case RG8000_TRANSLATE_PIN_RESPONSE_VALUE:
                    message = new HsmTranslatePINResponse(msg);
                    break;
                case RG8000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_RESPONSE_VALUE:
                    message = new HsmImportMultosCAPublicKeyResponse(msg);
                    break;
                case RG8000_MULTOS_ASYMMETRIC_HASH_RESPONSE_VALUE:
                    message = new HsmMultosAsymmetricHashResponse(msg);
                    break;
                case RG8000_SCDG_MULTOS_ALU_GENERATOR_RESPONSE_VALUE:
                    // Same guard as in the RG7000 branch. Without an ALU generator command, the
                    // code is left for the shared switch to handle or reject.
                    if (cmdMsg instanceof HsmSCDGMultosALUGeneratorCommand) {
                        message = HsmSCDGMultosALUGeneratorResponse.getMultosALUGeneratorResponse(msg,
                                ((HsmSCDGMultosALUGeneratorCommand) cmdMsg)
                                        .getSubCommand());
                    }
                    break;
                case RG8000_IMPORT_HASH_MODULUS_RESPONSE_VALUE:
                    message = new HsmImportHashModulusResponse(msg);
                    break;
                case RG8000_SCDG_TRANSLATE_PIN_RESPONSE_VALUE:
                    message = new HsmSCDGTranslatePinResponse(msg);
                    break;
            }
        }

        // Messages shared by all HSM types
        if (message == null)
            switch (messageType) {
                // The second argument is true only for type 8000. A 250 HSM shares the RG8000
                // codes above but still gets false here.
                case STATUS_RESPONSE_VALUE:
                    message = new HsmStatusResponse(msg, hsmType == 8000);
                    break;
                // Command codes are decoded here as well as responses, so a command received or
                // replayed as bytes can be parsed back into its message class.
                case STATUS_COMMAND_VALUE:
                    message = new HsmStatusMessage(msg);
                    break;
                case DIAGNOSTIC_RESPONSE_VALUE:
                    message = new HsmDiagnosticResponse(msg);
                    break;
                case ENCRYPT_CLEAR_PIN_RESPONSE_VALUE:
                    message = new HsmEncryptClearPINResponse(msg);
                    break;
                case EXPORT_DES_KEY_COMMAND_VALUE:
                    message = new HsmExportDESKey(msg);
                    break;
                case EXPORT_DES_KEY_RESPONSE_VALUE:
                    message = new HsmExportDESKeyResponse(msg);
                    break;
                case IMPORT_DES_KEY_COMMAND_VALUE:
                    message = new HsmImportDESKey(msg);
                    break;
                case IMPORT_DES_KEY_RESPONSE_VALUE:
                    message = new HsmImportDESKeyResponse(msg);
                    break;

                case GENERATE_DOUBLE_ZPK_RESPONSE_VALUE:
                    message = new HsmGenerateDoubleZPKResponse(msg);
                    break;

                case GENERATE_ZPK_RESPONSE_VALUE:
                    message = new HsmGenerateZPKResponse(msg);
                    break;
                case HASH_DATA_BLOCK_RESPONSE_VALUE:
                    message = new HsmHashDataBlockResponse(msg);
                    break;
                case MIGRATE_FROM_OLD_TO_NEW_LMK_RESPONSE_VALUE:
                    message = new HsmDesMigrateOldToNewLmkRspMsg(msg);
                    break;
                case GENERATE_KEY_RESPONSE_VALUE:
                    // The key under the ZMK follows only when the generate key command asked for it.
                    message = new Hsm9000GenericKeyRspMsg(msg, true, cmdMsg instanceof HsmGenerateKeyMessage
                            ? ((HsmGenerateKeyMessage) cmdMsg).hasKeyUnderZmk()
                            : cmdMsg instanceof Hsm9000GenerateKeyCmdMsg && ((Hsm9000GenerateKeyCmdMsg) cmdMsg).hasKeyUnderZmk());
                    break;
                // The two flags change with the key operation. Import passes (true, false) and
                // export passes (false, true). Generate passes true, with the second flag taken
                // from the command; that flag is false when cmdMsg is null or neither generate-key
                // command class.
                case IMPORT_KEY_RESPONSE_VALUE:
                    message = new Hsm9000GenericKeyRspMsg(msg, true, false);
                    break;
                case EXPORT_KEY_RESPONSE_VALUE:
                    message = new Hsm9000GenericKeyRspMsg(msg, false, true);
                    break;
                case TRANSLATE_KEY_SCHEME_RESPONSE_VALUE:
                    message = new TranslateKeySchemeRspMsg(msg);
                    break;
                case DERIVE_CARD_UNIQUE_KEYS_RESPONSE_VALUE:
                    message = new Hsm9000DeriveCardUniqueKeysRspMsg(msg);
                    break;

                case ERASE_KEY_CHANGE_STORAGE_COMMAND_VALUE:
                    message = new HsmEraseKeyChangeStorage(msg);
                    break;
                case ERASE_KEY_CHANGE_STORAGE_RESPONSE_VALUE:
                    message = new HsmEraseKeyChangeStorageResponse(msg);
                    break;
                // Reached only when no earlier switch handled the code. On a 9000 HSM that switch
                // has already built a simple status response for this code.
                case GENERATE_LMK_KEYCV_RESPONSE_VALUE:
                    message = new HsmGenerateLMKKeyCheckValueResponse(msg);
                    break;
                case GENERATE_LMK_KEYCV_COMMAND_VALUE:
                    message = new HsmGenerateLMKKeyCheckValue(msg);
                    break;
                case GENERATE_VISA_CVV_COMMAND_RESPONSE_VALUE:
                    message = new HsmGenerateCVVResponse(msg);
                    break;

                case GENERATE_BDK_KEY_RESPONSE_VALUE:
                	message = new HsmGenerateBDKResponse(msg);
                	break;
                case GENERATE_VISA_PVV_COMMAND_RESPONSE_VALUE:
                    message = new HsmGeneratePVVResponse(msg);
                    break;

                case TRANSLATE_ZPK_FROM_LMK2ZMK_COMMAND_RESPONSE_VALUE:
                    message = new HsmZPKFromLMKToZMKResponse(msg);
                    break;
                case TRANSLATE_ZPK_FROM_ZMK2LMK_COMMAND_RESPONSE_VALUE:
                    message = new HsmZPKFromZMKToLMKResponse(msg);
                    break;
                case TRANSLATE_PVK_FROM_ZMK2LMK_COMMAND_RESPONSE_VALUE:
                    message = new HsmPVKFromZMKToLMKResponse(msg);
                    break;
                case TRANSLATE_PVK_FROM_LMK2ZMK_COMMAND_RESPONSE_VALUE:
                    message = new HsmPVKFromLMKToZMKResponse(msg);
                    break;
                case DECRYPT_PIN_RESPONSE_VALUE:
                    message = new HsmDecryptPINResponse(msg);
                    break;
                case ENCRYPT_CLEAR_PIN_COMMAND_VALUE:
                    message = new HsmEncryptClearPINResponse(msg);
                    break;
                case GENERATE_RANDOM_PIN_RESPONSE_VALUE:
                    message = new HsmGenerateRandomPINResponse(msg);
                    break;
                case TRANSLATE_PIN_ZPK_LMK_RESPONSE_VALUE:
                    message = new HsmTranslatePinZPK_LMKResponse(msg);
                    break;
                case TRANSLATE_PIN_LMK_ZPK_RESPONSE_VALUE:
                    message = new HsmTranslatePinLMK_ZPKResponse(msg);
                    break;
                case GENERATE_TAK_KEY_RESPONSE_VALUE:
                    message = new HsmGenerateTAKResponse(msg);
                    break;
                case GENERATE_MAC_RESPONSE_VALUE:
                    message = new HsmGenerateMACResponse(msg);
                    break;
                case VERIFY_MAC_COMMAND_VALUE:
                    message = new HsmVerifyMAC(msg);
                    break;
                case VERIFY_MAC_RESPONSE_VALUE:
                    message = new HsmVerifyMACResponse(msg);
                    break;
                case GENERATE_MAC_COMMAND_VALUE:
                    message = new HsmGenerateMAC(msg);
                    break;
                case GENERATE_LARGE_MSG_MAC_COMMAND_VALUE:
                    message = new HsmGenerateLargeMsgMAC(msg);
                    break;
                case GENERATE_LARGE_MSG_MAC_RESPONSE_VALUE:
                    message = new HsmGenerateLargeMsgMACResponse(msg);
                    break;
                case LOAD_DATA_COMMAND_VALUE:
                    message = new HsmStoreUserData(msg);
                    break;
                case LOAD_DATA_RESPONSE_VALUE:
                    message = new HsmStoreUserDataResponse(msg);
                    break;
                case READ_DATA_COMMAND_VALUE:
                    message = new HsmReadUserData(msg);
                    break;
                case READ_DATA_RESPONSE_VALUE:
                    message = new HsmReadUserDataResponse(msg);
                    break;
                case GENERATE_SIGNATURE_RESPONSE_VALUE:
                    message = new HsmGenerateSignatureResponse(msg);
                    break;
                case GENERATE_SIGNATURE_COMMAND_VALUE:
                    message = new RG7000HsmGenerateSignature(msg);
                    break;
                case VALIDATE_SIGNATURE_RESPONSE_VALUE:
                    message = new HsmValidateSignatureResponse(msg);
                    break;
                case GENERATE_RSA_KEY_RESPONSE_VALUE:
                    message = new HsmGenerateRSAKeySetResponse(msg);
                    break;
                case LOAD_SECRET_KEY_COMMAND_VALUE:
                    message = new HsmLoadSecretKey(msg);
                    break;
                case LOAD_SECRET_KEY_RESPONSE_VALUE:
                    message = new HsmLoadSecretKeyResponse(msg);
                    break;
                case TRANSLATE_RSA_PRIV_LMK_CHANGE_RESPONSE_VALUE:
                    message = new HsmTranslatePrivateKeyResponse(msg);
                    break;
                case GENERATE_PKEY_MAC_RESPONSE_VALUE:
                    message = new HsmGeneratePublicKeyMACResponse(msg);
                    break;
                case VERIFY_PKEY_MAC_RESPONSE_VALUE:
                    message = new HsmVerifyPublicKeyMACResponse(msg);
                    break;
                case VERIFY_PKEY_MAC_COMMAND_VALUE:
                    message = new HsmVerifyPublicKeyMAC(msg);
                    break;
                case GENERATE_KEYCV_RESPONSE_VALUE:
                    message = new HsmGenerateKeyCheckValueResponse(msg);
                    break;
                case GENERATE_KEYCV_COMMAND_VALUE:
                    message = new HsmGenerateKeyCheckValue(msg);

                    break;
                case TRANSLATE_RSA_PUB_LMK_CHANGE_RESPONSE_VALUE:
                    message = new HsmTranslatePublicKeyResponse(msg);
                    break;
                case GENERATE_KEY_COMMAND_VALUE:
                    message = new HsmGenerateKeyMessage(msg);
                    break;
                case RECOVER_DATA_RESPONSE_VALUE:
                    message = new HsmRecoverDataResponse(msg);
                    break;
                case VOP_GENERATE_KEY_COMMAND_VALUE:
                    message = new HsmVOPGenerateKey(msg);
                    break;
                case VOP_GENERATE_KEY_RESPONSE_VALUE:
                    message = new HsmVOPGenerateKeyResponse(msg);
                    break;
                case VOP_IMPORT_KEY_RESPONSE:
                    message = new HsmVOPImportKeyResponse(msg);
                    break;
                case VOP_EXPORT_KEY_RESPONSE:
                    message = new HsmVOPExportKeyResponse(msg);
                    break;
                case VOP_DECRYPT_DATA_RESPONSE:
                    message = new HsmVOPDecryptDataResponse(msg);
                    break;
                case VOP_DERIVE_KEY_RESPONSE_VALUE:
                    message = new HsmVOPDeriveKeyResponse(msg);
                    break;
                case VOP_ENCRYPT_DATA_COMMAND:
                    message = new HsmVOPEncryptDataCommand(msg);
                    break;
                case VOP_ENCRYPT_DATA_RESPONSE:
                    message = new HsmVOPEncryptDataResponse(msg);
                    break;
                case MULTOS_TRANSLATE_KTU_COMMAND_RESPONSE_VALUE:
                    message = new HsmMultosTranslateKTUResponseMessage(msg);
                    break;

                // The private key output format from the sent command decides how the response is
                // parsed. cmdMsg must therefore be a NewHsmGenerateICCPubPrivKeysCommand.
                case GENERATE_ICC_PUB_PRIV_KEYSET_RESPONSE_VALUE:
                    message = new NewHsmGenerateICCPubPrivKeysResponse(msg,
                            ((NewHsmGenerateICCPubPrivKeysCommand) cmdMsg)
                                    .getPrivateKeyOutputFormat());
                    break;
                case CANCEL_AUTHORISED_STATE_COMMAND_VALUE:
                    message = new HsmCancelAuthorisedState(msg);
                    break;
                case CANCEL_AUTHORISED_STATE_RESPONSE_VALUE:
                    message = new HsmCancelAuthorisedStateResponse(msg);
                    break;
                case VOP_GENERATE_RANDOM_NUMBER_COMMAND_VALUE:
                    message = new HsmGenerateRandomNumberCommand(msg);
                    break;
                case VOP_GENERATE_RANDOM_NUMBER_RESPONSE_VALUE:
                    message = new HsmGenerateRandomNumberResponse(msg);
                    break;
                case MULTOS_TRANSLATE_KTU_COMMAND_VALUE:
                    message = new HsmMultosTranslateKTUMessage(msg);
                    break;
                case VOP_TRANSLATE_SENSITIVE_DATA_RESPONSE_VALUE:
                    message = new HsmTranslateSensitiveDataResponse(msg);
                    break;
                case VOP_GENERATE_ICC_PUB_PRIV_KEYSET_RESPONSE_VALUE:
                    // The VOP variant takes the format from the older command class. Formats 1 and
                    // 2 give the HSM-format response and format 3 gives the CRT response. Any
                    // other format leaves message null. The outer break then skips the default, so
                    // the method returns null instead of throwing.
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
                case SPECIAL_TRANSLATE_RSA_PRIVATE_KEY_RESPONSE_VALUE:
                    // The response class here has its own prefix, but the case is shared by all
                    // HSM types because it sits in the common switch.
                    message =  new CM250TranslateRSAPrivateKeyRspMsg(msg); break;

                case VOP_TRANSLATE_DES_LMK_CHANGE_RESPONSE_VALUE:
                    message = new HsmTranslateDESKeyLMKChangeResponse(msg);
                    break;
                
                default:

                    // Reached only when every earlier switch left message null and this switch
                    // lists no case for the code. That includes 9000, RG7000 and RG8000 codes that
                    // fell through. new String(byte[]) decodes the command bytes with the platform
                    // default charset.
                    throw new HsmException("Unknown HSM message " + new String(HsmMessage.getCommand(msg)));
            }
        // Every path either sets message or throws, except the VOP ICC key-set case with an output
        // format outside 1 to 3. That case returns null, and a caller that treats null as "no
        // response" will report it that way.
        return message;
    }
}
