package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.telemetry.wire.BitSetCodec;
import app.telemetry.wire.ChannelItem;
import app.telemetry.wire.Envelope;
import app.telemetry.wire.Imprint;
import app.telemetry.wire.ImprintCacheDecoder;
import app.telemetry.wire.ImprintValue;
import app.telemetry.wire.LogEncryptor;
import app.telemetry.wire.MemoryBuffer;
import app.telemetry.wire.Response;
import app.telemetry.wire.StreamUtils;

/**
 * Stands in for the analytics collector (the server the uploads go to). It listens on 127.0.0.1,
 * opens each posted frame, decodes the Envelope with the project's codecs, keeps it for whoever
 * asks, and answers a Response: code 1 with a count of what arrived and an imprint built from
 * the settings given to it, or code 0 when the body can't be read.
 * Run alone: java collector.AnalyticsCollector [port] (default 8790).
 */
public class AnalyticsCollector {
    private static final byte[] CHECK_KEY = "pbl0".getBytes();
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    public final BlockingQueue<Envelope> received = new LinkedBlockingQueue<Envelope>();
    public final Map<String, String> settings = new TreeMap<String, String>();

    public AnalyticsCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app_logs", exchange -> {
            Response response;
            try (InputStream in = exchange.getRequestBody()) {
                response = answer(StreamUtils.readBytes(in));
            }
            MemoryBuffer buffer = new MemoryBuffer();
            response.write(new BitSetCodec(buffer));
            byte[] bytes = buffer.toByteArray();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app_logs";
    }

    public void stop() {
        server.stop(0);
    }

    private Response answer(byte[] body) {
        Envelope envelope = new Envelope();
        try {
            new ImprintCacheDecoder().decode(envelope, LogEncryptor.parse(body).getPayload());
        } catch (Exception e) {
            return new Response(0).setMsg("unreadable upload: " + e);
        }
        received.add(envelope);
        int records = 0;
        for (int i = 0; i < envelope.getChannelsSize(); i++) {
            ChannelItem channel = envelope.getChannels().get(i);
            records += size(channel.errors) + size(channel.events) + size(channel.spans);
        }
        int sessions = envelope.isSetSessions() ? envelope.sessions.size() : 0;
        return new Response(1).setMsg(sessions + " sessions, " + records + " records").setImprint(imprint());
    }

    private static int size(java.util.List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Each entry's guid begins with its ts checksum; the digest covers the sorted entries and the
     * salt.
     */
    private synchronized Imprint imprint() {
        Imprint imprint = new Imprint();
        long ts = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            byte[] bytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(ts).array();
            byte[] guid = new byte[8];
            random.nextBytes(guid);
            for (int i = 0; i < 4; i++) {
                guid[i] = (byte) (bytes[i] ^ CHECK_KEY[i]);
            }
            ImprintValue value = new ImprintValue(ts, hex(guid)).setValue(setting.getValue());
            imprint.getEntries().put(setting.getKey(), value);
            sb.append(setting.getKey()).append(value.getValue()).append(ts).append(value.getGuid());
        }
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        imprint.setSalt(hex(salt));
        imprint.setDigest(StreamUtils.digest(sb.append(imprint.getSalt()).toString()).toLowerCase());
        return imprint;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        AnalyticsCollector collector = new AnalyticsCollector(args.length > 0 ? Integer.parseInt(args[0]) : 8790);
        System.out.println("analytics collector on " + collector.url());
    }
}
