/*
 * Handles refresh replies as a singleton. It clears pending and records the elapsed-realtime clock
 * for each reply without a transport error. A non-empty "refresh" value read after first() is
 * passed to the listener. Errors are only logged.
 */
package cn.com.ralvilix.f.account;

import android.os.SystemClock;
import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class RefreshTimer implements ResponseListener {

	public interface RefreshListener {
		void onRefresh(String method);
	}
	
	public RefreshListener listener;
	
	public boolean pending = false;
	
	public long lastRefreshTime = 0;
	
	private static RefreshTimer instance = new RefreshTimer();
	
	public static RefreshTimer getInstance() {
		return instance;
	}
	
	private RefreshTimer() {}
	
	@Override
	public final void onResponse(String name, byte[] data, ErrorCode error) {
		// Cleared for every reply, including failed replies and replies with a null name.
		pending = false;
		if(name != null) {
			if(error != null){
				Log.w(name, error.toString());
			} else {
				// Set before parsing, so a reply carrying an error record still updates the time.
				lastRefreshTime = SystemClock.elapsedRealtime();

				RecordTable record = new RecordTable(data);
				if(record.isError()) {
					Log.w(name, record.getHeader());
				} else {
					record.first();
					String refresh = record.getString("refresh");
					if(listener != null && refresh != null && refresh.length() > 0) {
						listener.onRefresh(refresh);
					}
				}
			}
		}
	}
}
