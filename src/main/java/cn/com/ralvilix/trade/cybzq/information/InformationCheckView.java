package cn.com.ralvilix.trade.cybzq.information;

import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;

import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * Calls from InformationCheckPresenter to the screen, one per handler outcome. Several
 * implementations drop the result when getActivity() returns null.
 */
public interface InformationCheckView {
    void showInfoList(ArrayList<RecordInfo> infos, String tip);

    void showQueryError(String error);

    void showCheckError(String error);

    void showLoadError(String error);

    void showQsStatusPrompt(String serialNo);

    void showStatusError(String error);

    void submitInformation(Notice notice, String linkName, String phoneNo);

    void onZdStatusResult(String status, String error);

    void showZdError();

    void showSerialNoError();

    void showRetryableError(ErrorCode errorCode);

    void showFailureDialog(ErrorCode errorCode);

    void showDialogError(ErrorCode errorCode);

    void showToastError(ErrorCode errorCode);
}
