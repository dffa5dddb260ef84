package cn.com.ralvilix.trade.fund2;

/**
 * On confirm a fund list of the given type is opened; the transform screen passes its taCode here.
 */
public interface OpenFundDialogListener {
    void onDialogConfirm(FundListType type, String fundCode);

    void onDialogCancel();
}
