/*
 * Host callbacks for ContractFragment; the fragment calls onViewReady after building its view.
 */
package cn.com.ralvilix.trade.margin;

public interface ContractFragmentListener {
    void onViewReady();

    void onFinish();
}
