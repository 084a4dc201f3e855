/*
 * Fetches a license over HTTP for the injected id and server URL, parses the body as JSON, and
 * accepts it only if the server echoes back the request's timestamp. The constructor only stores
 * the two injected values. download builds the query URL, reads a 200 response into a string,
 * passes it to JSONLicenseParser, and wraps parse and I/O failures in LicenseException.
 */
package com.zalvono.license.network;

import com.google.inject.Inject;
import com.zalvono.license.LicenseException;
import com.zalvono.license.UnexepctedLicenseException;
import com.zalvono.license.domain.License;
import com.zalvono.license.guice.LicenseId;
import com.zalvono.license.guice.LicenseServerURL;
import com.zalvono.license.json.JSONLicenseParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Downloads a license from a licensing server
 *
 */
public class DefaultNetworkLicenseSystem implements NetworkLicenseSystem {
    private final UUID id;

    private final String urlSpec;

    @Inject
    public DefaultNetworkLicenseSystem(@LicenseId UUID id, @LicenseServerURL String urlSpec) {
        this.id = id;
        this.urlSpec = urlSpec;
    }

    @Override
    public License download() throws LicenseException {
        long timestamp = System.currentTimeMillis();
        HttpURLConnection huc = null;
        String json = null;
        try {
            // The current time in milliseconds goes in the query so the returned license can be
            // tied to this request through the echo check below.
            URL url = new URL(urlSpec + "?id=" + id.toString() + "&timestamp=" + timestamp);
            huc = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 10 seconds, and each blocking read may take up to 2
            // seconds.
            huc.setConnectTimeout(10000);
            huc.setReadTimeout(2000);
            huc.connect();
            // Any status other than 200 leaves json null, and the null check below turns that into
            // an error.
            if (huc.getResponseCode() == 200) {
                StringBuilder build = new StringBuilder();
                byte[] buf = new byte[1024];
                try (InputStream is = huc.getInputStream()) {
                    while (true) {
                        int length = is.read(buf);
                        if (length == -1) {
                            break;
                        }
                        // Each chunk is decoded with the platform default charset.
                        build.append(new String(buf, 0, length));
                    }
                }

                json = build.toString();
            }

            if (json == null) {
                throw new LicenseException(urlSpec + " returned an error response. Please contact Acme support for assistance");
            }

            // The parser signals bad content with UnexepctedLicenseException, which is handled
            // below together with the raw body.
            License license = JSONLicenseParser.parse(json);
            // The server must echo back the timestamp sent with this request
            if (license.timestamp == null || license.timestamp != timestamp) {
                throw new LicenseException("Your license appears to be invalid. Please content Acme support for assistance");
            }

            return license;
        } catch (UnexepctedLicenseException e) {
            // The detail message combines the parser's message, the full response text and any
            // fields it managed to parse.
            StringBuilder sb = new StringBuilder()
                .append("Message: ").append(e.getMessage()).append("\n")
                .append("JSON response : ").append(json).append("\n");
            if (e.licenseObject != null) {
                sb.append("\nParsed license object: ");
                e.licenseObject.forEach((key, value) -> sb.append("\t").append(key).append(":").append(value).append("\n"));
            }
            // The original cause is kept, but the parser's exception is replaced by one carrying
            // the detailed message.
            throw new LicenseException("Unable to download license from " + urlSpec, new UnexepctedLicenseException(sb.toString(), e.getCause()));
        } catch (IOException e) {
            // Timeouts, connection failures and malformed URLs all end up here.
            throw new LicenseException("Unable to download license from " + urlSpec, e);
        } finally {
            // huc is still null only if building the URL or opening the connection failed.
            if (huc != null) {
                huc.disconnect();
            }
        }
    }
}
