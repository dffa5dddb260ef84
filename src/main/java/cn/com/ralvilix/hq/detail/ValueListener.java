package cn.com.ralvilix.hq.detail;

/**
 * Receives two separate string values through onFieldOne and onFieldTwo.
 */
public interface ValueListener {
    void onFieldOne(String str);

    void onFieldTwo(String str);
}
