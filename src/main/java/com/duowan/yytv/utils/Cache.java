package com.duowan.yytv.utils;

import java.util.Collections;
import java.util.Map;

/**
 * 公共cache接口
 */
public interface Cache {
    /**
     * 检索对应CacheKey的数据
     * @param key cacheKey
     * @return 对应的数据，如果没有返回null
     */
    public Entry get(String key);

    /**
     * 存储数据
     * @param key cacheKey
     * @param entry 数据
     */
    public void put(String key, Entry entry);

    /**
     * 初始化cache
     */
    public void initialize();

    /**
     * 使对应的cacheKey失效
     * @param key cacheKey
     * @param fullExpire 是否强制失效
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 移除对应cacheKey的缓存数据
     * @param key cacheKey
     */
    public void remove(String key);

    /**
     * 清空cache
     */
    public void clear();

    /**
     * 关闭cache
     */
    public void close();

    /**
     * 单个cache数据
     */
    public static class Entry {
        /** Etag for cache coherence. */
        String etag;

        /** Date of this response as reported by the server. */
        long serverDate;

        /** TTL for this record. */
        long ttl;

        /** Soft TTL for this record. */
        long softTtl;

        /** Response headers as received from server. */
        Map<String, String> responseHeaders = Collections.emptyMap();

        /** Cache data */
        public byte[] data;

        /** Returns true if this entry has expired. */
        public boolean isExpired() {
            // ttl is an absolute epoch-millis deadline, not a duration, e.g. ttl 0 is always
            // expired.
            return this.ttl < System.currentTimeMillis();
        }

        /** Returns true if a refresh is needed from the original data source. */
        public boolean refreshNeeded() {
            // softTtl is also an absolute deadline. Once it passes a refresh is wanted, even if
            // data stays usable until ttl.
            return this.softTtl < System.currentTimeMillis();
        }

        @Override
        public String toString() {
            // Prints only the data length, not its bytes, so data must be non-null here.
            return "Entry{" + "data length=" + data.length + ", etag='" + etag + '\'' + ", serverDate=" + serverDate +
                ", ttl=" + ttl + ", softTtl=" + softTtl + ", responseHeaders=" + responseHeaders + '}';
        }
    }
}
