package com.evvalio.hsm.test;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import com.evvalio.hsm.standin.StandInHsm;

public class HsmTestClientTest {

	@Test
	public void clientRunsItsSequenceThroughTheStandIn() throws Exception {
		StringWriter out = new StringWriter();
		// The pattern puts the level before each message, so the final step can match the text
		// "ERROR" at the start of its line.
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), out);
		Logger.getRootLogger().addAppender(appender);
		try (StandInHsm hsm = StandInHsm.start(7000)) {
			// Nothing else is called on the client, so its constructor alone must produce every
			// logged step.
			new HsmTestClient("localhost", hsm.getPort());
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		String log = out.toString();
		String[] steps = { "Ethernet type: TCP", "HsmDiagnosticResponse\nLMK check: ", "BDK: U",
				"TAK under LMK: ", "HsmGenerateMACResponse\nMAC: ", "MAC verified", "Public key exponent: 3\n",
				"HsmGeneratePublicKeyMACResponse\nMAC: ", "Hash value: ", "User data stored",
				"User data: 00 01 02 03\n",
				"ERROR An error status code was received from the HSM: 12 - Contents of user storage not available" };
		for (String step : steps) {
			assertTrue(step + " missing from:\n" + log, log.contains(step));
		}
	}
}
