/*
 * Requests the account's holdings over HTTP under the name "TradePosition" and turns the first
 * returned table into Position objects. The function string depends on the account's login type,
 * and only common logins add a markets filter. Replies come back through onResponse or onError,
 * and a successful parse refills the shared positions list and passes it to the Listener. There is
 * no serial-number check here, so every reply that arrives is processed.
 */
package cn.com.ralvilix.trade2;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.common.MarketType;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumSet;

public class PositionQuery implements ResultListener {

    public interface Listener {
        void onPositions(ArrayList<Position> positions);

        void onError(String err);

        void onResponse(ErrorCode err);
    }

    protected final Listener listener;
    public final ArrayList<Position> positions = new ArrayList<>();

    public PositionQuery(Listener listener) {
        this.listener = listener;
    }


    public final void requestPositions(
            LoginAccount account,
            EnumSet<MarketType> markets) {
        final String func_102 = "tc_mfuncno=1400&tc_sfuncno=3";
        final String func_wth = "tc_mfuncno=1400&tc_sfuncno=516";

        // Common logins use the first function string, and every other login type uses the second.
        String reqStr = account.loginType == LoginType.LOGIN_TYPE_COMMON ?
                func_102 : func_wth;
        StringBuilder req = new StringBuilder(reqStr)
                .append("&").append(account.sessionKey);

        if (account.loginType == LoginType.LOGIN_TYPE_COMMON) {
            // Market codes are joined with "|" and the trailing separator is removed, so markets
            // with codes A and B give "&markets=A|B".
            req.append("&markets=");
            for (MarketType marketType : markets)
                req.append(marketType.code).append("|");
            req.deleteCharAt(req.length() - 1);
        }
        HttpRequest.sendRequestPlainWithHandler("TradePosition", req.toString(), this);
    }

    @Override
    public final void onError(String reqSn, ErrorCode err) {
        // Transport errors go to onResponse without touching positions.
        listener.onResponse(err);
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] responses) {
        if (responses.length == 0) {
            listener.onError("结果解析错误");
            return;
        }

        // Only the first table is used, and an error table reports its header through onError.
        RecordTable response = responses[0];
        if (response.isError()) {
            listener.onError(response.getHeader());
            return;
        }

        parsePositions(response);
    }

    protected final void parsePositions(RecordTable table) {
        // The list is cleared and refilled in place, so a caller holding the positions reference
        // sees the new contents.
        positions.clear();
        table.first();
        while (!table.isAfterEnd()) {
            Position holding = new Position();
            holding.stockName = table.getString("stkname");
            holding.stockCode = table.getString("stkcode");
            holding.accountCode = table.getString("zhcode");
            holding.market = table.getString("market");

            holding.secuid = table.getString("secuid");
            holding.moneyType = table.getString("moneytype");

            // A missing or non-numeric quantity becomes 0 instead of stopping the whole parse.
            try {
                holding.stockQty = Long.parseLong(table.getString("stkqty"));
            } catch (Exception ignored) {
                holding.stockQty = 0;
            }
            try {
                holding.stockAvl = Long.parseLong(table.getString("stkavl"));
            } catch (Exception ignored) {
                holding.stockAvl = 0;
            }
            holding.marketValue = table.getString("mktval");

            holding.profitPrice = table.getString("profitprice");
            holding.lastPrice = table.getString("lastprice");
            holding.prevClose = table.getString("zrsp");
            holding.proIncome = table.getString("proincome");
            holding.profitRatio = table.getString("ykbl");

            // If parsing fails, exchangeId and classId keep the default 0 of the new Position.
            try {
                holding.exchangeId = Integer.parseInt(table.getString("exchid"));
            } catch (Exception ignored) {
            }

            try {
                holding.classId = Integer.parseInt(table.getString("classid"));
            } catch (Exception ignored) {
            }

            positions.add(holding);
            table.next();
        }
        listener.onPositions(positions);
    }

    /**
     * Sends the same request as requestPositions but never adds a markets filter, whatever the
     * login type.
     */
    public final void requestPositionsSimple(LoginAccount account) {
        final String func_102 = "tc_mfuncno=1400&tc_sfuncno=3";
        final String func_wth = "tc_mfuncno=1400&tc_sfuncno=516";

        String reqStr = account.loginType == LoginType.LOGIN_TYPE_COMMON ?
                func_102 : func_wth;
        reqStr = reqStr + "&" + account.sessionKey;
        HttpRequest.sendRequestPlainWithHandler("TradePosition", reqStr, this);
    }
}
