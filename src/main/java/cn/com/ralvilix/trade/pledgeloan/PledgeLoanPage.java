/*
 * Pages of the pledge-loan section that the host moves between through navigate.
 */
package cn.com.ralvilix.trade.pledgeloan;

public enum PledgeLoanPage {
    Main,
    Borrow,
    BorrowPledge,
    BorrowConfirm,
    BorrowResult,
    Repay,
    ContractsExist,
    ContractsFinish,
    ContractDetail,
    Complementary,
    Orders,
    OrdersDetail,
    Points,
    Rights
}
