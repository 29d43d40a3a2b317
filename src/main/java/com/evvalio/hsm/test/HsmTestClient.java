package com.evvalio.hsm.test;

import com.evvalio.hsm.HsmCommandMessage;
import com.evvalio.hsm.HsmDiagnosticCommand;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmGenerateBDKMessage;
import com.evvalio.hsm.HsmGenerateBDKResponse;
import com.evvalio.hsm.HsmGenerateMAC;
import com.evvalio.hsm.HsmGenerateMACResponse;
import com.evvalio.hsm.HsmGeneratePublicKeyMAC;
import com.evvalio.hsm.HsmGeneratePublicKeyMACResponse;
import com.evvalio.hsm.HsmGenerateRSAKeySet;
import com.evvalio.hsm.HsmGenerateRSAKeySetResponse;
import com.evvalio.hsm.HsmGenerateTAKMessage;
import com.evvalio.hsm.HsmGenerateTAKResponse;
import com.evvalio.hsm.HsmHashDataBlock;
import com.evvalio.hsm.HsmHashDataBlockResponse;
import com.evvalio.hsm.HsmMessage;
import com.evvalio.hsm.HsmMessageStream;
import com.evvalio.hsm.HsmReadUserData;
import com.evvalio.hsm.HsmSCDGMAGAllocateMemoryCommand;
import com.evvalio.hsm.HsmStatusMessage;
import com.evvalio.hsm.HsmStoreUserData;
import com.evvalio.hsm.HsmVOPGenerateKey;
import com.evvalio.hsm.HsmVerifyMAC;
import com.evvalio.securecrypto.PKIKeyType;
import com.evvalio.securecrypto.SecureCryptoException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Command-line client that sends a fixed sequence of HSM requests over one connection and logs
 * each response. It makes no assertions, so results must be read from the log.
 */
public class HsmTestClient {

	private static final Logger log = Logger.getLogger(HsmTestClient.class);

