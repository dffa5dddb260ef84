/*
 * Names the screens a NavigationListener can be asked to show. MenuFragment opens ten of them.
 */
package cn.com.ralvilix.trade.jzl;

public enum Page {
    Main,
    Menu,
    Repurchase,
    RepurchaseDetail,
    PreRedeemContracts,
    PreRedeemContractsDetail,
    QuantityAdjusted,
    QuantityAdjustedDetail,
    CancelAppointment,
    CancelAppointmentDetail,
    ProductList,
    Buy,
    ExistContract,
    OrderQuery,
    Appointment,
    MortgageRate,
    Rights,
}
