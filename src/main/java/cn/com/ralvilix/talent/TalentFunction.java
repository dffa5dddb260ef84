package cn.com.ralvilix.talent;

/**
 * Passed as a Serializable extra under "TalentFunction". Each host maps only the values it
 * handles, and other values get no fragment.
 */
public enum TalentFunction {
    Main,           //主页
    MyProfile,      //我的主页
    ConsultantPov,  //特色顾问
    PortfolioList,  //组合列表
    PovList,        //观点
    FindConsultant, //找顾问
    PortfolioMessage,
    WatchedConsultant,//关注的顾问
    WatchedPortfolio , //关注的组合
    WatchedPov,         //关注的观点
    MsgPortfolio,     //组合消息
    MsgPov,           //观点消息
    AboutElicons,
    EliconsContractList,
    EliconsContract,
    PortfolioDetail, //特色组合详情
    Detail, //观点详情
    FocusPerson, //关注的人
    FocusPortfolio ,//关注的组合
    FocusConsult,//关注的观点
    FocusConsultEdit,//编辑关注的观点
    FocusPortfolioEdit ,//编辑关注的组合
    StockTalent,
    ConsultantMain
}
