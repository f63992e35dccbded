package com.dravilix.topvideo.core.im.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;

import com.google.protobuf.Message;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.rpc.api.MessageReceiver;
import com.dravilix.rpc.service.RpcService;
import com.dravilix.topvideo.core.im.ReportManager;
import com.dravilix.topvideo.core.im.callback.ChatEventListener;
import com.dravilix.topvideo.core.im.callback.ImProtoCallback;
import com.dravilix.topvideo.core.im.callback.ProtoCallback;
import com.dravilix.topvideo.core.im.dispatch.PushMessageHandler;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.NotificationUtil;

public class IMService extends RpcService {

    /**
     * This id is shared with ClearNotifyService, which clears it.
     */
    private static final int NOTIFICATION_ID = 10017066;

    private ImLoginManager connectionManager;
    private ReportManager chatMessenger;

    private String deviceId;

    private ImProtoCallback chatStore;

    public class ServiceBinder extends Binder{

        public IMService getService() {
            return IMService.this;
        }
    }

    private ServiceBinder binder = new ServiceBinder();

    /**
     * Handlers are keyed by RPC message type; types with no handler are dropped.
     */
    private SparseArray<ProtoCallback> messageHandlers = new SparseArray<ProtoCallback>();

    private MessageReceiver<Message> rpcListener = new MessageReceiver<Message>() {

        @Override
        public void receive(int type, RpcControllerState controller, Message msg) {
            ProtoCallback handler = messageHandlers.get(type);
            if (null != handler) {
                handler.onResponse(type, controller, msg);
            }
        }
    };

    private ChatEventListener authListener = new ChatEventListener() {
        @Override
        public void onLoginForTerminate(String uid) {
            chatMessenger.reportMyLocation(deviceId, null);
        }

        @Override
        public void onLoginForUser(String uid, String userId) {
            chatMessenger.reportMyLocation(deviceId, userId);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes into the foreground before any connection work begins.
        startForegroundNotification();
        deviceId = DeviceUtils.getUuid(this);
        // 消息接发的分发类
        chatStore = new MessageSender(this);
        // This must come after chatStore is built, because the login manager and the reporter both
        // take it.
        connectionManager = new ImLoginManager(this, this, chatStore);
        chatMessenger = new ReportManager(this, chatStore);
        // 103: 推送消息
        messageHandlers.put(103, new PushMessageHandler(this));
        // The receiver is registered only for type 103, which has a handler.
        addReceiver(103, rpcListener);
        connectionManager.addListener(authListener);
        // Login starts only once its listener is attached, so the first auth event is reported.
        connectionManager.scheduleLoginRetry();
    }

    @SuppressWarnings("Deprecation")
    private void startForegroundNotification() {
        // Below API 18 an empty Notification is used directly. On later versions the notification
        // is posted and then ClearNotifyService is started under the same id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else {
            startForeground(NOTIFICATION_ID, NotificationUtil.createEmptyNotification(this));
            try {
                Intent clearService = new Intent(this, ClearNotifyService.class);
                clearService.putExtra(ClearNotifyService.NOTIFY_ID, NOTIFICATION_ID);
                startService(clearService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the message dispatcher built in onCreate.
     */
    public ImProtoCallback startMonitor() {
        return chatStore;
    }

    public void addAuthListener(ChatEventListener listener) {
        if (null != connectionManager) {
            connectionManager.addListener(listener);
        }
    }

    public void removeAuthListener(ChatEventListener listener) {
        if (null != connectionManager) {
            connectionManager.removeListener(listener);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if (null != connectionManager) {
            connectionManager.removeListener(authListener);
            connectionManager.destroy();
        }
        // Each registered handler gets onStart during teardown, before the receiver is removed.
        for (int i = 0; i < messageHandlers.size(); i ++) {
            int type = messageHandlers.keyAt(i);
            ProtoCallback handler = messageHandlers.get(type);
            if (null != handler) {
                handler.onStart();
            }
        }
        removeReceiver(rpcListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
