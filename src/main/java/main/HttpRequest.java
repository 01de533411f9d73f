/*
 * Wraps a single HttpConnection. open sends the request to a fixed host on port 80, keeping only
 * the path of the given URL and putting its host in the X-Online-Host header. open does nothing
 * while a connection is held, and the other methods act on that connection until close releases
 * it.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest {
    private HttpConnection connection = null;

    public final void open(String url, byte urlType, String method) throws IOException {
        if (this.connection != null) {
            return;
        }
        String serverUrl = url;
        String domain = null;
        // With a scheme, the host is the text after it up to the next slash; without one, the
        // fixed host is sent as X-Online-Host.
        int protocolIndex = url.indexOf("http://");
        if (protocolIndex != -1) {
            String temp = serverUrl.substring(protocolIndex + "http://".length());
            int slashIndex = temp.indexOf("/", protocolIndex);
            domain = slashIndex == -1 ? temp : temp.substring(0, slashIndex);
        } else {
            domain = "10.0.0.172";
        }
        int start = url.indexOf("http://");
        String path = url;
        if (start != -1) {
            path = path.substring(start + "http://".length());
        }
        int slash = path.indexOf("/", start);
        String realUrl = slash == -1 ? new StringBuffer().append("/").append(path).toString() : path.substring(slash);
        String finalUrl = new StringBuffer().append("http://10.0.0.172:80").append(realUrl).toString();
        // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
        HttpConnection connection = (HttpConnection)Connector.open(finalUrl, 3, true);
        connection.setRequestProperty("X-Online-Host", domain);
        connection.setRequestMethod(method);
        this.connection = connection;
    }

    public final void close() throws IOException {
        if (this.connection != null) {
            this.connection.close();
            // Clearing the field lets a later open create a new connection.
            this.connection = null;
        }
    }

    public final HttpConnection getConnection() {
        return this.connection;
    }

    public final int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }

    public final DataInputStream openDataInputStream() throws IOException {
        return this.connection.openDataInputStream();
    }
}
