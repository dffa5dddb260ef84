/*
 * Declares eight step callbacks, onStepOne to onStepEight, with no arguments or results.
 */
package cn.com.ralvilix.trade.lof;

public interface TradeStepListener {
    void onStepOne();
    void onStepTwo();
    void onStepThree();
    void onStepFour();
    void onStepFive();
    void onStepSix();
    void onStepSeven();
    void onStepEight();
}
