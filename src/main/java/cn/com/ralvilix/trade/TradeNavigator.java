/*
 * Opens the trading screens from a calling Activity: each static method builds an explicit Intent
 * for one target activity, attaches extras under literal string keys, and starts it with
 * startActivityForResult so the result returns to that caller. The methods share no state and can
 * be called in any order. Order screens all go to TradeOrderActivity and differ only by the login
 * type, the integer under "TradeOrderType", the 0 or 1 under "BsFlag" and optional stock fields.
 * Most launches use request code 4; a few use 0, 5, 170 or a code the caller supplies, and the
 * caller tells results apart by that code.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.trade.hksc.ShareholderSettingFragment;
import cn.com.ralvilix.trade.password.SelectTarget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 交易视图跳转管理
 */

public final class TradeNavigator {
    /**
     * Opens TradeOrderActivity with the common login type, order type 0 and side flag 0, the same
     * values that openSellOrderWithStock uses except that the side flag there is 1.
     */
    public static void openBuyOrderWithStock(Activity act, Position stock){
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("TradeOrderType",0);
        intent.putExtra("BsFlag", 0);
        // With a null stock the three stock extras are left out entirely, so the order screen
        // opens with no stock preset rather than receiving null values.
        if (stock!=null){
            intent.putExtra("StockCode",stock.stockCode);
            intent.putExtra("Market", stock.market);
            intent.putExtra("SecuId",stock.secuid);
        }
        // Request code 4 is shared by most methods here, so a caller that receives code 4 cannot
        // tell which of those screens produced the result.
        act.startActivityForResult(intent,4);
    }

    /**
     * Passes the caller's login type straight through, unlike the order launchers, which fix the
     * login type themselves.
     */
    public static void openTradePref(Activity act, LoginType lt){
        Intent intent=new Intent(act, TradePrefActivity.class);
        // setFlags replaces any earlier flags; with FLAG_ACTIVITY_SINGLE_TOP, if TradePrefActivity
        // is already on top of the task, that instance gets onNewIntent instead of a new copy
        // being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("loginType", lt);
        act.startActivityForResult(intent,4);
    }

