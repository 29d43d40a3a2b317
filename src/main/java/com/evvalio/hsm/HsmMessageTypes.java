/*
 * Holds the integer codes that identify HSM command and response messages. Command classes pass
 * one of these codes to the HsmCommandMessage constructor, as HsmMultosAsymmetricHashCommand and
 * HsmMultosTranslateKTUMessage do. In each command/response pair listed here, the response value
 * is the command value plus one, for example 0x4130 and 0x4131. Many response constants have no
 * command partner in this interface. Every value fits in two bytes and lies between 0x4130 and
 * 0x5A5A. The constants are not listed in numeric order, so search by value before adding a new
 * one.
 */
package com.evvalio.hsm;

/**
 * Fields declared in a Java interface are implicitly public, static and final, so the modifiers
 * written here change nothing. Implementing classes can use the names unqualified, and other code
 * writes HsmMessageTypes.NAME. Each one is a compile-time constant that is copied into the classes
 * using it, so changing a value means recompiling those classes too.
 */
public interface HsmMessageTypes {
	
	
	public final int  GENERATE_KEY_COMMAND_VALUE =					0x4130;
	public final int  GENERATE_KEY_RESPONSE_VALUE =					0x4131;
	/**
	 * Response-only constants like this one have no command constant here; 0x4135 is not one above
	 * any command value in this interface.
	 */
	public final int  GENERATE_KEY_COMPONENT_RESPONSE_VALUE =		0x4135;	
	public final int  IMPORT_KEY_RESPONSE_VALUE =					0x4137;
	public final int  EXPORT_KEY_RESPONSE_VALUE =					0x4139;
	public final int  TRANSLATE_KEY_SCHEME_RESPONSE_VALUE =			0x4231;	
	
	public final int  GENERATE_BDK_KEY_COMMAND_VALUE =		    0x4249;
	public final int  GENERATE_BDK_KEY_RESPONSE_VALUE =         0x424A;
	
	public final int  MIGRATE_FROM_OLD_TO_NEW_LMK_RESPONSE_VALUE =	0x4258;
		
	public final int  ENCRYPT_CLEAR_PIN_COMMAND_VALUE =				0x4241;
	public final int  ENCRYPT_CLEAR_PIN_RESPONSE_VALUE =				0x4242;
	
	public final int  TRANSLATE_PIN_FROM_ONE_ZPK_TO_ANOTHER_RSP_VALUE =			0x4344;
	
	/**
	 * Named COMMAND_RESPONSE, but it is a lone response value; no command constant here equals
	 * 0x4357.
	 */
	public final int  GENERATE_VISA_CVV_COMMAND_RESPONSE_VALUE = 		0x4358;
	
	public final int  GENERATE_VISA_PVV_COMMAND_VALUE = 			0x4447;
	public final int  GENERATE_VISA_PVV_COMMAND_RESPONSE_VALUE = 	0x4448;	

	/**
	 * From 0x4549 to 0x455A, each command value has an odd low byte and its response takes the
	 * next even value.
	 */
	public final int  GENERATE_RSA_KEY_COMMAND_VALUE =					0x4549;
	public final int  GENERATE_RSA_KEY_RESPONSE_VALUE =					0x454A;
	public final int  LOAD_SECRET_KEY_COMMAND_VALUE =					0x454B;
	public final int  LOAD_SECRET_KEY_RESPONSE_VALUE =					0x454C;
	
	/**
	 * The value one above this command, 0x454E, is named as the private-key response. The
	 * public-key response at 0x4556 is nine above it, so it does not follow the plus-one rule.
	 */
	public final int  TRANSLATE_RSA_LMK_CHANGE_COMMAND_VALUE =					0x454D;
	public final int  TRANSLATE_RSA_PRIV_LMK_CHANGE_RESPONSE_VALUE =					0x454E;
	
	public final int GENERATE_PKEY_MAC_COMMAND_VALUE =	0x454F;
	public final int GENERATE_PKEY_MAC_RESPONSE_VALUE =	0x4550;
	public final int VERIFY_PKEY_MAC_COMMAND_VALUE =	0x4551;
	public final int VERIFY_PKEY_MAC_RESPONSE_VALUE =	0x4552;	
	public final int  TRANSLATE_RSA_PUB_LMK_CHANGE_RESPONSE_VALUE =				0x4556;
	public final int GENERATE_SIGNATURE_COMMAND_VALUE =	0x4557;
	public final int GENERATE_SIGNATURE_RESPONSE_VALUE=	0x4558;
	public final int VALIDATE_SIGNATURE_COMMAND_VALUE =	0x4559;
	public final int VALIDATE_SIGNATURE_RESPONSE_VALUE=	0x455A;
	
