/*
 * Sends reserved information with modifyReserved and reports the reply through its callback. In
 * onResponse, a transport error goes to onReservedNetError whatever the request name, and only the
 * "reserved" reply is parsed. A parse failure or error table goes to onReservedError; anything
 * else goes to onReservedSuccess.
 */
package cn.com.ralvilix.f.l.agreement;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class ReservedHandler
        implements ResponseListener
{
    /**
     * Public and nullable; with null, replies are dropped. ReservedErrorTask reads it when it
     * runs.
     */
    public Callback callback;

    public ReservedHandler(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error)
    {
        if (this.callback != null) {
            if (error != null)
            {
                this.callback.onReservedNetError(error);
            }
            else if (requestName.equals("reserved")) {
                RecordTable table;
                try
                {
                    table = new RecordTable(data);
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
                    // Success carries no data; only the absence of the error flag is checked.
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
        // The caller must supply reservedInfo ready for the parameter string, since it is
        // concatenated unchanged after the session key.
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlain("reserved",
                "tc_mfuncno=1400&tc_sfuncno=1608&" + sessionKey + "&reserved_info=" + reservedInfo, this);
    }

    public static abstract interface Callback
    {
        public abstract void onReservedError(String message);

        public abstract void onReservedNetError(ErrorCode error);

        public abstract void onReservedSuccess();
    }
}
