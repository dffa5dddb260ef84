package com.cache.config;

/**
 * Stand-in (stubs/) for an outside cache library's configuration, which no registry serves: the
 * code only keeps its default.
 */
public final class CacheConfig {
    public static final CacheConfig DEFAULT = new CacheConfig();

    private CacheConfig() {
    }
}