	public final int  TRANSLATE_ZPK_FROM_ZMK2LMK_COMMAND_VALUE =			0x4641;
	public final int  TRANSLATE_ZPK_FROM_ZMK2LMK_COMMAND_RESPONSE_VALUE =	0x4642;

	public final int  TRANSLATE_PVK_FROM_ZMK2LMK_COMMAND_VALUE =			0x4643;
	public final int  TRANSLATE_PVK_FROM_ZMK2LMK_COMMAND_RESPONSE_VALUE =	0x4644;
	public final int  TRANSLATE_PVK_FROM_LMK2ZMK_COMMAND_VALUE =			0x4645;
	public final int  TRANSLATE_PVK_FROM_LMK2ZMK_COMMAND_RESPONSE_VALUE =	0x4646;
	
	public final int  TRANSLATE_ZPK_FROM_LMK2ZMK_COMMAND_VALUE = 			0x4743;
	public final int  TRANSLATE_ZPK_FROM_LMK2ZMK_COMMAND_RESPONSE_VALUE = 	0x4744;
	
	public final int  IMPORT_DES_KEY_COMMAND_VALUE = 			0x4749;
	public final int  IMPORT_DES_KEY_RESPONSE_VALUE = 	0x474A;
	public final int  EXPORT_DES_KEY_COMMAND_VALUE = 			0x474B;
	public final int  EXPORT_DES_KEY_RESPONSE_VALUE = 	0x474C;		
	
	public final int  HASH_DATA_BLOCK_COMMAND_VALUE = 			0x474D;
	public final int  HASH_DATA_BLOCK_RESPONSE_VALUE = 	0x474E;	
	
	public final int GENERATE_TAK_KEY_COMMAND_VALUE = 0x4841;
	public final int GENERATE_TAK_KEY_RESPONSE_VALUE = 0x4842;	
	
	public final int  GENERATE_ZPK_COMMAND_VALUE =					0x4941;
	public final int  GENERATE_ZPK_RESPONSE_VALUE =					0x4942;
	
	/**
	 * Separate from MULTOS_TRANSLATE_KTU_COMMAND_RESPONSE_VALUE (0x5A48), which pairs with the
	 * 0x5A47 command that HsmMultosTranslateKTUMessage sends.
	 */
	public final int TRANSLATE_MULTOS_KTU_RESPONSE_VALUE = 0x4937;
	
	public final int DERIVE_CARD_UNIQUE_KEYS_RESPONSE_VALUE = 0x4B4A;
	
	
	public final int GENERATE_RANDOM_PIN_COMMAND_VALUE = 0x4A41;
	public final int GENERATE_RANDOM_PIN_RESPONSE_VALUE = 0x4A42;		

	public final int TRANSLATE_PIN_ZPK_LMK_COMMAND_VALUE = 0x4A45;
	public final int TRANSLATE_PIN_ZPK_LMK_RESPONSE_VALUE = 0x4A46;
	
	public final int TRANSLATE_PIN_LMK_ZPK_COMMAND_VALUE = 0x4A47;
	public final int TRANSLATE_PIN_LMK_ZPK_RESPONSE_VALUE = 0x4A48;
	
	public final int  EXPORT_KEY_UNDER_KEK_RESPONSE_VALUE =		    0x4B39;
	
	public final int  GENERATE_KEYCV_COMMAND_VALUE =		    0x4B41;
	public final int  GENERATE_KEYCV_RESPONSE_VALUE =		    0x4B42;
	public final int  GENERATE_ISSUER_CERT_RESPONS_VALUE =			0x4B46;
	
	public final int  GENERATE_SDA_SIGNATRE_RESPONSE_VALUE =		0x4B4E;

	public final int  GENERATE_DOUBLE_ZPK_COMMAND_VALUE =		    0x4B4F;
	public final int  GENERATE_DOUBLE_ZPK_RESPONSE_VALUE =		    0x4B50;		

	/**
	 * Same value as GENERATE_DOUBLE_ZPK_RESPONSE_VALUE, 0x4B50. A Java switch cannot use both as
	 * case labels, and comparing a received value against them cannot tell the two apart.
	 */
	public final int  GENERATE_ICC_CERTIFICATE_RSP_VALUE =		    0x4B50;	
	
	
	public final int  LOAD_DATA_COMMAND_VALUE =		    0x4C41;
	public final int  LOAD_DATA_RESPONSE_VALUE =		    0x4C42;	

