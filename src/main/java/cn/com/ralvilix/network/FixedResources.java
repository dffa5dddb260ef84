/*
 * Holds a fixed numeric resource identifier inside a nested constant holder.
 */
package cn.com.ralvilix.network;

/**
 * 此类用于资源引用的类。
 *
 */
public final class FixedResources {
    /**
     * 资源编号类。
     */
    public static final class Ids {

        public static final int pubkey = 2131230720;
    }
}
