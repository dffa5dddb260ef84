/*
 * Base for order requests. Subclasses build and send the submit and maximum-quantity requests, and
 * this class receives the network callbacks and passes them to one OrderListener according to the
 * request-name prefix. Names starting with QueryStockMaxAmount go to the query handlers, names
 * starting with StockOrder go to the order handlers, and all others are dropped. Call setListener
 * and setStockCode before sending, because every callback path uses listener and every subclass
 * request reads stockCode.
 */
package cn.com.ralvilix.trade.order;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.ResponseParser;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.EnumMap;

public abstract class StockOrderBase implements ResultListener {
  /** 下单结果 */
  public interface OrderListener {
    /** 下单出错。网络请求失败 */
    void onOrderRaw(ErrorCode error);

    /** 下单出错。逻辑出错*/
    void onOrderError(String errorInfo);

    /** 下单成功 */
    void onOrderSuccess(String ref);

    /** 查询最大可委托数量出错。网络请求失败 */
    void onMaxAmountRaw(ErrorCode error);

    /** 查询最大可委托数量出错。逻辑出错 */
    void onQueryError(String errorInfo);

    /** 查询最大可委托数量成功 */
    void onQueryResult(EnumMap<ResponseField,String> fields);

    /**
     * 查询最大可委托数量时返回的备选代码，用于重试，
     * 外界一定要判断code是否合法
     * @param code 备选代码
     * @param secuid 证券账户，可能为null
     * */
    void onStockCodeRetry(String code, String secuid);
  }

  protected OrderListener listener;
  protected String stockCode;

  public final void setListener(OrderListener listener) {
    this.listener=listener;
  }

  @Override
  public final void onError(String snName, ErrorCode error) {
    // startsWith rather than equals lets numbered names such as QueryStockMaxAmount2, sent by the
    // retry subclasses, still match.
    if (snName.startsWith("QueryStockMaxAmount")) {
      this.listener.onMaxAmountRaw(error);
    } else if (snName.startsWith("StockOrder")) {
      this.listener.onOrderRaw(error);
    }
  }

  @Override
  public final void onResponse(String snName, RecordTable[] responses) {
    if (snName.startsWith("QueryStockMaxAmount")) {
      handleQueryResult(snName, responses);
    } else if (snName.startsWith("StockOrder")) {
      handleOrderResult(responses);
    }
  }

  /**
   * Default reading of an order reply: only the first table is used, and the order number comes
   * from ordersno; some subclasses override this to read another key.
   */
  protected void handleOrderResult(RecordTable[] responses) {
    if (responses.length == 0) {
      this.listener.onOrderError("结果解析错误");
    } else {
      RecordTable recordTable = responses[0];
      if (recordTable.isError()) {
        this.listener.onOrderError(recordTable.getHeader());
      } else {
        String ref = recordTable.getString("ordersno");
        this.listener.onOrderSuccess(ref);
      }
    }
  }

  /**
   * The retry subclasses override this to inspect errcode before anything reaches onQueryResult,
   * and they need the request name for its sequence suffix.
   */
  protected void handleQueryResult(String snName, RecordTable[] responses) {
    if (responses.length == 0) {
      this.listener.onQueryError("结果解析错误");
    } else {
      RecordTable recordTable = responses[0];
      if (recordTable.isError()) {
        this.listener.onQueryError(recordTable.getHeader());
      } else {
        this.listener.onQueryResult(ResponseParser.parseFields(recordTable));
      }
    }
  }

  /** 请求下单 */
  public abstract void submitOrder(String orderQty, String secuId, String riskSignNo, String orderParam);
  /** 请求最大可用数量 */
  public abstract void queryMaxAmount(String secuId, String orderType);
  /** 设置证券代码 */
  public final void setStockCode(String stockCode) {
    this.stockCode = stockCode;
  }
}
