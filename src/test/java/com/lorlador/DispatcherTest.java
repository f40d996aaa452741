/*
 * Checks the send queue by triggering /lorlador test and watching the receiver, which answers with
 * the queued statuses and a Retry-After of 0.1 seconds.
 */
package com.lorlador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The dispatcher's rules: retries, the rate limit and sync mode, through /lorlador test. */
class DispatcherTest extends PluginTestBase {

    @Test
    void rateLimitedSendIsRetriedAfterRetryAfter() throws Exception {
        statuses.add(429);
        // The configured delay is far longer than the test waits, so only Retry-After can bring the retry.
        enable(config("retry_delay_ms: 60000", ""));
        run("lorlador test chat");
        // The retry resends the identical body; the poll that follows shows that a single 429
        // brings only one retry.
        assertEquals(next(), next());
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void failedSendIsTriedRetryAttemptsTimesThenGivenUp() throws Exception {
        // Four 500s are queued, but retry_attempts 3 gives three requests in all, the first send
        // included; the fourth status goes unused.
        statuses.addAll(List.of(500, 500, 500, 500));
        enable(config("retry_attempts: 3, retry_delay_ms: 50", ""));
        run("lorlador test chat");
        next();
        next();
        next();
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void sendsPastTheRateLimitWaitInTheQueueForTheNextSecond() throws Exception {
        enable(config("rate_limit_per_second: 2", ""));
        // The third test in the same second exceeds the limit of 2, so the status run right after
        // still shows it waiting.
        String status = run("lorlador test chat", "lorlador test chat", "lorlador test chat", "lorlador status");
        assertTrue(status.contains("Queue depth: 1"), status);
        next();
        next();
        next();
    }

    @Test
    void syncModeSendsBeforeTheEventReturns() throws Exception {
        enable(config("async_dispatch: false", ""));
        run("lorlador test chat");
        // poll without a timeout succeeds only because the body arrived before run returned.
        assertNotNull(received.poll());
    }
}
