package cn.com.ralvilix.trade.ttl;

/**
 * Screens of the 天天利 flow reachable through InteractionListener.navigate. Contract-list pages
 * receive their ContractType under the "type" key.
 */
public enum TradePage {
    /** 天天利主界面.*/
    Main,

    /** 天天利功能菜单界面.*/
    Menu,

    /** 上柜申请界面.*/
    Counter,

    /** 天天利购买品种界面.*/
    BuyProductList,

    /** 天天利品种详情界面.*/
    BuyProductDetail,

    /** 天天利购买下单界面.*/
    BuyInput,

    /** 天天利取消预约查询界面.*/
    CancelAppointment,

    /** 天天利持仓合约查询界面.*/
    ExistContracts,

    /** 天天利持仓合约详情界面.*/
    ExistContractsDetail,

    /** 天天利赎回当日合约查询.*/
    PreRedeemContracts,

    /** 天天利终止当日合约查询.*/
    StopContracts,

    /** 天天利购回当日合约查询.*/
    REPURCHASE,

    /** 天天利取消预约详情界面.*/
    CancelAppointmentDetail,

    /** 天天利购回预约界面.*/
    REPURCHASEDetail,

    /** 天天利终止续做界面.*/
    StopContractsDetail,

    /** 天天利赎回界面.*/
    PreRedeemContractsDetail,

    /** 委托查询界面.*/
    Orders,

    /**成交查询界面.*/
    Bargains,

    /**预约查询界面.*/
    Appointments,

    /**预约详情界面.*/
    AppointmentsDetail,

    /**天天利权益信息界面.*/
    Rights
}
