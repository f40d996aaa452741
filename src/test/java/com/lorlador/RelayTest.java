/*
 * Exercises each relayed event end to end. A test enables the plug-in with an event config and
 * drives players through console lines such as join, chat, death and advancement. It then reads
 * the bodies the receiver got and checks placeholders, username and avatar by exact text. The last
 * test stops the server to see the stop event still sent in both dispatch modes.
 */
package com.lorlador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** One test a relayed event, from enable to stop. */
class RelayTest extends PluginTestBase {
    /**
     * The expected {uuid}: a name-based UUID of "OfflinePlayer:Alice" with its dashes removed,
     * leaving 32 hex digits.
     */
    private static final String ALICE_UUID = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8))
            .toString().replace("-", "");

    @Test
    void enableWritesTheDefaultConfigAndAnnouncesTheStart() throws Exception {
        // With no config.yml written, enable must copy the bundled /config.yml byte for byte.
        enable(null);
        String written = Files.readString(configFile().toPath());
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8), written);
        server.stop();

        // Points the bundled sample URL at the receiver and turns every disabled event on, so the
        // second enable announces the start.
        writeConfig(written.replace("https://discord.com/api/webhooks/ID/TOKEN", url).replace("enabled: false", "enabled: true"));
        enable(null);
        JsonObject start = next();
        assertEquals("LorlaDor", start.get("username").getAsString());
        assertEquals("Server started", title(start));
        assertEquals("0/20 online, TPS 20.0", embed(start).get("description").getAsString());
    }

    @Test
    void joinIsRelayedWithItsPlaceholders() throws Exception {
        enable(config("", on("player_join", "embed: {title: '{player} joined, {online}/{max_players}', description: '{uuid} {world} {x} {y} {z} {nope}'}")));
        run("join Alice");
        JsonObject join = next();
        assertEquals("Alice joined, 1/20", title(join));
        // An unknown placeholder such as {nope} is left as written, not blanked.
        assertEquals(ALICE_UUID + " world 0 64 0 {nope}", embed(join).get("description").getAsString());
        assertEquals("Bridge", join.get("username").getAsString());
    }

    @Test
    void quitIsRelayedWithOneLessOnline() throws Exception {
        enable(config("", on("player_quit", "embed: {title: '{player} left, {online} online'}")));
        run("join Alice", "join Bob", "quit Bob");
        // Bob is already out of the count when his quit relays: two joined and one left, so 1.
        assertEquals("Bob left, 1 online", title(next()));
    }

    @Test
    void deathIsRelayedWithItsMessageOrWithout() throws Exception {
        // Sync dispatch keeps the two deaths in order; the second has no message and relays as
        // empty text.
        enable(config("async_dispatch: false", on("player_death", "embed: {title: '[{death_message}]'}")));
        run("join Alice", "death Alice Alice fell from a high place", "death Alice");
        assertEquals("[Alice fell from a high place]", title(next()));
        assertEquals("[]", title(next()));
    }

    @Test
    void chatIsRelayedAsPlainContentUnderThePlayersNameAndHead() throws Exception {
        enable(config("", on("chat", "use_player_name_as_username: true, use_player_head_as_avatar: true,"
                + " embed: {enabled: false}, plain_content: '{player}: {message}'")));
        // Quotes, a backslash and $1 come through untouched, so the message is inserted literally,
        // with no regex group references.
        run("join Alice", "chat Alice Hello \"there\" $1 \\o/");
        JsonObject chat = next();
        assertEquals("Alice: Hello \"there\" $1 \\o/", chat.get("content").getAsString());
        assertEquals("Alice", chat.get("username").getAsString());
        assertEquals("https://mc-heads.net/avatar/" + ALICE_UUID, chat.get("avatar_url").getAsString());
        assertFalse(chat.has("embeds"));
    }

    @Test
    void goalIsRelayedWhileTasksAndAdvancementsWithoutDisplayAreNot() throws Exception {
        enable(config("", on("advancement", "embed: {title: '{advancement}: {advancement_description}'}")));
        // Of the three, only the goal relays: the task and the advancement without a display send
        // nothing, as the later poll confirms.
        run("join Alice", "advancement Alice task Stone Age|Mine stone", "advancement Alice none",
                "advancement Alice goal Monster Hunter|Kill any hostile monster");
        assertEquals("Monster Hunter: Kill any hostile monster", title(next()));
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @ParameterizedTest(name = "async_dispatch: {0}")
    @ValueSource(booleans = {true, false})
    void stopIsDeliveredOnDisable(boolean async) throws Exception {
        enable(config("async_dispatch: " + async, on("player_join", "embed: {title: joined}")
                + on("chat", "embed: {title: chat}") + on("server_stop", "embed: {title: 'stopped, {online} online'}")));
        run("join Alice", "chat Alice hi");
        server.stop();
        // The three titles are collected without assuming an order, since join and chat may still
        // be queued when stop is sent.
        List<String> titles = List.of(title(next()), title(next()), title(next()));
        assertTrue(titles.contains("stopped, 0 online"), titles.toString());
    }
}
