/*
 * Turns one embed's values into the Gson object that WebhookPayload.toJson places in its embeds
 * array. The timestamp is fixed in the constructor, not when toJson runs. toJson always writes
 * color. It writes title and description through WebhookPayload.putIfPresent, and footer and
 * thumbnail as nested objects, skipping each that is null or empty.
 */
package com.lorlador.webhook;

import com.google.gson.JsonObject;

import java.time.Instant;

/**
 * One Discord embed; empty texts are left out of its JSON, and the timestamp, when asked for, is
 * the moment the embed was built.
 */
public class DiscordEmbed {
    private final int color;
    private final String title;
    private final String description;
    private final String footer;
    private final String thumbnail;
    private final Instant timestamp;

    public DiscordEmbed(int color, String title, String description, String footer, String thumbnail, boolean timestamp) {
        this.color = color;
        this.title = title;
        this.description = description;
        this.footer = footer;
        this.thumbnail = thumbnail;
        this.timestamp = timestamp ? Instant.now() : null;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        WebhookPayload.putIfPresent(json, "title", title);
        WebhookPayload.putIfPresent(json, "description", description);
        json.addProperty("color", color);
        putObjectIfPresent(json, "footer", "text", footer);
        putObjectIfPresent(json, "thumbnail", "url", thumbnail);
        if (timestamp != null) {
            json.addProperty("timestamp", timestamp.toString());
        }
        return json;
    }

    /**
     * Wraps the value one level down, so footer "Bye" becomes "footer": {"text": "Bye"}; a null or
     * empty value adds no key at all.
     */
    private static void putObjectIfPresent(JsonObject json, String key, String field, String value) {
        if (value != null && !value.isEmpty()) {
            JsonObject object = new JsonObject();
            object.addProperty(field, value);
            json.add(key, object);
        }
    }
}