	/**
	 * Steps run in order on one stream and reuse earlier results: the TAK feeds MAC generation and
	 * verification, the MAC feeds verification, and the RSA public key feeds the key MAC. Do not
	 * reorder them.
	 */
	public HsmTestClient(String server, int port) {
		try {
			HsmMessageStream hsmStream = new HsmMessageStream(7000, server, port);


			// Create a single large memory block
			HsmSCDGMAGAllocateMemoryCommand allocateMemoryCommand = new HsmSCDGMAGAllocateMemoryCommand(7000, "lrg1", 8*1008, (byte)0);
			// Requested size is 8*1008 = 8064. This response is never logged; the next request
			// overwrites it.
			HsmMessage response = hsmStream.hsmRequest(allocateMemoryCommand);

			// Test the Status message command
			HsmCommandMessage statusCommand = new HsmStatusMessage("0001",(byte)'0');

			response = hsmStream.hsmRequest(statusCommand);
			log.info( response.toString() );

			// Test the Diagnostic Message command
			HsmCommandMessage diagnosticCommand = new HsmDiagnosticCommand(null);

			response = hsmStream.hsmRequest(diagnosticCommand);
			log.info( response.toString() );

			// Generate BDK
			HsmGenerateBDKMessage genBDKCommand = new HsmGenerateBDKMessage("0004");
			// The cast throws ClassCastException if another message type comes back. No catch
			// below handles it, so it escapes the constructor.
			HsmGenerateBDKResponse bdk = (HsmGenerateBDKResponse)hsmStream.hsmRequest(genBDKCommand);
			// Print out result
			log.info( bdk.toString() );

			// Generate TAK using the encrypted TMK
			String encryptedTMK = "B7C4CE4732D3ED5A";
			// The hex characters are sent as their 16 character bytes, not converted to 8 binary
			// bytes.
			HsmGenerateTAKMessage genTAKCommand = new HsmGenerateTAKMessage("0005", encryptedTMK.getBytes());
			HsmGenerateTAKResponse tak = (HsmGenerateTAKResponse)hsmStream.hsmRequest(genTAKCommand);
			// Print out result
			log.info( tak.toString() );

			// Use the TAK to generate a MAC
			byte[] encryptedTAK = tak.getLMK_TAK();
			String testData = "MAC test data";
			HsmGenerateMAC genMACCommand = new HsmGenerateMAC("0006", encryptedTAK, testData.getBytes());
			response = hsmStream.hsmRequest(genMACCommand);
			log.info( response.toString() );

			// Verify MAC
			byte[] mac = ((HsmGenerateMACResponse)response).getMAC();
			// Verification matches only if the TAK and data bytes equal those used to generate the
			// MAC.
			HsmVerifyMAC verifyMACCommand = new HsmVerifyMAC("0007", encryptedTAK, mac, testData.getBytes());
			response = hsmStream.hsmRequest(verifyMACCommand);
			log.info( response.toString() );

			// Generate RSA Key Set
			HsmGenerateRSAKeySet rsaKeySetCommand = new HsmGenerateRSAKeySet(PKIKeyType.Signature, 1024, new byte[]{3}, null);
			HsmGenerateRSAKeySetResponse rsaKeys = (HsmGenerateRSAKeySetResponse)hsmStream.hsmRequest(rsaKeySetCommand);
			log.info( rsaKeys.toString() );

			// Generate MAC of ASN.1 encoded public key from RSA Key Set
			HsmGeneratePublicKeyMAC pkeyMACCommand = new HsmGeneratePublicKeyMAC(1, rsaKeys.getASN1PublicKey().getEncoded(), null);
			HsmGeneratePublicKeyMACResponse pKeyMAC = (HsmGeneratePublicKeyMACResponse) hsmStream.hsmRequest(pkeyMACCommand);
			log.info( pKeyMAC.toString() );

			// Hash a block of data
			HsmHashDataBlock hashCommand = new HsmHashDataBlock(3, "MAC test data".getBytes(), null);
			HsmHashDataBlockResponse hash = (HsmHashDataBlockResponse) hsmStream.hsmRequest(hashCommand);
			log.info( hash.toString() );

			// Write some data to user storage
			// (The content of the buffer is meaningless)
			byte[][] msgBlocks = {
					// Try writing two blocks of payload
					{0,1},
					{2,3}
			};
			HsmStoreUserData storeCmd = new HsmStoreUserData("0013",100, msgBlocks);
			response = hsmStream.hsmRequest(storeCmd);
			log.info( response.toString() );

			// Read some data from user storage
			HsmReadUserData readCmd = new HsmReadUserData("0014",100,2);
			response = hsmStream.hsmRequest(readCmd);
			log.info( response.toString() );

			// Read some data from user storage
			// This should generate an error
			readCmd = new HsmReadUserData("0015",101,1);
			response = hsmStream.hsmRequest(readCmd);
			log.info( response.toString() );

			// Test out VOP key generation
			HsmVOPGenerateKey vopKey = new HsmVOPGenerateKey("0016", 3, 1, 5);
			response = hsmStream.hsmRequest(vopKey);
			log.info( response.toString() );


		} catch (HsmException hsmX) {
			// Any of these exceptions stops the sequence at the failing step. Only the message is
			// logged, with no stack trace, and the later steps are skipped.
			log.error(hsmX.getMessage());
		} catch (SecureCryptoException cryptoX) {
			log.error(cryptoX.getMessage());
		} catch (IOException ioX) {
			log.error(ioX.getMessage());
		}
	}


	/**
	 * @param args[0]
	 *            Server IP Address or name
	 * @param args[1]
	 *            Server Port number
	 */
	public static void main(String[] args) {
		String server = "localhost";
		if (args.length > 0) {
			server = args[0];
		} else {
			System.out
					.println("Warning: No server command line parameter was supplied.  Useing default server = "
							+ server);
		}

		int port = 1500;
		if (args.length > 1) {
			try {
				port = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				System.out
						.println("ERROR: Port number must be numeric.  Invalid parameter supplied: "
								+ args[1]);
				// Rethrown after the message, so a non-numeric port ends the program instead of
				// falling back to 1500.
				throw e;
			}
		} else {
			System.out
					.println("Warning: No port command line parameter was supplied.  Using default port = "
							+ port);
		}

		// All the work happens in the constructor; the instance is never used.
		@SuppressWarnings("unused")
		HsmTestClient client = new HsmTestClient(server, port);
	}
}
