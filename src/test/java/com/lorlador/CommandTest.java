/*
 * Drives /lorlador through console lines and checks the printed replies and what reaches the local
 * webhook receiver. Each test enables the plug-in with a config from PluginTestBase.config, whose
 * "default" target points at the receiver. Reload and test are checked by the bodies in the
 * received queue, and status and tab completion by printed text alone.
 */
package com.lorlador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** /lorlador reload, status, test and its tab completion, as the console and as players. */
class CommandTest extends PluginTestBase {

    @Test
    void reloadPicksUpTheEditedConfig() throws Exception {
        enable(config("", ""));
        writeConfig(config("", on("chat", "embed: {description: '{message}'}")));
        // The subcommand matches despite its upper case, and reload rereads the config.yml written
        // after enable, so the newly added chat event relays.
        assertEquals("LorlaDor configuration reloaded.", run("lorlador RELOAD").strip());
        run("join Alice", "chat Alice hi");
        assertEquals("hi", embed(next()).get("description").getAsString());
    }

    @Test
    void statusMasksUrlsAndShowsEachToggle() throws Exception {
        enable("webhooks:\n  default: {url: 'https://example.invalid/api/webhooks/1/secret-token'}\n"
                + "  short: {url: 'https://x.invalid/'}\nevents:\n  chat: {enabled: true}\n");
        String status = run("/lorlador status");
        assertTrue(status.contains("Queue depth: 0"), status);
        // A long URL shows only its first 32 characters and "...", which cuts off the token; the
        // 18-character URL of "short" is masked entirely.
        assertTrue(status.contains("  - default: https://example.invalid/api/webh...\n"), status);
        assertTrue(status.contains("  - short: *****\n"), status);
        assertFalse(status.contains("secret"), status);
        assertTrue(status.contains("  - chat: ON\n"), status);
        // server_stop is not in the config yet is still listed, as OFF.
        assertTrue(status.contains("  - server_stop: OFF\n"), status);
    }

    @Test
    void testSendsToDefaultAndRefusesAnUnknownEventOrAMissingDefault() throws Exception {
        enable(config("", ""));
        assertEquals("Test payload dispatched for event: chat", run("lorlador test chat").strip());
        JsonObject test = next();
        assertEquals("🧪 Test Event: chat", title(test));
        assertEquals("Dispatched by CONSOLE", embed(test).getAsJsonObject("footer").get("text").getAsString());

        assertEquals("Unknown event: nope", run("lorlador test nope").strip());
        // With no "default" target left, test refuses; the last poll shows neither refused test
        // sent anything.
        writeConfig("webhooks:\n  other: {url: '" + url + "'}\n");
        run("lorlador reload");
        assertEquals("No 'default' webhook defined in config to test.", run("lorlador test chat").strip());
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void tabCompletesSubcommandsAndEventNames() throws Exception {
        enable(config("", ""));
        assertEquals("reload test status", run("tab lorlador ").strip());
        assertEquals("test", run("tab lorlador te").strip());
        // The upper-case prefix still matches the lowercase event names.
        assertEquals("player_join player_quit player_death", run("tab lorlador test PLAYER_").strip());
    }

    @Test
    void onlyOpsAreServedAndCompleted() throws Exception {
        enable(config("", ""));
        run("join Bob");
        assertEquals("No permission.", run("as Bob lorlador reload").strip());
        // A non-op gets no completions at all, not even subcommand names.
        assertEquals("", run("as Bob tab lorlador ").strip());
        run("op Bob");
        assertEquals("test", run("as Bob tab lorlador te").strip());
    }
}
