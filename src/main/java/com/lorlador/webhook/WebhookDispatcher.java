/*
 * Sends webhook payloads as JSON POST requests under a per-second token limit, with a bounded wait
 * queue and retries. enqueue spends a token to send at once, either on the scheduler or on the
 * caller's thread, or queues the payload when no token is left. A task every second resets the
 * tokens and drains the queue. doDispatch performs the request, and handleRetry reschedules a
 * failed send until the attempt limit. shutdown stops intake and gives outstanding work up to 5
 * seconds.
 */
package com.lorlador.webhook;

import com.lorlador.LorlaDor;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WebhookDispatcher {
    private final LorlaDor plugin;
    private final HttpClient httpClient;
    private final ScheduledExecutorService scheduler;
    private final BlockingQueue<WebhookPayload> queue;
    
    /**
     * Read once in the constructor, so a changed rate limit in the configuration only takes effect
     * with a new dispatcher.
     */
    private final int capacity;
    /**
     * getAndDecrement lowers the count even when it is already zero, so it can go negative. With
     * capacity 2, three quick enqueues see 2, 1 and 0: two sends, one queued, and the count ends
     * at -1 until the next refill.
     */
    private final AtomicInteger tokens;
    private volatile boolean running = true;

    public WebhookDispatcher(LorlaDor plugin) {
        this.plugin = plugin;
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .build();
                
        this.capacity = plugin.getBridgeConfig().getRateLimitPerSecond();
        this.tokens = new AtomicInteger(capacity);
        // offer returns false once 256 payloads are waiting.
        this.queue = new LinkedBlockingQueue<>(256); // queue cap
        
        // The refill task, sends and delayed retries share these two threads. httpClient.send
        // blocks, so at most two of them run at once.
        this.scheduler = Executors.newScheduledThreadPool(2);
        
        // Continuous refill scheduler
        scheduler.scheduleAtFixedRate(() -> {
            // set rather than add, so unused tokens never build up beyond capacity from one second
            // to the next.
            tokens.set(capacity);
            drainQueue();
        }, 1L, 1L, TimeUnit.SECONDS);
    }

    public void enqueue(WebhookPayload payload) {
        if (!running) return;

        if (plugin.getBridgeConfig().isAsyncDispatch()) {
            // Only a positive previous value permits an immediate send; otherwise the payload is
            // queued or, if the queue is full, dropped.
            if (tokens.getAndDecrement() > 0) {
                scheduler.submit(() -> doDispatch(payload, 1));
            } else {
                if (!queue.offer(payload)) {
                    if (plugin.getBridgeConfig().isDebug()) {
                        plugin.getLogger().warning("Webhook dispatch queue full, dropping payload.");
                    }
                }
            }
        } else {
            if (tokens.getAndDecrement() > 0) {
                doDispatch(payload, 1);
            } else {
                queue.offer(payload);
            }
        }
    }

    private void drainQueue() {
        // While tokens are available
        while (running && tokens.get() > 0) {
            WebhookPayload payload = queue.poll();
            if (payload == null) {
                break; // queue empty
            }
            tokens.decrementAndGet();
            scheduler.submit(() -> doDispatch(payload, 1));
        }
    }

    /**
     * attempt starts at 1 and is compared against the configured retry limit in handleRetry.
     */
    private void doDispatch(WebhookPayload payload, int attempt) {
        String json = payload.toJson();
        if (plugin.getBridgeConfig().isDebug()) {
            plugin.getLogger().info("Dispatching webhook to " + maskUrl(payload.getUrl()) + " | Attempt " + attempt);
            plugin.getLogger().info("Payload: " + json);
        }

        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(payload.getUrl()))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .header("User-Agent", "LorlaDor/" + plugin.getDescription().getVersion())
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();

            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // 2xx counts as success; 429 retries after the Retry-After seconds (1 when the header
            // is absent); any other status or exception retries after the configured delay.
            int status = response.statusCode();

            if (status >= 200 && status < 300) {
                if (plugin.getBridgeConfig().isLogDispatches()) {
                    plugin.getLogger().info("Successfully dispatched webhook to " + maskUrl(payload.getUrl()));
                }
            } else if (status == 429) {
                // Discord rate limit
                handleRetry(payload, attempt, response.headers().firstValue("Retry-After").orElse("1"));
            } else {
                if (plugin.getBridgeConfig().isDebug()) {
                    plugin.getLogger().warning("Webhook returned status " + status + ": " + response.body());
                }
                handleRetry(payload, attempt, null);
            }
        } catch (Exception e) {
            if (plugin.getBridgeConfig().isDebug()) {
                plugin.getLogger().warning("Webhook exception: " + e.getMessage());
            }
            handleRetry(payload, attempt, null);
        }
    }

    private void handleRetry(WebhookPayload payload, int attempt, String retryAfterSec) {
        int maxRetries = plugin.getBridgeConfig().getRetryAttempts();
        // With a limit of 3, attempts 1 and 2 schedule retries and attempt 3 gives up; a limit of
        // 1 or less means no retry at all.
        if (attempt >= maxRetries) {
            plugin.getLogger().warning("Failed to dispatch webhook after " + maxRetries + " attempts: " + maskUrl(payload.getUrl()));
            return;
        }

        long delayMs = plugin.getBridgeConfig().getRetryDelayMs();
        if (retryAfterSec != null) {
            try {
                // Fractional seconds are accepted: "1.5" gives 1500 ms. A value that does not
                // parse keeps the configured delay.
                double secs = Double.parseDouble(retryAfterSec);
                delayMs = (long) (secs * 1000.0);
            } catch (NumberFormatException ignored) {}
        }

        if (plugin.getBridgeConfig().isDebug()) {
            plugin.getLogger().info("Scheduling retry " + (attempt + 1) + " for " + maskUrl(payload.getUrl()) + " in " + delayMs + "ms");
        }
        
        // Retries go straight to the scheduler without spending a token or entering the queue.
        scheduler.schedule(() -> doDispatch(payload, attempt + 1), delayMs, TimeUnit.MILLISECONDS);
    }

    private String maskUrl(String url) {
        // Only the first 32 characters are shown; shorter URLs are hidden entirely.
        if (url == null || url.length() < 32) {
            return "*****";
        }
        return url.substring(0, 32) + "...";
    }

    public void shutdown() {
        // Clearing running first refuses new payloads and stops the queue from draining; sends
        // already handed to the scheduler still go out within the wait below.
        running = false;
        // By ScheduledThreadPoolExecutor defaults, the periodic refill is cancelled here, while
        // retries already scheduled with a delay still run. shutdownNow then interrupts whatever
        // is left after 5 seconds.
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Counts only payloads waiting for a token, not sends in progress or scheduled retries.
     */
    public int getQueueDepth() {
        return queue.size();
    }
}
