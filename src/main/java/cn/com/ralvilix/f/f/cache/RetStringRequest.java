/*
 * An F10 request that fetches one text value. onData parses the reply and stores its "retstring"
 * column in result, then calls onSuccess. Parse and server errors go to onError instead.
 */
package cn.com.ralvilix.f.f.cache;

import com.net.number.RecordTable;

/** 获取一个文本内容 **/
public final class RetStringRequest extends AbstractF10Request {

    public String code;
    public String result;

    public RetStringRequest(String code, AbstractF10Request.F10Callback callback) {
        super(callback);
        this.code = code;
    }

    @Override
    public final void onData(String func, byte[] content) {
        if (callback == null) {
            return;
        }
        // This local shadows the field, so the field must be written as this.result below.
        RecordTable result = null;
        try {
            result = new RecordTable(content);
        } catch (final Exception e) {
            callback.onError("结果解析错误");
            return;
        }
        if (result.isError()) {
            callback.onError(result.getHeader());
        } else {
            // The field is set before onSuccess so the callback can read it.
            this.result = result.getString("retstring");
            callback.onSuccess();
        }
    }
}
