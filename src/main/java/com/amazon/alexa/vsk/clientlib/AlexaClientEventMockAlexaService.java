/*
 * Runs a minimal HTTP server on loopback port 8000 that reads each request and answers with a
 * fixed JSON body. The single instance comes from a holder class, and start() sets the running
 * flag and launches the accept loop on a new thread. Each accepted connection gets its own
 * ClientHandler thread. The handler reads header lines up to the blank line, then Content-Length
 * characters of body, optionally logs them, and replies 200 OK. When the testLWAAuthError
 * preference is set, every third request gets a 403 instead. A static counter shared by all
 * handlers numbers the requests.
 */
package com.amazon.alexa.vsk.clientlib;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

class AlexaClientEventMockAlexaService implements Runnable {
    private static final String TAG = AlexaClientEventMockAlexaService.class.getSimpleName();

    static final int PORT = 8000;

    /**
     * A loopback URL on PORT that events can be posted to.
     */
    static final String SERVICE_URL = "http://127.0.0.1:" + PORT + "/v20160207/events";

    private static final String OK_RESPONSE = "{ \"payload\": { \"description\": \"OK\" } }";

    private static final String AUTH_ERROR = "{ \"payload\": { \"description\": \"Authentication Failed\" } }";

    private ServerSocket serverSocket;

    private boolean isRunning = false;

    /**
     * Counts connections across all handler threads and drives both the log line and the
     * every-third-request 403.
     */
    private static long responseCount = 0;

    private AlexaClientEventMockAlexaService() {
    }

    /**
     * The holder class is initialized by the JVM on first use, so the instance is created lazily
     * and only once.
     */
    public static AlexaClientEventMockAlexaService getInstance() {
        return AlexaClientEventMockAlexaServiceHolder.INSTANCE;
    }

    void start() {
        isRunning = true;
        new Thread(this).start();
    }

    @Override
    public void run() {
        Log.i(TAG, "Mocket HTTP Alexa Service is started.");

        try {
            // Binding happens on the server thread, so a failure such as the port already being in
            // use is caught and logged below.
            serverSocket = new ServerSocket(PORT);

            while (isRunning) {
                // accept blocks until a client connects. Handing each socket to its own thread
                // keeps a slow client from stalling the next accept.
                Socket socket = serverSocket.accept();
                new Thread(new ClientHandler(socket)).start();
            }

        } catch (IOException e) {
            Log.e(TAG, "Exception from test HTTP server.", e);
        }

        Log.i(TAG, "Mocket HTTP Alexa Service is stopped.");
    }

    static class ClientHandler implements Runnable {
        Socket socket;

        ClientHandler(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            // The counter is incremented before handle, so the first request is numbered 1.
            try {
                // Update response count
                responseCount++;

                // Handle connection
                handle();

                // Close
                socket.close();

            } catch (IOException e) {
                Log.e(TAG, "Error while processing HTTP request." + e);
            }
        }

        private void handle() throws IOException {
            PrintStream out = null;
            BufferedReader in = null;
            try {
                StringBuilder str = new StringBuilder();
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                String line;
                int length = 0;

                // readLine gives "" at the blank line that ends the headers and null at end of
                // stream, and TextUtils.isEmpty stops on either.
                while (!TextUtils.isEmpty(line = in.readLine())) {
                    str.append(line).append("\n");
                    if (line.toLowerCase().startsWith("content-length:")) {
                        // Index 16 skips the 15 characters of "content-length:" plus one space, so
                        // "Content-Length: 42" yields "42".
                        String index = line.substring(16);
                        length = Integer.parseInt(index);
                    }
                }

                // Read separator
                str.append("\n");

                // Then read payload
                byte buffer[] = new byte[length];
                Arrays.fill(buffer, (byte) 0);

                // Read payload char by char
                for (int i = 0; i < length; i++) {
                    // The body is read from the same reader as the headers because that reader may
                    // already have buffered part of it. Each char is narrowed to a byte.
                    buffer[i] = (byte) in.read();
                }

                // Decoded with the platform default charset.
                str.append(new String(buffer));

                if (AlexaClientManager.isPreferenceSet("showReceivedPayload")) {
                    // Show response counter
                    Log.i(TAG, "HTTTP request received:" + responseCount + "\n:" + str.toString());
                }

                // Send response
                out = new PrintStream(socket.getOutputStream());
                // Requests 3, 6, 9 and so on get the 403; all others get 200.
                if (AlexaClientManager.isPreferenceSet("testLWAAuthError") && ((responseCount % 3) == 0)) {
                    out.println("HTTP/1.0 403 UNAUTHORIZED_REQUEST_EXCEPTION");
                    out.println("Content-Type: application/json");
                    // String length equals the byte count here because the body text is ASCII.
                    out.println("Content-Length: " + AUTH_ERROR.length());
                    // The blank line separates the headers from the body.
                    out.println();
                    out.write(AUTH_ERROR.getBytes());
                } else {
                    out.println("HTTP/1.0 200 OK");
                    out.println("Content-Type: application/json");
                    out.println("Content-Length: " + OK_RESPONSE.length());
                    out.println();
                    out.write(OK_RESPONSE.getBytes());
                }

                out.flush();

            } finally {
                // Closing the streams also closes the socket's streams, before run closes the
                // socket itself.
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            }
        }
    }

    private static class AlexaClientEventMockAlexaServiceHolder {
        static final AlexaClientEventMockAlexaService INSTANCE = new AlexaClientEventMockAlexaService();
    }
}
