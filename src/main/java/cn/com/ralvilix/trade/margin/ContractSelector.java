/*
 * Declares the callbacks through which `ContractFetcher` delivers a contract list, a text message
 * or an `ErrorCode`.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.f.l.request.FieldKey;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public interface ContractSelector {
    interface View {
        void showContracts(List<EnumMap<FieldKey, Object>> contracts);

        void showMessage(String message);

        void showError(ErrorCode error);
    }
}
