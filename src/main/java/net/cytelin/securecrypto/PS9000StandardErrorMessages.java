/*
 * Maps numeric status codes to readable descriptions through a fixed table built once when the
 * class loads; getDescription is the only way to read it and falls back to "Unknown error" for any
 * code with no entry. The codes are sparse, so many values between entries, such as 3 or 6 to 15,
 * map to nothing and fall back too.
 */
package net.cytelin.securecrypto;

import java.util.HashMap;
import java.util.Map;

public class PS9000StandardErrorMessages {
	/**
	 * Written only in the static initializer below and never changed afterwards, so lookups after
	 * class loading see a fixed set of entries; int keys are boxed to Integer on put and get.
	 */
	private static final Map<Integer, String> ERROR_MESSAGE_MAP = new HashMap<Integer, String>();
	static {
		// Code 0 is an entry like any other, so a success status also gets a text rather than the
		// fallback.
		ERROR_MESSAGE_MAP.put(0, "No error");
		ERROR_MESSAGE_MAP
				.put(1,
						"Verification failure or warning of imported key parity error");
		ERROR_MESSAGE_MAP.put(2, "Key inappropriate length for algorithm");
		ERROR_MESSAGE_MAP.put(4, "Invalid key type code");
		ERROR_MESSAGE_MAP.put(5, "Invalid key length flag");
		ERROR_MESSAGE_MAP.put(16, "Source key parity error");
		ERROR_MESSAGE_MAP
				.put(17, "Destination key parity error or key all zeros");
		ERROR_MESSAGE_MAP
				.put(18,
						"Contents of user storage not available. Reset, power-down or overwrite");
		ERROR_MESSAGE_MAP.put(19, "Invalid LMK Identifier");
		ERROR_MESSAGE_MAP
				.put(20, "PIN encrypted under LMK pair 02-03 is invalid");
		ERROR_MESSAGE_MAP
				.put(21,
						"Invalid input data (invalid format, invalid characters, or not enough data provided)");
		ERROR_MESSAGE_MAP.put(22, "Console or printer not ready or not connected");
		ERROR_MESSAGE_MAP
				.put(23, "HSM not in the Authorised state, or not enabled for clear PIN output, or both");
		ERROR_MESSAGE_MAP.put(24, "Document format definition not loaded");
		ERROR_MESSAGE_MAP.put(25, "Specified Diebold Table is invalid");

		// Entries run in ascending groups with gaps; insertion order has no effect on lookup
		// because the HashMap is keyed only by code.
		ERROR_MESSAGE_MAP.put(32, "PIN block does not contain valid values");
		ERROR_MESSAGE_MAP
				.put(33,
						"Invalid index value, or index/block count would cause an overflow condition");
		ERROR_MESSAGE_MAP.put(34, "Invalid account number");
		ERROR_MESSAGE_MAP.put(35, "Invalid PIN block format code");
		ERROR_MESSAGE_MAP
				.put(36, "PIN is fewer than 4 or more than 12 digits in length");
		ERROR_MESSAGE_MAP.put(37, "Decimalisation Table error");

		ERROR_MESSAGE_MAP.put(38, "Invalid key scheme");
		// The same text is also stored under 165, so a description alone cannot tell these two
		// codes apart.
		ERROR_MESSAGE_MAP.put(39, "Incompatible key length");
		ERROR_MESSAGE_MAP.put(40, "Invalid key type");
		ERROR_MESSAGE_MAP.put(41, "Key function not permitted");

		ERROR_MESSAGE_MAP.put(48, "Invalid reference number");
		ERROR_MESSAGE_MAP
				.put(49, "Insufficient solicitation entries for batch");
		ERROR_MESSAGE_MAP.put(51, "LMK key change storage is corrupted");

		ERROR_MESSAGE_MAP.put(57, "Fraud detection");

		// 64 to 66 form one group; 67 to 70 are absent and fall back to "Unknown error".
		ERROR_MESSAGE_MAP.put(64, "Invalid checksum");
		ERROR_MESSAGE_MAP
				.put(65,
						"Internal hardware/software error: bad RAM, invalid error codes, etc.");
		ERROR_MESSAGE_MAP.put(66, "DES failure");

		ERROR_MESSAGE_MAP.put(71, "Algorithm not licensed");

		ERROR_MESSAGE_MAP.put(103, "Command not licensed");
		ERROR_MESSAGE_MAP.put(104, "Command disabled");
		
		ERROR_MESSAGE_MAP.put(120, "Private key length error");
		ERROR_MESSAGE_MAP.put(121, "Hash algorithm object identifier error");

		ERROR_MESSAGE_MAP
				.put(128,
						"Data length error. The amount of MAC data (or other data) is greater than or less than the expected amount.");
		ERROR_MESSAGE_MAP.put(129, "Invalid certificate header");
		ERROR_MESSAGE_MAP.put(130, "Invalid check value length");
		ERROR_MESSAGE_MAP.put(131, "Key block format error");
		ERROR_MESSAGE_MAP.put(132, "Key block check value error");
		ERROR_MESSAGE_MAP.put(133, "Invalid OAEP Mask Generation Function");
		ERROR_MESSAGE_MAP.put(134, "Invalid OAEP MGF Hash Function");
		ERROR_MESSAGE_MAP.put(135, "OAEP Parameter Error");

		ERROR_MESSAGE_MAP
				.put(
						144,
						"Data parity error in the request message received by the HSM");
		ERROR_MESSAGE_MAP
				.put(145,
						"Longitudinal Redundancy Check (LRC) character does not match the value computed over the input data (when the HSM has received a transparent async packet)");
		ERROR_MESSAGE_MAP
				.put(146,
						"The Count value (for the Command/Data field) is not between limits, or is not correct (when the HSM has received a transparent async packet)");

		// From 161 the entries run with no gaps through 189, so any code in that range has its own
		// text.
		ERROR_MESSAGE_MAP.put(161, "Incompatible LMK schemes");
		ERROR_MESSAGE_MAP.put(162, "Incompatible LMK identifiers");
		ERROR_MESSAGE_MAP.put(163, "Incompatible keyblock LMK identifiers");
		ERROR_MESSAGE_MAP.put(164, "Key block authentication failure");
		ERROR_MESSAGE_MAP.put(165, "Incompatible key length");
		ERROR_MESSAGE_MAP.put(166, "Invalid key usage");
		ERROR_MESSAGE_MAP.put(167, "Invalid algorithm");
		ERROR_MESSAGE_MAP.put(168, "Invalid mode of use");
		ERROR_MESSAGE_MAP.put(169, "Invalid key version number");
		ERROR_MESSAGE_MAP.put(170, "Invalid export field");
		// Same text as 179, another pair where the description does not identify the code
		// uniquely.
		ERROR_MESSAGE_MAP.put(171, "Invalid number of optional blocks");
		ERROR_MESSAGE_MAP.put(172, "Optional header block error");
		ERROR_MESSAGE_MAP.put(173, "Key status optional block error");
		ERROR_MESSAGE_MAP.put(174, "Invalid start date/time");
		ERROR_MESSAGE_MAP.put(175, "Invalid end date/time");
		ERROR_MESSAGE_MAP.put(176, "Invalid encryption mode");
		ERROR_MESSAGE_MAP.put(177, "Invalid authentication mode");
		ERROR_MESSAGE_MAP.put(178, "Miscellaneous keyblock error");
		ERROR_MESSAGE_MAP.put(179, "Invalid number of optional blocks");
		ERROR_MESSAGE_MAP.put(180, "Optional block data error");
		ERROR_MESSAGE_MAP.put(181, "Incompatible components");
		ERROR_MESSAGE_MAP.put(182, "Incompatible key status optional blocks");
		ERROR_MESSAGE_MAP.put(183, "Invalid change field");
		ERROR_MESSAGE_MAP.put(184, "Invalid old value");
		ERROR_MESSAGE_MAP.put(185, "Invalid new value");
		ERROR_MESSAGE_MAP.put(186, "No key status block in the keyblock");
		ERROR_MESSAGE_MAP.put(187, "Invalid wrapping key");
		ERROR_MESSAGE_MAP.put(188, "Repeated optional block");
		ERROR_MESSAGE_MAP.put(189, "Incompatible key types");
		
		
	}

	/**
	 * Boxes statusCode and reads the map; a missing key yields null, which is replaced. For
	 * example, getDescription(21) returns the invalid-input text, while getDescription(7) and
	 * getDescription(-1) both return "Unknown error".
	 */
	public static String getDescription(int statusCode) {
		String description = ERROR_MESSAGE_MAP.get(statusCode);
		// The fallback keeps the result non-null, so callers can concatenate or log it without a
		// null check.
		if (description == null) {
			description = "Unknown error";
		}
		return description;
	}

}
