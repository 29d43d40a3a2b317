/*
 * Translates numeric status codes into descriptions from a table filled once at class load,
 * returning "Unknown error" for any code without an entry. Later puts replace earlier ones for the
 * same key, so the final text for a code is whichever put runs last in the static block.
 */
package net.cytelin.securecrypto;

import java.util.HashMap;
import java.util.Map;

public class RG7000StandardErrorMessages {
	/**
	 * Only the static initializer writes to this map; after class loading getDescription reads it
	 * and nothing adds or removes entries.
	 */
	private static final Map<Integer, String> ERROR_MESSAGE_MAP = new HashMap<Integer, String>();
	static {
		// Codes 0 to 7 all have entries here, unlike the PS9000 table, which has no 3, 6 or 7.
		ERROR_MESSAGE_MAP.put(0, "No error");
		ERROR_MESSAGE_MAP.put(1, "Verification failure / Warning imported key parity error");
		ERROR_MESSAGE_MAP.put(2, "Key inappropriate length for algorithm");
		ERROR_MESSAGE_MAP.put(3, "Invalid version flag");
		ERROR_MESSAGE_MAP.put(4, "Invalid key type code");
		ERROR_MESSAGE_MAP.put(5, "Invalid length flag");
		ERROR_MESSAGE_MAP.put(6, "Public exponent length error");
		ERROR_MESSAGE_MAP.put(7, "Modulus length error");
		ERROR_MESSAGE_MAP.put(16, "Source key parity error");
		// Shares a code with the PS9000 table but with different text; the two tables are
		// independent and can return different descriptions for the same number.
		ERROR_MESSAGE_MAP.put(17, "Destination key parity error");
		ERROR_MESSAGE_MAP.put(18, "Contents of user storage not available");
		ERROR_MESSAGE_MAP.put(19, "Master key parity error");
		ERROR_MESSAGE_MAP.put(20, "Pin encrypted under LMK 02-03 is invalid");
		ERROR_MESSAGE_MAP.put(21, "Invalid input data");
		ERROR_MESSAGE_MAP.put(22, "Console or printer not connected");
		ERROR_MESSAGE_MAP.put(23, "HSM not in authorized state, or not enabled for clear PIN output.");
		ERROR_MESSAGE_MAP.put(24, "Document format definition not loaded");
		ERROR_MESSAGE_MAP.put(25, "Specified diebold table is invalid");
		ERROR_MESSAGE_MAP.put(32, "PIN block does not contain valid values");
		ERROR_MESSAGE_MAP
				.put(33,
						"Invalid index value, or index/block count would cause an overflow condition");
		ERROR_MESSAGE_MAP.put(34, "Invalid account number");
		ERROR_MESSAGE_MAP.put(35, "Invalid PIN block format code");
		ERROR_MESSAGE_MAP.put(36, "PIN is than 4 or more than 12 digits in length");
		ERROR_MESSAGE_MAP.put(37, "Decimalization table error");
		ERROR_MESSAGE_MAP.put(38, "Invalid key scheme");
		ERROR_MESSAGE_MAP.put(39, "Incompatable key length");
		ERROR_MESSAGE_MAP.put(40, "Invalid key type");
		ERROR_MESSAGE_MAP.put(41, "Key function not permitted");
		ERROR_MESSAGE_MAP.put(48, "Invalid reference number");
		ERROR_MESSAGE_MAP.put(49, "Insufficient solicitation entries for batch");
		ERROR_MESSAGE_MAP.put(51, "LMK Key change storage is corrupted");
		ERROR_MESSAGE_MAP.put(64, "Invalid firmware checksum");
		ERROR_MESSAGE_MAP.put(65, "Internal harware/software error: bad RAM");
		ERROR_MESSAGE_MAP.put(66, "DES failure");
		// This combined text is never returned: the put for 71 further down overwrites it before
		// any lookup can run.
		ERROR_MESSAGE_MAP.put(71, "DSP error - report to supervisor / Algorithm not licensed");
		ERROR_MESSAGE_MAP.put(89, "Invalid Checksum or Hash length requested");
		// Codes 96 to 102 and 105 have no PS9000 counterpart, while 103 and 104 exist there with
		// only the part after the slash.
		ERROR_MESSAGE_MAP.put(96, "Unknown sub command");
		ERROR_MESSAGE_MAP.put(97, "No available memory block of size requested");
		ERROR_MESSAGE_MAP.put(98, "No memory block allocated");
		ERROR_MESSAGE_MAP.put(99, "Memory access outside bounds of allocated buffer.");
		ERROR_MESSAGE_MAP.put(100, "Unknown Ciphertext type");
		// A slash joins two meanings under one code; getDescription returns the whole string, so
		// callers cannot tell which meaning applies from the code alone.
		ERROR_MESSAGE_MAP.put(101, "Error decrypting ciphertext / Transaction Key Scheme set to None");
		ERROR_MESSAGE_MAP.put(102, "Unknown Checksum method");
		ERROR_MESSAGE_MAP.put(103, "Unknown key type / Command not licensed");
		ERROR_MESSAGE_MAP.put(104, "Unknown encryption method / Command has been disabled");
		ERROR_MESSAGE_MAP
				.put(105, "Length requested is not a multiple of 8 bytes / PIN block format has been disabled");
		ERROR_MESSAGE_MAP.put(112, "Error decrypting key");
		ERROR_MESSAGE_MAP.put(113, "Length error");
		ERROR_MESSAGE_MAP.put(114, "Encrypted data length greater than 2048");
		ERROR_MESSAGE_MAP.put(115, "Unknown Hash method");
		// Replaced by the 116 entry near the end, so getDescription(116) returns the no-hash-mode
		// text.
		ERROR_MESSAGE_MAP.put(116, "Invalid digest info syntax");
		ERROR_MESSAGE_MAP.put(118, "Public key length error");
		ERROR_MESSAGE_MAP.put(119, "Clear data block error");
		ERROR_MESSAGE_MAP.put(121, "Hash algorithm object identifier error");
		ERROR_MESSAGE_MAP.put(128, "Data length error");
		ERROR_MESSAGE_MAP
				.put(
						129,
						"Multos public key certificate length error -or- Data supplied is not a multiple of hash_block_length bytes / Invalid certificate header");
		ERROR_MESSAGE_MAP.put(130, "Incompatible lengths / Invalid check value length");
		ERROR_MESSAGE_MAP.put(131, "Invalid lengths / Key block format error");
		ERROR_MESSAGE_MAP.put(132, "Invalid CA public key length / Key block check value error");
		// 144 to 146 close the first block; the puts that follow add new codes, including 57, 73
		// and 81, which fall between earlier entries.
		ERROR_MESSAGE_MAP.put(144, "Data parity error");
		ERROR_MESSAGE_MAP.put(145, "Longitudinal redundancy check (LRC) character does not match the value computed");
		ERROR_MESSAGE_MAP.put(146, "The count value is not correct");
		// Additional codes; the entries for 71 and 116 replace the ones above
		ERROR_MESSAGE_MAP.put(57, "Fraud detection");
		ERROR_MESSAGE_MAP.put(71, "Algorithm not licensed");
		ERROR_MESSAGE_MAP.put(73, "Private key error, report to supervisor");
		ERROR_MESSAGE_MAP.put(81, "Invalid message header");
		ERROR_MESSAGE_MAP.put(116, "Invalid digest info syntax (no hash mode only)");
		ERROR_MESSAGE_MAP.put(117, "Single length key masquerading as double or triple length key");
		// 120 and 133 to 135 match entries in the PS9000 table word for word.
		ERROR_MESSAGE_MAP.put(120, "Private key length error");
		ERROR_MESSAGE_MAP.put(133, "Invalid OAEP Mask Generation Function");
		ERROR_MESSAGE_MAP.put(134, "Invalid OAEP MGF Hash Function");
		ERROR_MESSAGE_MAP.put(135, "OAEP Parameter Error");
	}

	/**
	 * Boxes statusCode for the lookup; for example getDescription(8) finds no key and returns
	 * "Unknown error", while getDescription(71) returns "Algorithm not licensed".
	 */
	public static String getDescription(int statusCode) {
		String description = ERROR_MESSAGE_MAP.get(statusCode);
		if (description == null)
			description = "Unknown error";
		return description;
	}

}
