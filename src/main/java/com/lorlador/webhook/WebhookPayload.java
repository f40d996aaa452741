package com.lorlador.webhook;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The body of one execute-webhook call and the URL it goes to. Null or empty values are left out,
 * because Discord refuses an empty username, avatar, footer or thumbnail.
 */
public class WebhookPayload {
    private final String url;
    private final String username;
    private final String avatarUrl;
    private final String content;
    private final List<DiscordEmbed> embeds;

    public WebhookPayload(String url, String username, String avatarUrl, String content, List<DiscordEmbed> embeds) {
        this.url = url;
        this.username = username;
        this.avatarUrl = avatarUrl;
        this.content = content;
        // The list is kept as given, not copied, so changes made to it before toJson show in the
        // body.
        this.embeds = embeds;
    }

    public String getUrl() {
        return url;
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        putIfPresent(json, "content", content);
        putIfPresent(json, "username", username);
        putIfPresent(json, "avatar_url", avatarUrl);
        // A null or empty list leaves the embeds key out, so a content-only message carries none.
        if (embeds != null && !embeds.isEmpty()) {
            JsonArray embedsJson = new JsonArray();
            for (DiscordEmbed embed : embeds) {
                embedsJson.add(embed.toJson());
            }
            json.add("embeds", embedsJson);
        }
        return json.toString();
    }

    /**
     * Package-private so DiscordEmbed shares the rule; an empty string counts as absent, like
     * null.
     */
    static void putIfPresent(JsonObject json, String key, String value) {
        if (value != null && !value.isEmpty()) {
            json.addProperty(key, value);
        }
    }
}
