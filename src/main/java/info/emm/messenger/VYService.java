/*
 * An Android service that drives a native client loaded from the "mqtools" library and passes its
 * connection, message, log and publish callbacks on to the IMClient singleton. onStartCommand uses
 * activation state and IMClient's started and network flags to choose between broadcasting only,
 * connecting directly, or binding to itself so IMClient gets the binder before the connection is
 * made. connectServ creates the native session, sets credentials, registers PingSender and arms a
 * repeating alarm, then connects. Bound clients publish and disconnect through MQtoolsBinder.
 */
package info.emm.messenger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

public class VYService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        if (IMClient.getInstance().isInit()) {
            FileLog.d("emm", "onBind");
        }
        // mBinder is created in onCreate, which the system runs before any onBind, so a bound
        // client always gets a non-null binder.
        return mBinder;
    }

    private void sendStartBroadcast() {
        // The flag belongs to this instance, so repeated onStartCommand calls send the UI start
        // broadcast at most once per service object.
        if (!_sendBroadCast) {
            Intent intent = new Intent(IMClient.getInstance()
                    .getServiceStartBroadcastAction());
            sendBroadcast(intent);
            _sendBroadCast = true;
            Log.d("emm", "send broadcast to ui***********");
        }
    }

    @Override
    public void onCreate() {
        if (IMClient.getInstance().isInit()) {
            FileLog.d("emm", "VYService onCreate b***********");
        }
        mBinder = new MQtoolsBinder();

        if (mqTools == null) {
            if (IMClient.getInstance().isInit()) {
                FileLog.d("emm", "VYService onCreate i***********");
            }
            // A second, separately initialised instance; the binder's disconnect and destroy are
            // routed to this object, not to the bound service.
            mqTools = new VYService();
            // The helper never goes through onCreate, but it reaches _applicationContext because
            // that field is static.
            mqTools.init();
        }
        // This writes a static field, so the value is also visible to the mqTools helper and to
        // the binder's alarm cancellation.
        _applicationContext = IMClient.getInstance().getContext();
        if (IMClient.getInstance().isInit()) {
            FileLog.d("emm", "VYService onCreate e***********");
        }
        super.onCreate();
    }

    public void createPingSender() {
        // The null check makes registration happen once, however many times connectServ runs.
        if (pingSender == null) {
            pingSender = new PingSender();
            IntentFilter intentFilter = new IntentFilter(MQTT_PING_ACTION);
            // Without a context the receiver object is still kept, but it is not registered and
            // will receive no alarms.
            if (_applicationContext != null) {
                _applicationContext
                        .registerReceiver(pingSender, intentFilter);
            }
        }
    }

    public void deletePingSender() {
        if (pingSender != null) {
            if (_applicationContext != null) {
                _applicationContext.unregisterReceiver(pingSender);
            }
            // Clearing the field lets a later createPingSender register a fresh receiver.
            pingSender = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("emm", "***onStartCommand");
        // The base implementation calls onStart, which is empty here, so only the return value
        // below decides restart behaviour.
        super.onStartCommand(intent, flags, startId);

        if (IMClient.getInstance().isInit()) {
            FileLog.d("emm", "vyservice onStartCommand return 1");
            _applicationContext = IMClient.getInstance().getContext();
            // Before the client is activated, no connection is attempted and the UI is only
            // notified.
            if (!Utilities.clientActivated) {
                if (IMClient.getInstance().isInit()) {
                    FileLog.d("emm", "vyservice onStartCommand return 2");
                } else {
                    Log.d("emm", "vyservice onStartCommand wait for imclient init***************");
                }

                sendStartBroadcast();
            } else {
                // mqStarted is static on IMClient, so the connection setup below runs at most once
                // per process, even if the service is recreated.
                if (IMClient.mqStarted == true) {
                    if (IMClient.getInstance().isInit()) {
                        FileLog.d("emm", "vyservice onStartCommand return 3");
                    } else {
                        Log.d("emm", "vyservice have started*************************");
                    }
                    sendStartBroadcast();
                } else {

                    // The flag is set before the network work, so a second start command arriving
                    // later takes the broadcast-only branch above.
                    IMClient.mqStarted = true;
                    // 给UI发送广播
                    if (IMClient.getInstance().isNetWorkStart()) {
                        if (IMClient.getInstance().isInit()) {
                            FileLog.d("emm", "vyservice onStartCommand return 4");
                        }
                        sendStartBroadcast();
                    } else {
                        // Setting the network flag first means a repeated call lands in the
                        // broadcast-only branch rather than connecting twice.
                        IMClient.getInstance().setNetWorkStart(true);
                        // If IMClient already holds a binder, this instance connects itself.
                        // Otherwise the service binds to its own class, and conn's
                        // onServiceConnected hands the binder to IMClient and then calls
                        // connectServ.
                        if (IMClient.getInstance().mqBinder != null) {
                            FileLog.d("emm", "vyservice onStartCommand connectServer");
                            connectServ();
                        } else {
                            System.out.println("application="
                                    + _applicationContext);
                            Intent mIntent = new Intent(_applicationContext,
                                    VYService.class);
                            FileLog.d("emm", "vyservice onStartCommand bindService");
                            _applicationContext.bindService(mIntent, conn,
                                    Context.BIND_AUTO_CREATE);
                        }

                        sendStartBroadcast();
                    }
                }
            }
        } else {
            Log.d("emm", "vyservice onStartCommand begin");
            sendStartBroadcast();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here, so a null redelivery is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /***
     * Schedules the repeating keep-alive ping alarm.
     */
    private void scheduleNextPing() {
        // Request code 0 and the same action let disconnectServ build an equal PendingIntent and
        // cancel this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                _applicationContext, 0, new Intent(MQTT_PING_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar wakeUpTime = Calendar.getInstance();
        // With keepAliveSeconds at 120, the first alarm fires 118 seconds from now, just before
        // the keep-alive interval ends.
        wakeUpTime.add(Calendar.SECOND, keepAliveSeconds - 2);
        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The repeat interval is 120 * 1000L = 120000 ms. The long multiplication avoids int
        // overflow, and RTC_WAKEUP wakes the device so the ping can run while it sleeps.
        aMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                wakeUpTime.getTimeInMillis(), keepAliveSeconds * 1000L,
                pendingIntent);
    }

    public void connectServ() {
        // With no account, the method returns before any native state, receiver or alarm is
        // created.
        if (IMClient.getInstance().getAccount() == null
                || IMClient.getInstance().getAccount().isEmpty()) {
            FileLog.d("emm", "connectServ account is null and return ");
        } else {
            createPingSender();
            scheduleNextPing();
            String clientID = IMClient.getInstance().getAccount();
            // The account string serves as the client id, and the session is created with
            // clearsession set to true.
            mqnew(clientID.toCharArray(), true);
            String tokenId = IMClient.getInstance().getTokenId();
            // Credentials are set only when both the account and the token are non-empty.
            if (clientID.isEmpty() == false && tokenId.isEmpty() == false) {
                setnp(clientID.toCharArray(), tokenId.toCharArray());
            }
            // The keep-alive interval is passed as the native connect's third argument, the same
            // value that spaces the ping alarms.
            connect(IMClient.getInstance().getHost().toCharArray(),
                    IMClient.getInstance().getPort(), keepAliveSeconds);
            FileLog.d("emm",
                    "port=" + IMClient.getInstance().getPort() + "clientid="
                            + clientID);
        }
    }

    /**
     * 接收连接结果
     */

    public void onConnect(int result) {
        FileLog.d("emm", "VYService onConnect result=" + result);
        IMClient.getInstance().onConnect(result);
    }

    public void onDisConnect(int rc) {
        FileLog.d("emm", "VYService onDisConnect");
        IMClient.getInstance().onDisConnect(rc);
    }

    /**
     * 接收推送过来的消息
     */
    public void onMessageArrival(String topic, byte[] arrivedMessage,
                                 int payloadLen) {
        // payloadLen is not forwarded; IMClient receives the array as given.
        IMClient.getInstance().onMessageArrival(topic, arrivedMessage);
    }

    public void onLog(int level, String content) {
        IMClient.getInstance().onLog(level, content);
    }

    public void onPublish(int msgid) {
        IMClient.getInstance().onPublishACK(msgid);
    }


    public class MQtoolsBinder extends Binder {
        public VYService getMqToolsService() {
            // This returns the bound service itself, not the mqTools helper.
            return VYService.this;
        }

        public void disconnectServ() {
            // Disconnect and destroy act on the helper created in onCreate, while the receiver and
            // alarm removed below belong to the bound instance.
            mqTools.disconnect();
            mqTools.mqdestroy();
            VYService.this.deletePingSender();
            AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The cancel matches the alarm set in scheduleNextPing because the action and request
            // code are the same.
            aMgr.cancel(PendingIntent.getBroadcast(_applicationContext, 0,
                    new Intent(MQTT_PING_ACTION),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        public void destoryCallBack(String teString) {
            // The argument is ignored; only the listener reference is cleared.
            mqListener = null;
        }

        public int publishMessage(byte[] msgbytes, String topic) {
            FileLog.d("emm", "publish message");
            // Messages are published with qos 1 and not retained. The length comes from the array,
            // and the native return code is passed back unchanged.
            int ret = publish(topic.toCharArray(), msgbytes.length, msgbytes, 1,
                    false);
            FileLog.d("emm", "publish message ret=" + ret);
            return ret;
        }
    }

    public class PingSender extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.d("emm", "PingSender onReceive 1");
            boolean isScreenOn = IMClient.getInstance().isScreenOn();
            // The native loop is pumped only while the screen is off; alarms that fire with the
            // screen on do nothing.
            if (!isScreenOn) {
                FileLog.d("emm", "PingSender onReceive 2");
                mqloop(0, 0);
            }

        }

    }

    static {
        // Loading the library in the static initializer makes the native methods resolvable before
        // any instance calls init or another native method.
        System.loadLibrary("mqtools");
    }

    public native int init();

    public native int mqnew(char[] c, boolean clearsession);

    public native int setnp(char[] c, char[] n);

    public native int connect(char[] host, int port, int timeoutSec);

    public native int reconnect();

    public native int mqloop(int timeout, int interupt);

    public native int disconnect();

    public native void mqdestroy();

    public native int subscribe(char[] topic, int qos);

    public native int publish(char[] topic, int msglen, byte[] msgbyte,
                              int qos, boolean retained);

    public native int unsubscribe(char[] topic);

    public native int cleanup();

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            FileLog.d("emm", "***onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FileLog.d("emm", "***onServiceConnected");
            // Only the first binder is handed to IMClient and followed by connectServ; later
            // connections leave the existing binder in place.
            if (IMClient.getInstance().mqBinder == null) {
                IMClient.getInstance().onVYServiceStarted(
                        (MQtoolsBinder) service);
                FileLog.d("emm", "service started and connect server");
                connectServ();
            }

        }
    };

    private MQListener mqListener;
    private PingSender pingSender;

    public static final String MQTT_PING_ACTION = "info.emm.messenger.MQTools.PING";
    private MyThread mMyThread;
    private VYService mqTools;
    private MQtoolsBinder mBinder;
    private boolean _sendBroadCast = false;

    class MyThread extends Thread {
        @Override
        public void run() {

        }
    }

    // 维持心跳
    private static short keepAliveSeconds = 120;
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Static and volatile so that every instance, including the mqTools helper, reads the latest
     * context set by onCreate or onStartCommand.
     */
    private static volatile Context _applicationContext = null;
}