	public final int  READ_DATA_COMMAND_VALUE =		    0x4C45;
	public final int  READ_DATA_RESPONSE_VALUE =		    0x4C46;
	
	
	public final int  ENCRYPT_DATA_BLOCK_RESPONSE_VALUE =		    0x4D31;
	public final int  DECRYPT_DATA_BLOCK_RESPONSE_VALUE =		    0x4D33;
	public final int  TRANSLATE_DATA_BLOCK_RESPONSE_VALUE =		    0x4D35;
	public final int  GENERATE_MAC_M9_RESPONSE_VALUE =		    	0x4D37;

	public final int GENERATE_MAC_COMMAND_VALUE 					= 0x4D41;
	public final int GENERATE_MAC_RESPONSE_VALUE 					= 0x4D42;
	public final int VERIFY_MAC_COMMAND_VALUE 					    = 0x4D43;
	public final int VERIFY_MAC_RESPONSE_VALUE 					    = 0x4D44;
	
	public final int GENERATE_LARGE_MSG_MAC_COMMAND_VALUE 			=0x4D51;
	public final int GENERATE_LARGE_MSG_MAC_RESPONSE_VALUE 			=0x4D52;

	public final int  DIAGNOSTIC_COMMAND_VALUE =		    0x4E43;
	public final int  DIAGNOSTIC_RESPONSE_VALUE =		    0x4E44;
	
	/**
	 * This pair and the next fall numerically between 0x4249 and 0x4258, though they appear after
	 * the 0x4Exx group.
	 */
	public final int  ERASE_KEY_CHANGE_STORAGE_COMMAND_VALUE =		    0x4253;
	public final int  ERASE_KEY_CHANGE_STORAGE_RESPONSE_VALUE =		    0x4254;
	
	public final int  GENERATE_LMK_KEYCV_COMMAND_VALUE =		    0x4255;
	public final int  GENERATE_LMK_KEYCV_RESPONSE_VALUE =		    0x4256;		
	
	public final int  DECRYPT_PIN_COMMAND_VALUE =		    0x4E47;
	public final int  DECRYPT_PIN_RESPONSE_VALUE =		    0x4E48;	
	
	public final int  STATUS_COMMAND_VALUE =		    0x4E4F;
	public final int  STATUS_RESPONSE_VALUE =		    0x4E50;	
	
	public final int  ENCRYPT_DATA_RESPONSE_VALUE =					0x5056;
	
	public final int  CANCEL_AUTHORISED_STATE_COMMAND_VALUE =		    0x5241;
	public final int  CANCEL_AUTHORISED_STATE_RESPONSE_VALUE =		    0x5242;	
	
	
	/**
	 * RG8000_ and RG7000_ variants of the same operation have different values.
	 * HsmMultosAsymmetricHashCommand picks 0x5849 here for hsmType 8000 or 250, and
	 * RG7000_MULTOS_ASYMMETRIC_HASH_COMMAND_VALUE (0x5A4D) for any other type.
	 */
	public final int RG8000_MULTOS_ASYMMETRIC_HASH_COMMAND_VALUE = 0x5849;
	public final int RG8000_MULTOS_ASYMMETRIC_HASH_RESPONSE_VALUE = 0x584A;	
	
	public final int RG8000_SCDG_MULTOS_ALU_GENERATOR_COMMAND_VALUE = 0x584B;
	public final int RG8000_SCDG_MULTOS_ALU_GENERATOR_RESPONSE_VALUE = 0x584C;	
	
	public final int RG8000_SCDG_TRANSLATE_PIN_COMMAND_VALUE = 0x584D;
	public final int RG8000_SCDG_TRANSLATE_PIN_RESPONSE_VALUE = 0x584E;
	
	public final int RG8000_IMPORT_HASH_MODULUS_COMMAND_VALUE = 0x584F;
	public final int RG8000_IMPORT_HASH_MODULUS_RESPONSE_VALUE = 0x5850;
	
	public final int RG7000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_VALUE = 0x5859;
	public final int RG7000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_RESPONSE_VALUE = 0x585A;	
	
	public final int RECOVER_DATA_COMMAND_VALUE =			0x5945;
	public final int RECOVER_DATA_RESPONSE_VALUE =			0x5946;
	
	public final int VOP_GENERATE_ICC_PUB_PRIV_KEYSET_COMMAND_VALUE =			0x5947;
	public final int VOP_GENERATE_ICC_PUB_PRIV_KEYSET_RESPONSE_VALUE =			0x5948;
	
	public final int VOP_TRANSLATE_DES_LMK_CHANGE_COMMAND_VALUE = 0x594B;
	public final int VOP_TRANSLATE_DES_LMK_CHANGE_RESPONSE_VALUE = 0x594C;
	
