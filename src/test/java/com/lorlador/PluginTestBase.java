package com.lorlador;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Loads the plug-in on the stand-in server as it loads a jar (plugin.yml from the built resources,
 * data folder in a temporary directory), with a webhook receiver on 127.0.0.1.
 */
abstract class PluginTestBase {
    @TempDir
    File pluginsFolder;
    /** The bodies that reached the receiver. */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /** The statuses the receiver answers, one a request; 204 once they run out. */
    final Queue<Integer> statuses = new ConcurrentLinkedQueue<>();
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    String url;
    private HttpServer receiver;

    @BeforeEach
    void startReceiver() throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back into url.
        receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Integer status = statuses.poll();
            // Sent on every answer; 0.1 seconds keeps a rate-limited retry well within the test's
            // wait.
            exchange.getResponseHeaders().add("Retry-After", "0.1");
            // -1 means the answer has no body.
            exchange.sendResponseHeaders(status == null ? 204 : status, -1);
            exchange.close();
        });
        receiver.start();
        url = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook";
    }

    @AfterEach
    void stopAll() {
        // Null when the test never reached enable.
        if (server != null) {
            server.stop();
        }
        receiver.stop(0);
    }

    File configFile() {
        return new File(pluginsFolder, "LorlaDor/config.yml");
    }

    void writeConfig(String config) throws IOException {
        // The data folder does not exist before the first enable or write.
        Files.createDirectories(configFile().getParentFile().toPath());
        Files.writeString(configFile().toPath(), config);
    }

    /** Writes config.yml unless it is null, then loads and enables the plug-in. */
    void enable(String config) throws Exception {
        if (config != null) {
            writeConfig(config);
        }
        // Auto-flush, so run sees every printed line as soon as it is written.
        server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(getClass().getClassLoader(), pluginsFolder);
    }

    /** A config.yml with these settings, the target "default" at the receiver, and these events. */
    String config(String settings, String events) {
        return "settings: {" + settings + "}\n"
                + "webhooks:\n  default: {url: '" + url + "', username: Bridge}\n"
                + "events:\n" + events;
    }

    /** One event, enabled, sent to "default". */
    static String on(String event, String fields) {
        // The two-space indent places the event under events: in the YAML.
        return "  " + event + ": {enabled: true, webhooks: [default], " + fields + "}\n";
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        // Cleared first so run returns only what these lines printed.
        output.reset();
        for (String line : lines) {
            server.console(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    JsonObject next() throws InterruptedException {
        // Five seconds leaves room for async dispatch and retries; a miss fails with a message
        // instead of a null.
        String body = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(body, "nothing reached the webhook");
        return JsonParser.parseString(body).getAsJsonObject();
    }

    static JsonObject embed(JsonObject body) {
        // Only the first embed is checked.
        return body.getAsJsonArray("embeds").get(0).getAsJsonObject();
    }

    static String title(JsonObject body) {
        return embed(body).get("title").getAsString();
    }
}
