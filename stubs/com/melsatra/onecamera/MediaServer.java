/*
 * Stand-in for the camera's built-in HTTP server: serves the files of the stand-in camera's media folder under
 * /DCIM/Camera01/ (GET and HEAD, with "Range: bytes=a-b"/"bytes=a-") and takes a firmware upload as a multipart POST
 * to /upload_fw (refused with 400 and the camera's error code as reason when it is no firmware image; else
 * installed after the answer). Plain HTTP/1.1 on a ServerSocket, one daemon thread per connection, one request per
 * connection.
 */
package com.melsatra.onecamera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

class MediaServer implements Runnable {

    private final CameraDevice mDevice;
    private final ServerSocket mSocket;

    MediaServer(CameraDevice device, String host, int port) throws IOException {
        mDevice = device;
        mSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread thread = new Thread(this, "camera-media-server");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return mSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket socket = mSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "camera-media-request");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            HashMap<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            if (request.length < 2) {
                respond(out, 400, "Bad Request", "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String method = request[0];
            String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
            if ("POST".equals(method) && "/upload_fw".equals(path)) {
                String length = headers.get("content-length");
                byte[] body = readBytes(in, length == null ? 0 : Integer.parseInt(length));
                String version = mDevice.firmwareUploaded(multipartContent(body, headers.get("content-type")));
                if (version == null) {
                    respond(out, 400, String.valueOf(CameraDevice.ERROR_NOT_FIRMWARE), "text/plain", new byte[0]);
                } else {
                    respond(out, 200, "OK", "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                    mDevice.install(version);
                }
            } else if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith(CameraDevice.URI_PREFIX)) {
                sendFile(out, mDevice.mediaFile(path), headers.get("range"), "GET".equals(method));
            } else {
                respond(out, 404, "Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something unreadable; the connection is closed
        }
    }

    private void sendFile(OutputStream out, File file, String range, boolean withBody) throws IOException {
        if (!file.isFile()) {
            respond(out, 404, "Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String status = "200 OK";
        String contentRange = null;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = bounds[0].isEmpty() ? 0 : Long.parseLong(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
            if (start >= length || start > end) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            status = "206 Partial Content";
            contentRange = "bytes " + start + "-" + end + "/" + length;
        }
        long count = end - start + 1;
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + count
                + "\r\nAccept-Ranges: bytes\r\n" + (contentRange == null ? "" : "Content-Range: " + contentRange + "\r\n")
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) {
            try (InputStream in = new FileInputStream(file)) {
                in.skip(start);
                byte[] buffer = new byte[64 * 1024];
                while (count > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    count -= read;
                }
            }
        }
        out.flush();
    }

    private static void respond(OutputStream out, int code, String reason, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** The content of the first part of a multipart/form-data body (the whole body when it is not multipart). */
    private static byte[] multipartContent(byte[] body, String contentType) {
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            return body;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(boundaryAt + 9).trim();
        int partStart = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int partEnd = text.indexOf("\r\n" + boundary, partStart);
        if (partStart < 0 || partEnd < 0) {
            return body;
        }
        return text.substring(partStart + 4, partEnd).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int done = 0;
        while (done < length) {
            int read = in.read(bytes, done, length - done);
            if (read < 0) {
                break;
            }
            done += read;
        }
        return bytes;
    }
}
