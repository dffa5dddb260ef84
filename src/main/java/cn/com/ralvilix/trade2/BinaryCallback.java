/*
 * Base for raw byte responses. It keeps a QueryCallback config and passes a reply to onBytes only
 * when requestGuard accepts its serial number, so subclasses never see replies that the guard
 * rejects.
 */
package cn.com.ralvilix.trade2;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.f.l.request.QueryCallback;

import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public abstract class BinaryCallback implements ResponseListener {

    public QueryCallback config;
    protected ReqSnCounter requestGuard = new ReqSnCounter();

    public BinaryCallback(QueryCallback config) {
        this.config = config;
    }

    // 验证刷新的账号是否符合设置
    public abstract boolean validate(LoginAccount account);

    @Override
    public final void onResponse(String reqSn, byte[] data, ErrorCode err) {
        if (!requestGuard.checkReqSn(reqSn))
            return;
        onBytes(data, err);
    }

    protected abstract void onBytes(byte[] data, ErrorCode err);
}
