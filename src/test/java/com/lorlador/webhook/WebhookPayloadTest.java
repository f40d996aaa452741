/*
 * Builds a payload straight from WebhookPayload and DiscordEmbed, with no server, and parses the
 * JSON back to check escaping and the omission of empty values.
 */
package com.lorlador.webhook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

class WebhookPayloadTest {

    @Test
    void jsonEscapesTextAndLeavesOutEmptyValues() {
        String title = "🧪 \"Quoted\" \\ back\nline";
        WebhookPayload payload = new WebhookPayload("http://unused", "", null, null,
                List.of(new DiscordEmbed(0x5865F2, title, "", "footer", "", true)));

        JsonObject json = JsonParser.parseString(payload.toJson()).getAsJsonObject();
        // The empty username and the null avatar and content leave embeds as the only top-level
        // key.
        assertEquals(List.of("embeds"), List.copyOf(json.keySet()));
        JsonObject embed = json.getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals(title, embed.get("title").getAsString());
        assertEquals(0x5865F2, embed.get("color").getAsInt());
        assertEquals("footer", embed.getAsJsonObject("footer").get("text").getAsString());
        assertFalse(embed.has("description"));
        assertFalse(embed.has("thumbnail"));
        // Parsing throws unless timestamp is an ISO-8601 instant, which fails the test.
        Instant.parse(embed.get("timestamp").getAsString());
    }
}
