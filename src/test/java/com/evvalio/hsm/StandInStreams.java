package com.evvalio.hsm;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

import com.evvalio.hsm.standin.StandInHsm;
import com.evvalio.securecrypto.KeyUsage;
import com.evvalio.securecrypto.ProtectedKey;

/**
 * Test support: streams to in-process stand-in HSMs, each stream and stand-in closed after the
 * test, and the keys that tests hand to the commands.
 */
public class StandInStreams extends ExternalResource {

	private final List<AutoCloseable> open = new ArrayList<>();

	/** A stream to a new stand-in of the hsmType. */
	public HsmMessageStream stream(int hsmType) throws Exception {
		StandInHsm hsm = StandInHsm.start(hsmType);
		open.add(0, hsm);
		HsmMessageStream stream = new HsmMessageStream(hsmType, "localhost", hsm.getPort());
		open.add(0, stream::close);
		return stream;
	}

	@Override
	protected void after() {
		try {
			for (AutoCloseable c : open) {
				c.close();
			}
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T send(HsmMessageStream stream, HsmCommandMessage cmd) throws Exception {
		return (T) stream.hsmRequest(cmd);
	}

	/** Sends the command over its own stream to a stand-in of the hsmType, closing both after. */
	public static HsmResponseMessage request(int hsmType, HsmCommandMessage cmd) throws Exception {
		StandInStreams standIn = new StandInStreams();
		try {
			return standIn.stream(hsmType).hsmRequest(cmd);
		} finally {
			standIn.after();
		}
	}

	/** A key under the LMK as a caller hands it in. */
	public static ProtectedKey protectedKey(byte[] value, byte[] smExtension, KeyUsage[] usages) {
		return new ProtectedKey() {
			public byte[] getKeyValue() {
				return value;
			}

			public byte[] getSMExtension() {
				return smExtension;
			}

			public KeyUsage[] getKeyUsage() {
				return usages;
			}
		};
	}
}
