// Stand-in wire format shared by the client library stand-ins and StandInServer: one
// Java-serialized object each way over HTTP POST on loopback. A real install uses the libraries'
// own protocol instead.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class Wire {

    private Wire() {
    }

    /**
     * Posts the request and returns the server's answer. A refused connection, or an error that
     * the server answers with its message, is thrown as an IOException.
     */
    public static Object post(String url, Serializable request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        write(connection.getOutputStream(), request);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + " answered: " + new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        return read(connection.getInputStream());
    }

    public static void write(OutputStream stream, Object value) throws IOException {
        try (ObjectOutputStream output = new ObjectOutputStream(stream)) {
            output.writeObject(value);
        }
    }

    public static Object read(InputStream stream) throws IOException {
        try (ObjectInputStream input = new ObjectInputStream(stream)) {
            return input.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }
}
