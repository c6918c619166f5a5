/*
 * Checks that addresses are parsed into protocol, host, port and server name, that default ports
 * and the default protocol fill gaps, and that validate rejects bad schemes, hosts and ports with
 * URISyntaxException.
 */
package com.galbevo.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URISyntaxException;

import org.junit.Test;

import com.galbevo.ua.UaApplication.Protocol;

/**
 * Parse and validate an OPC UA server address.
 */
public class UaAddressTest {

	@Test
	public void parsesHostPortAndServerName() throws Exception {
		// Surrounding spaces are trimmed, and the server name is the path without its leading
		// slash.
		UaAddress a = new UaAddress(" opc.tcp://my-host.example.com:4841/Srv/Sub ");
		assertEquals(Protocol.OpcTcp, a.getProtocol());
		assertEquals("my-host.example.com", a.getHost());
		assertEquals(4841, a.getPort());
		assertEquals("Srv/Sub", a.getServerName());
		assertEquals("opc.tcp://my-host.example.com:4841/Srv/Sub", a.getAddress());
		// Parsing and building from parts give equal addresses.
		assertEquals(a, new UaAddress(Protocol.OpcTcp, "my-host.example.com", 4841, "Srv/Sub"));
	}

	@Test
	public void defaultPortsIpv6AndAddressWithoutScheme() throws Exception {
		// With no port given, opc.tcp takes 4840 and https takes 4843.
		assertEquals(4840, new UaAddress("opc.tcp://10.0.0.1").getPort());
		UaAddress https = new UaAddress("https://host/Srv");
		assertEquals(Protocol.Https, https.getProtocol());
		assertEquals(4843, https.getPort());
		UaAddress v6 = new UaAddress("opc.tcp://[::1]:4850/S");
		// An IPv6 host keeps its brackets.
		assertEquals("[::1]", v6.getHost());
		assertEquals(4850, v6.getPort());
		// no scheme: the default protocol is used
		assertEquals("opc.tcp://host:4840", new UaAddress("host").getAddress());
	}

	@Test
	public void invalidAddressesAreRejected() {
		// Each address with a part of the message that names the rule it breaks ("" checks nothing)
		String[][] bad = { { null, "" }, { "http://host:80/S", "'http'-protocol is not supported" },
				{ "foo://host/S", "" }, { "opc.tcp://[::1:4840/S", "" }, { "opc.tcp://a:b:c/S", "" },
				{ "opc.tcp://bad host:4840/S", "" }, { "opc.tcp://host:0/S", "" },
				{ "opc.tcp://host:65536/S", "Invalid port - not in valid range (1-65535)" },
				{ "opc.tcp://host:x1/S", "" } };
		for (String[] s : bad) {
			try {
				// Even null must fail with URISyntaxException, not another exception.
				UaAddress.validate(s[0]);
				fail("accepted " + s[0]);
			} catch (URISyntaxException e) {
				// The message only has to contain the expected text, not equal it.
				if (!e.getMessage().contains(s[1])) {
					fail(e.getMessage());
				}
			}
		}
	}
}
