/*
 * Handles replies to the freeze_query, freeze_set and freeze_tip requests. A transport error
 * reaches onFreezeNetResponse without the ErrorCode. Otherwise the bytes are parsed once, and a
 * parse failure or error table goes to onFreezeError whatever the request name. A valid table then
 * goes to onFreezeList, onFreezeSet or onFreezeTip according to the name; a valid table under any
 * other name is parsed and dropped.
 */
package cn.com.ralvilix.f.l.agreement;

import java.util.ArrayList;
import java.util.List;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class FreezeHandler
        implements ResponseListener
{
    public Callback callback;

    public FreezeHandler(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error)
    {
        if (this.callback != null)
        {
            if (error != null) {
                // The ErrorCode is not passed on, so the callback cannot tell different transport
                // failures apart.
                this.callback.onFreezeNetResponse();
            }
            else
            {
                RecordTable table;
                try
                {
                    table = new RecordTable(data);
                }
                catch (Exception e)
                {
                    this.callback.onFreezeError("结果解析错误");
                    return;
                }
                // Error tables are reported before the name is checked, so even an unrecognised
                // request name can produce onFreezeError.
                if (table.isError())
                {
                    this.callback.onFreezeError(table.getHeader());
                }
                else if (requestName.equals("freeze_query"))
                {
                    // One FreezeInfo is built per row. frozen is true only when status equals "1",
                    // and a null showtext becomes the empty string.
                    List<FreezeInfo> list = new ArrayList<>();
                    if (!table.isError())
                    {
                        table.first();
                        while (!table.isAfterEnd())
                        {
                            FreezeInfo info = new FreezeInfo();
                            info.fundId = table.getString("fundid");
                            info.frozen = table.getString("status").equals("1");
                            info.title = table.getString("title");
                            info.content = table.getString("content");
                            info.showText = table.getString("showtext");
                            if (info.showText == null) {
                                info.showText = "";
                            }
                            list.add(info);
                            table.next();
                        }
                    }
                    // A table with no rows yields an empty list rather than an error.
                    this.callback.onFreezeList(list);
                }
                else if (requestName.equals("freeze_set"))
                {
                    // retmsg is read without calling first(), unlike the list branch.
                    this.callback.onFreezeSet(table.getString("retmsg"));
                }
                else if (requestName.equals("freeze_tip"))
                {
                    // needTip is true only for status "1"; title and content are read from the
                    // same table without calling first().
                    boolean needTip = table.getString("status").equals("1");
                    // read but not passed on
                    table.getString("djje");
                    this.callback.onFreezeTip(needTip, table.getString("title"), table.getString("content"));
                }
            }
        }
    }

    public static abstract interface Callback
    {
        public abstract void onFreezeError(String message);

        public abstract void onFreezeList(List<FreezeInfo> list);

        public abstract void onFreezeNetResponse();

        public abstract void onFreezeSet(String message);

        public abstract void onFreezeTip(boolean needTip, String title, String content);
    }
}
