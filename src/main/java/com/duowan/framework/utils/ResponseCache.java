package com.duowan.framework.utils;

import java.util.Collections;
import java.util.Map;

/**
 * Store of CacheEntry objects, keyed by a cache key string.
 */
public interface ResponseCache {

    CacheEntry get(String cacheKey);

    void put(String cacheKey, CacheEntry entry);

    void clear();

    void invalidate(String cacheKey, boolean fullExpire);

    void remove(String cacheKey);

    void clearExpired();

    void flush();

    /**
     * ttl and softTtl are absolute times in System.currentTimeMillis units, not durations. An
     * entry counts as expired once that moment has passed; for example, a ttl of 1000 is expired
     * at time 1001.
     */
    class CacheEntry {

        /**
         * The data returned from cache.
         */
        public byte[] data;

        /**
         * ETag for cache coherence.
         */
        String etag;

        /**
         * Date of this response as reported by the server.
         */
        long serverDate;

        /**
         * TTL for this record.
         */
        long ttl;

        /**
         * Soft TTL for this record.
         */
        long softTtl;

        /**
         * Response headers.
         */
        Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * True if the entry is expired.
         */
        public boolean isExpired() {
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * True if a refresh is needed from the original data source.
         */
        public boolean isSoftExpired() {
            return this.softTtl < System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "Entry{"
                + "data length=" + data.length
                + ", etag='" + etag + '\''
                + ", serverDate=" + serverDate
                + ", ttl=" + ttl
                + ", softTtl=" + softTtl
                + ", responseHeaders=" + responseHeaders
                + '}';
        }
    }
}