    /**
     * funcType is passed through unchanged as an int; this method neither checks nor limits its
     * value.
     */
    public static void openMoneyTransfer(Activity act, LoginType lt, int funcType){
        Intent intent=new Intent(act, MoneyTransferActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("funcType", funcType);
        act.startActivityForResult(intent,4);
    }

    /**
     * The statement type goes under the lowercase key "querytype", while openLofPage uses
     * "QueryType"; each target reads its own spelling.
     */
    public static void openOtherQueryList(Activity act, LoginType lt, StatementType qt){
        Intent intent=new Intent(act, OtherQueryListActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("querytype", qt);
        act.startActivityForResult(intent,4);
    }

    public static void openTradeRightSet(Activity act, LoginType lt, RightItem rightItem){
        Intent intent=new Intent(act, TradeRightSetActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("rightInfo", rightItem);
        act.startActivityForResult(intent,4);
    }

    /**
     * Opens TradePageActivity with a page type and no item data; openTradePageWithItems and
     * openDualColumnPage open the same activity with more extras.
     */
    public static void openTradePage(Activity act, LoginType lt, TradePageType pageType){
        Intent intent=new Intent(act, TradePageActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("pageType", pageType);
        act.startActivityForResult(intent,4);
    }

    /**
     * The list is put as a Serializable ArrayList, so every QueryField in it must be serializable,
     * or the Intent fails when it is marshalled.
     */
    public static void openTradePageWithItems(Activity act, LoginType lt, TradePageType pageType, ArrayList<QueryField> params){
        Intent intent=new Intent(act, TradePageActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("pageType", pageType);
        intent.putExtra("itemData", params);
        act.startActivityForResult(intent,4);
    }

    public static void openModifyPass(Activity act, LoginType lt, SelectTarget passType){
        Intent intent=new Intent(act, ModifyPassActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("passType", passType);
        act.startActivityForResult(intent,4);
    }

    /**
     * Unlike the other launchers, the login type and page type are not top-level extras here: they
     * travel inside a Bundle under "functionArgs", next to a fixed funcType of 1.
     */
    public static void openCommonFunction(Activity act, LoginType lt, InfoPageType type){
        Intent intent=new Intent(act, CommonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType",lt);
        bundle.putSerializable("type",type);
        intent.putExtra("funcType",1);
        intent.putExtra("functionArgs", bundle);
        act.startActivityForResult(intent,4);
    }

    public static void openLofPage(Activity act, LoginType lt, LofOperationType type){
        Intent intent=new Intent(act, LofActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("QueryType", type);
        act.startActivityForResult(intent,4);
    }

    public static void openEContractCheck(Activity act, LoginType lt, String ofcode){
        Intent intent=new Intent(act,EContractCheckActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("ofCode", ofcode);
        act.startActivityForResult(intent,4);
    }

    /**
     * The repay list goes under "paramrepaylist" as a Serializable ArrayList, so each
     * PledgeTradeItem must be serializable.
     */
    public static void openPledgeRepay(Activity act, LoginType lt, ArrayList<PledgeTradeItem> items){
        Intent intent=new Intent(act,PledgeLoanRepayActivity.class);
        intent.putExtra("loginType", lt);
        intent.putExtra("paramrepaylist", items);
        act.startActivityForResult(intent,4);
    }

    /**
     * Opens the dual-column variant of TradePageActivity, adding the items, a sort field under
     * "dualUnlist" and a title under "dualtitle".
     */
    public static void openDualColumnPage(Activity act, LoginType loginType, ArrayList<QueryField> items, String sortField, String title){
        Intent intent=new Intent(act,TradePageActivity.class);
        intent.putExtra("loginType", loginType);
        // The page type is fixed here rather than taken from the caller, so every call opens the
        // DUALCOLUMNPAGE layout.
        intent.putExtra("pageType", TradePageType.DUALCOLUMNPAGE);
        intent.putExtra("itemData",items);
        intent.putExtra("dualUnlist",sortField);
        intent.putExtra("dualtitle",title);
        act.startActivityForResult(intent,4);
    }

    /**
     * Uses order type 5 and derives the side flag from a string instead of taking a fixed value.
     */
    public static void openOrderBySide(Activity act, String bsFlag, Position stock){
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("TradeOrderType",5);
        // Only the exact string "B" gives 0; any other value, such as "S" or "b", gives 1. A null
        // bsFlag throws NullPointerException here, before any activity starts.
        intent.putExtra("BsFlag", bsFlag.equals("B") ? 0 : 1);
        if (stock!=null){
            intent.putExtra("StockCode",stock.stockCode);
            intent.putExtra("Market", stock.market);
            intent.putExtra("SecuId",stock.secuid);
        }
        act.startActivityForResult(intent,4);
    }

    /**
     * Carries the subscription data across in eight extras, including the limit map as a
     * Serializable HashMap, and does not check any argument for null.
     */
    public static void openNewStockSubscribe(Activity act, String stockCode, String stockName, IssueDetail entity, LoginType loginType, HashMap<String, CustomerLimit> limitMap, String subscribeStatus, boolean canSg, String desc){
        Intent intent = new Intent(act, NewStockSgDetailActivity.class);
        intent.putExtra("stockCode", stockCode);
        intent.putExtra("stockName", stockName);
        intent.putExtra("loginType", loginType);
        intent.putExtra("shengouentity", entity);
        intent.putExtra("limitMap", limitMap);
        intent.putExtra("statusName", subscribeStatus);
        intent.putExtra("canshengou", canSg);
        intent.putExtra("shengouCode", desc);
        // This launch uses request code 0 instead of the 4 used by most methods here.
        act.startActivityForResult(intent,0);
    }

    /**
     * The caller chooses the request code; canBack is passed through under "canBack" for the sign
     * screen to read.
     */
    public static void openSignPage(Activity act, ArrayList<TipMessage> tipList, int requestCode, boolean canBack){
        Intent intent = new Intent(act, CommonSignActivity.class);
        intent.putExtra("signlist",tipList);
        intent.putExtra("canBack", canBack);
        act.startActivityForResult(intent,requestCode);
    }

    /**
     * Mirror of openBuyOrderWithStock: same order type 0 and common login type, with the side flag
     * set to 1.
     */
    public static void openSellOrderWithStock(Activity act, Position stock){
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("TradeOrderType",0);
        intent.putExtra("BsFlag", 1);
        if (stock!=null){
            intent.putExtra("StockCode",stock.stockCode);
            intent.putExtra("Market", stock.market);
            intent.putExtra("SecuId",stock.secuid);
        }
        act.startActivityForResult(intent,4);
    }

    /**
     * Uses request code 5 and a fixed "CAT" value of 1, so the caller can match the result from
     * this stock picker by its own code.
     */
    public static void openHoldingStockSelect(Activity act, LoginType loginType){
        Intent intent=new Intent(act, HoldingStockSelectActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("CAT", 1);
        act.startActivityForResult(intent,5);
    }

    /**
     * Collateral orders share TradeOrderActivity with order type 4; this method sends side flag 0
     * and openCollateralSell sends 1.
     */
    public static void openCollateralBuy(Activity act, Position stock){
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("TradeOrderType",4);
        intent.putExtra("BsFlag", 0);
        if (stock!=null){
            intent.putExtra("StockCode",stock.stockCode);
            intent.putExtra("Market", stock.market);
            intent.putExtra("SecuId",stock.secuid);
        }
        act.startActivityForResult(intent,4);
    }

    /**
     * Opens MyAssetsActivity with only the caller's login type.
     */
    public static void openMyAssets(Activity act, LoginType loginType){
        Intent intent=new Intent(act, MyAssetsActivity.class);
        intent.putExtra("loginType", loginType);
        act.startActivityForResult(intent,4);
    }

    public static void openCollateralSell(Activity act, Position stock){
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("TradeOrderType",4);
        intent.putExtra("BsFlag", 1);
        if (stock!=null){
            intent.putExtra("StockCode",stock.stockCode);
            intent.putExtra("Market", stock.market);
            intent.putExtra("SecuId",stock.secuid);
        }
        act.startActivityForResult(intent,4);
    }

    /**
     * Opens the risk test result screen with request code 4, while openForceRiskTest reaches a
     * related screen with code 170.
     */
    public static void openRiskTestResult(Activity act, LoginType loginType) {
        Intent intent=new Intent(act, RiskTestResultActivity.class);
        intent.putExtra("loginType", loginType);
        act.startActivityForResult(intent,4);
    }

    /**
     * Credit orders fix the login type to LOGIN_TYPE_CREDIT. The stock code is always put, even
     * when it is null, so order type 1 always carries a "StockCode" key.
     */
    public static void openCreditBuy(Activity act, String stockCode) {
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("TradeOrderType",1);
        intent.putExtra("BsFlag", 0);
        intent.putExtra("StockCode",stockCode);
        act.startActivityForResult(intent,4);
    }

    /**
     * Opens the direct money-repay screen with the credit login type fixed and no other extras.
     */
    public static void openCreditRepayMoney(Activity act) {
        Intent intent=new Intent(act, CreditRepayMoneyDirectlyActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        act.startActivityForResult(intent,4);
    }

    /**
     * Opens OtherQueryActivity with only the login type, unlike openOtherQueryList, which also
     * sends a statement type.
     */
    public static void openOtherQueryPage(Activity act, LoginType loginType) {
        Intent intent=new Intent(act, OtherQueryActivity.class);
        intent.putExtra("loginType", loginType);
        act.startActivityForResult(intent,4);
    }

    /**
     * Same as openCreditBuy except that the side flag is 1.
     */
    public static void openCreditSell(Activity act, String stockCode) {
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("TradeOrderType",1);
        intent.putExtra("BsFlag", 1);
        intent.putExtra("StockCode",stockCode);
        act.startActivityForResult(intent,4);
    }

    /**
     * Credit buy with order type 3 and no stock extras at all, so the order screen starts without
     * a preset stock.
     */
    public static void openCreditBuyNoStock(Activity act) {
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("TradeOrderType",3);
        intent.putExtra("BsFlag", 0);
        act.startActivityForResult(intent,4);
    }

    /**
     * Adds a fixed view type so that the asset screen opens on its ZJCC view.
     */
    public static void openRzrqPosition(Activity act, LoginType loginType) {
        Intent intent=new Intent(act, RzrqMyAssestActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("view_type", RzrqMyAssestActivity.ViewType.ZJCC);
        act.startActivityForResult(intent,4);
    }

    /**
     * Order type 2 with side flag 0; openCreditSellByCode sends the same order type with side flag
     * 1.
     */
    public static void openCreditBuyByCode(Activity act, String stockCode) {
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("TradeOrderType",2);
        intent.putExtra("BsFlag", 0);
        intent.putExtra("StockCode",stockCode);
        act.startActivityForResult(intent,4);
    }

    /**
     * The short-trade flag is fixed to false, under a key taken from the target's constant rather
     * than a literal.
     */
    public static void openCreditContractSelect(Activity act) {
        Intent intent=new Intent(act,CreditContractSelectorActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra(CreditContractSelectorActivity.TRADE_SHORT_KEY, false);
        act.startActivityForResult(intent,4);
    }

    /**
     * Opens a generic host activity and tells it which fragment to show by the fragment's
     * canonical class name, plus a title string.
     */
    public static void openSimpleTrade(Activity act, LoginType loginType) {
        Intent intent=new Intent(act, SimpleTradeActivity.class);
        // The title is resolved from resources through the calling activity, so it follows the
        // caller's locale at the moment of the call.
        intent.putExtra(SimpleTradeActivity.titleExtraKey, act.getString(R.string.hkscDefaultAccountSetting));
        intent.putExtra(SimpleTradeActivity.fragmentExtraKey, ShareholderSettingFragment.class.getCanonicalName());
        intent.putExtra("loginType", loginType);
        act.startActivityForResult(intent,4);
    }

    public static void openCreditSellByCode(Activity act, String stockCode) {
        Intent intent=new Intent(act, TradeOrderActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("TradeOrderType",2);
        intent.putExtra("BsFlag", 1);
        intent.putExtra("StockCode",stockCode);
        act.startActivityForResult(intent,4);
    }

    /**
     * Request code 170 lets the caller tell this forced risk-test prompt apart from the code-4
     * screens.
     */
    public static void openForceRiskTest(Activity act, LoginType loginType) {
        Intent intent=new Intent(act, ForceRiskTestTipActivity.class);
        intent.putExtra("loginType", loginType);
        act.startActivityForResult(intent,170);
    }

    /**
     * Sends only the credit login type and the stock code, with no order-type extra.
     */
    public static void openCreditRepaySell(Activity act, String stockCode) {
        Intent intent=new Intent(act, CreditRepayMoneySellActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("StockCode",stockCode);
        act.startActivityForResult(intent,4);
    }

    /**
     * Both repay-stock launchers open CreditRepayStockActivity with the same extras; this one
     * sends order type 0 and openCreditRepayStockByCode sends 1.
     */
    public static void openCreditRepayStock(Activity act, String stockCode) {
        Intent intent=new Intent(act, CreditRepayStockActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("TradeOrderType",0);
        intent.putExtra("StockCode",stockCode);
        act.startActivityForResult(intent,4);
    }

    /**
     * Differs from openCreditRepayStock only in the order type value, 1 instead of 0.
     */
    public static void openCreditRepayStockByCode(Activity act, String stockCode) {
        Intent intent=new Intent(act, CreditRepayStockActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        intent.putExtra("TradeOrderType",1);
        intent.putExtra("StockCode",stockCode);
        act.startActivityForResult(intent,4);
    }
}
