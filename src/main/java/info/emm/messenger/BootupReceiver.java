/*
 * Starts VYService five seconds after any broadcast reaches this receiver, using the context held
 * by IMClient rather than the receiver's own.
 */
package info.emm.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BootupReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// If IMClient has no context yet, nothing starts and no later attempt is
				// scheduled.
				if (IMClient.getInstance().getContext() != null) {
					Intent svc = new Intent(IMClient.getInstance()
							.getContext(), VYService.class);
					IMClient.getInstance().getContext().startService(svc);

					FileLog.d("emm", "andriod service started");
				}
			}
		}, 5000);
	}
}
