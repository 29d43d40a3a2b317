package com.evvalio.hsm;

import static com.evvalio.hsm.StandInStreams.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Status and housekeeping jobs (NO, NC, RA, BS) through HsmMessageStream and the stand-in. */
public class StatusJobsTest {

	/** Basic status (mode 00) in the RG7000 layout (one socket digit) and the RG8000 layout (none). */
	@Test
	public void basicStatusForBothLayouts() throws Exception {
		String firmware = ((HsmDiagnosticResponse) request(7000, new HsmDiagnosticCommand(null))).getFirmwareNumber();
		for (int hsmType : new int[] { 7000, 8000 }) {
			HsmStatusResponse status = (HsmStatusResponse) request(hsmType, new HsmStatusMessage("0001", HsmStatusMessage.STANDARD_INFO));
			String text = new HSMStatus(status).toString();
			assertTrue(text, text.startsWith("HsmStatusResponse\nI/O buffer size: 16k\nEthernet type: TCP\n"));
			assertTrue(text, text.contains("Number of sockets: " + (hsmType == 8000 ? 0 : 4) + "\n"));
			assertTrue(text, text.contains("Firmware number: " + firmware + "\nDSP fitted: No"));
			try {
				status.getLMKCheckValue();
				fail(text);
			} catch (HsmException x) {
				assertTrue(x.getMessage().contains("mode 01"));
			}
		}
	}

	/** The LMK check value (mode 01) is the one that diagnostics reports. */
	@Test
	public void lmkCheckValueAndDiagnostics() throws Exception {
		String check = ((HsmStatusResponse) request(7000, new HsmStatusMessage("0002", HsmStatusMessage.LMK_CHECK_VALUE))).getLMKCheckValue();
		assertEquals(16, check.length());
		HsmDiagnosticResponse diag = (HsmDiagnosticResponse) request(7000, new HsmDiagnosticCommand(null));
		assertEquals(check, diag.getlmkCheck());
		assertEquals(9, diag.getFirmwareNumber().length());
	}

	@Test
	public void cancelAuthorisedState() throws Exception {
		HsmResponseMessage reply = request(7000, new HsmCancelAuthorisedState("0003"));
		assertEquals("HsmCancelAuthorisedStateResponse\nAuthorised state cancelled", reply.toString());
	}

	@Test
	public void eraseKeyChangeStorage() throws Exception {
		HsmResponseMessage reply = request(8000, new HsmEraseKeyChangeStorage("0004"));
		assertEquals("HsmEraseKeyChangeStorageResponse\nKey change storage erased.", reply.toString());
	}

	/** Parses an NP reply with the status and data as the stream hands it to the factory. */
	private static HsmMessage statusReply(int hsmType, String status, String data) throws HsmException {
		byte[] msg = ("0001NP" + status + data + "\u0019EOM").getBytes();
		return new HsmMessageFactory().getMessage(hsmType, msg, new HsmStatusMessage("0001", HsmStatusMessage.STANDARD_INFO));
	}

	/** Lengths each layout does not know, and bad socket type / DSP flag digits, are refused. */
	@Test
	public void statusReplyErrors() throws Exception {
		String basic7000 = "214" + "0007-E000" + "0" + "0000";
		String basic8000 = "21" + "0007-E000" + "0" + "0000";
		String[][] cases = { { "7000", "21400", "invalid length (length = 5)" },
				{ "7000", basic7000 + "00", "invalid length (length = 19)" },
				{ "8000", basic7000, "RG8000 HSM status response data is of an invalid length (length = 17)" },
				{ "7000", "2" + "7" + basic7000.substring(2), "Invalid ethernet type returned: 55" },
				{ "8000", basic8000.substring(0, 11) + "X0000", "Invalid dsp type" } };
		for (String[] c : cases) {
			try {
				statusReply(Integer.parseInt(c[0]), "00", c[1]);
				fail(c[2]);
			} catch (HsmException x) {
				assertTrue(x.getMessage(), x.getMessage().endsWith(c[2]));
			}
		}
		// 18 bytes: two socket digits
		assertTrue(statusReply(7000, "00", "2112" + basic7000.substring(3)).toString().contains("Number of sockets: 12\n"));
		// a failure status carries no data and is not parsed
		assertEquals(15, ((HsmResponseMessage) statusReply(8000, "15", "")).getErrorCodeValue());
	}
}
