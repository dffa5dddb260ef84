package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

/**
 * A transport error is reported for any request name. Only "reserved" is parsed, and its success
 * carries no data.
 */
public final class ReservedHandler
        implements ResponseListener
{
    public Callback callback;

    public ReservedHandler(Callback paramCallback)
    {
        this.callback = paramCallback;
    }

    @Override
    public final void onResponse(String paramString, byte[] paramArrayOfByte, ErrorCode paramErrorCode)
    {
        if (this.callback != null) {
            if (paramErrorCode != null)
            {
                this.callback.onReservedNetError(paramErrorCode);
            }
            else if (paramString.equals("reserved")) {
                RecordTable table;
                try
                {
                    table = new RecordTable(paramArrayOfByte);
                }
                catch (Exception e)
                {
                    this.callback.onReservedError("结果解析错误");
                    return;
                }
                if (table.isError())
                {
                    this.callback.onReservedError(table.getHeader());
                }
                else
                {
                    this.callback.onReservedSuccess();
                }
            }
        }
    }

    /**
     * Sends the new reserved information ("reserved"), 1400/1608.
     */
    public final void modifyReserved(String reservedInfo, String sessionKey)
    {
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlain("reserved",
                "tc_mfuncno=1400&tc_sfuncno=1608&" + sessionKey + "&reserved_info=" + reservedInfo, this);
    }

    public static abstract interface Callback
    {
        public abstract void onReservedError(String paramString);

        public abstract void onReservedNetError(ErrorCode paramErrorCode);

        public abstract void onReservedSuccess();
    }
}
