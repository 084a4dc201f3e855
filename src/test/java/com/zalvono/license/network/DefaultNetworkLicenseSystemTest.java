/*
 * Tests DefaultNetworkLicenseSystem.download against a local test server for three outcomes: a
 * refusal, a response whose license fails verification, and a server that cannot be reached.
 * downloadError returns the message of the LicenseException that download must throw.
 */
package com.zalvono.license.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseSchemeType;
import com.zalvono.license.json.JSONLicenseGenerator;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class DefaultNetworkLicenseSystemTest {
    private final UUID id = UUID.randomUUID();

    private String downloadError(String url) {
        // A fresh system is built for each call, with this test's random id and the given URL.
        return assertThrows(LicenseException.class, new DefaultNetworkLicenseSystem(id, url)::download).getMessage();
    }

    @Test
    void downloadSendsTheIdAndATimestampAndReportsTheRefusal() throws Exception {
        try (TestLicenseServer server = new TestLicenseServer(403, "")) {
            // The 403 becomes a message naming the URL. The single query carries only the id and a
            // decimal timestamp.
            assertEquals(server.url() + " returned an error response. Please contact Acme support for assistance", downloadError(server.url()));
            assertEquals(1, server.queries.size());
            assertTrue(server.queries.get(0).matches("id=" + id + "&timestamp=\\d+"), server.queries.get(0));
        }
    }

    @Test
    void downloadRefusesALicenseThatIsNotValidlySigned() throws Exception {
        // A 200 response whose body is a well-formed license with a non-verifying signature is
        // still refused, so downloaded text passes the same signature check as a file.
        String json = JSONLicenseGenerator.generate(new License(id, 1234L, "MAYCAQECAQE=", "Acme",
            License.schemes(LicenseSchemeType.Count, new CountLicenseScheme(5)), License.features()));
        try (TestLicenseServer server = new TestLicenseServer(200, json)) {
            assertEquals("Your license file appears to be corrupt", downloadError(server.url()));
        }
    }

    @Test
    void downloadReportsAServerThatCannotBeReached() throws Exception {
        String url;
        // Starting and then closing a server yields a localhost URL whose port no longer has a
        // listener, so the connection fails and the error names that URL.
        try (TestLicenseServer server = new TestLicenseServer(403, "")) {
            url = server.url();
        }
        assertEquals("Unable to download license from " + url, downloadError(url));
    }
}