	public final int VOP_GENERATE_KEY_COMMAND_VALUE = 0x594D;
	public final int VOP_GENERATE_KEY_RESPONSE_VALUE = 0x594E;
	
	public final int VOP_GENERATE_RANDOM_NUMBER_COMMAND_VALUE = 0x594F;
	public final int VOP_GENERATE_RANDOM_NUMBER_RESPONSE_VALUE = 0x5950;
	
	public final int VOP_DERIVE_KEY_COMMAND_VALUE =			0x5953;
	public final int VOP_DERIVE_KEY_RESPONSE_VALUE =		0x5954;
	
	public final int VOP_TRANSLATE_SENSITIVE_DATA_COMMAND_VALUE =		0x5955;
	public final int VOP_TRANSLATE_SENSITIVE_DATA_RESPONSE_VALUE =		0x5956;
	
	/**
	 * From here down to VOP_DECRYPT_DATA_RESPONSE the names lack the _VALUE suffix, so a search
	 * for names ending in _VALUE skips them.
	 */
	public final int VOP_EXPORT_KEY_COMMAND =		0x5957;
	public final int VOP_EXPORT_KEY_RESPONSE =		0x5958;
	
	public final int VOP_ENCRYPT_DATA_COMMAND =			0x5959;
	public final int VOP_ENCRYPT_DATA_RESPONSE =		0x595A;
			
	public final int VOP_IMPORT_KEY_COMMAND =				0x5A41;
	public final int VOP_IMPORT_KEY_RESPONSE =			0x5A42;
	
	public final int VOP_DECRYPT_DATA_COMMAND =			0x5A43;
	public final int VOP_DECRYPT_DATA_RESPONSE =		0x5A44;
    
    
    /**
     * Used by HsmMultosTranslateKTUMessage; it is listed ahead of 0x5A45 and 0x5A46 although its
     * value is higher.
     */
    public final int MULTOS_TRANSLATE_KTU_COMMAND_VALUE =				0x5A47;
	public final int MULTOS_TRANSLATE_KTU_COMMAND_RESPONSE_VALUE =		0x5A48;	
	
	/**
	 * 0x5A45 and 0x5A46 are also the values of the RG8000_IMPORT_MULTOS_CA_PUBLIC_KEY pair below,
	 * so these two operations share codes.
	 */
	public final int RG7000_TRANSLATE_PIN_COMMAND_VALUE = 0x5A45;
	public final int RG7000_TRANSLATE_PIN_RESPONSE_VALUE = 0x5A46;	
	
	
	public final int RG8000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_VALUE = 0x5A45;
	public final int RG8000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_RESPONSE_VALUE = 0x5A46;	
	
	/**
	 * RG8000 PIN translation uses 0x5A49, while its RG7000 counterpart above uses 0x5A45.
	 */
	public final int RG8000_TRANSLATE_PIN_COMMAND_VALUE = 0x5A49;
	public final int RG8000_TRANSLATE_PIN_RESPONSE_VALUE = 0x5A4A;	
	
	public final int RG7000_MULTOS_ASYMMETRIC_HASH_COMMAND_VALUE = 0x5A4D;
	public final int RG7000_MULTOS_ASYMMETRIC_HASH_RESPONSE_VALUE = 0x5A4E;	
	
	public final int RG7000_SCDG_MULTOS_ALU_GENERATOR_COMMAND_VALUE = 0x5A4F;
	public final int RG7000_SCDG_MULTOS_ALU_GENERATOR_RESPONSE_VALUE = 0x5A50;	
	
	public final int RG7000_IMPORT_HASH_MODULUS_COMMAND_VALUE = 0x5A51;
	public final int RG7000_IMPORT_HASH_MODULUS_RESPONSE_VALUE = 0x5A52;
	
	public final int RG7000_SCDG_TRANSLATE_PIN_COMMAND_VALUE = 0x5A53;
	public final int RG7000_SCDG_TRANSLATE_PIN_RESPONSE_VALUE = 0x5A54;	
	
	public final int GENERATE_ICC_PUB_PRIV_KEYSET_COMMAND_VALUE =			0x5A57;
	public final int GENERATE_ICC_PUB_PRIV_KEYSET_RESPONSE_VALUE =			0x5A58;
	
	/**
	 * Last value in the table, a lone response with no 0x5A59 command constant here.
	 */
	public final int SPECIAL_TRANSLATE_RSA_PRIVATE_KEY_RESPONSE_VALUE =	0x5A5A;

}
