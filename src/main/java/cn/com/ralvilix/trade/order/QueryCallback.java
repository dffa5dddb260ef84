package cn.com.ralvilix.trade.order;

import cn.com.ralvilix.trade2.ResponseField;
import com.net.task.ErrorCode;

import java.util.EnumMap;

/** 查询请求回调 */
public interface QueryCallback {
  /** 查询请求失败 */
  void onRawResponse(ErrorCode err);

  /** 查询返回错误 */
  void onError(String msg);

  /** 查询请求返回数据 */
  void onResult(EnumMap<ResponseField, String> record);
}
