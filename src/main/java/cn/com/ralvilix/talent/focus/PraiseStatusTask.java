/*
 * Background lookup behind PovLogModel.reportVR: doInBackground passes the cutoff, when non-null,
 * to deleteOlderThan and then queries the praise record for the model's gid. onPostExecute, on the
 * main thread, tells the model's listener through onLogResult whether a record was found.
 */
package cn.com.ralvilix.talent.focus;

import android.os.AsyncTask;

import cn.com.ralvilix.consult.ConsultAction;
import cn.com.ralvilix.consult.ConsultMessage;
import cn.com.ralvilix.settings.LocalStorage;

/**
 * 清理过期记录后，查询该观点是否已有点赞记录
 */
public final class PraiseStatusTask extends AsyncTask {
    final String cutoff;
    final PovLogModel model;

    public PraiseStatusTask(PovLogModel md, String minTime){
        model = md;
        cutoff = minTime;
    }

    private ConsultMessage fetchPraiseStatus() {
        if (cutoff != null)
            LocalStorage.getActlogDao().deleteOlderThan(cutoff);
        return LocalStorage.getActlogDao().queryLog(ConsultAction.CONSULT_VIEWPRAISE, model.gid);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPraiseStatus();
    }

    @Override
    protected void onPostExecute(Object result) {
        ConsultMessage msg = (ConsultMessage) result;
        model.listener.onLogResult(null != msg);
    }
}
