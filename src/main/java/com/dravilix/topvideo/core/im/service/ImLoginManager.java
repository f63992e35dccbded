/*
 * Keeps the device, and when an app user is signed in that user too, logged in to the IM server
 * over an RpcClient, and retries after failures. The public request methods, the RPC disconnect
 * listener and two broadcast receivers queue messages for a LoginHandler on its own HandlerThread.
 * Login, logout and close therefore run one at a time on that thread while holding LOGIN_LOCK. A
 * full login fetches the host and port over HTTP, connects, sends a terminate login for the device
 * uid and then a login verify for the user. Each step blocks in LOGIN_LOCK.wait for up to a minute
 * until its callback notifies. The flags loggedIn, userVerified, doingLogin and lastLoginRequest
 * are shared with the callbacks and decide whether a new attempt runs or only the user step is
 * redone.
 */
package com.dravilix.topvideo.core.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.http.WebUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.probuf.Message.LoginVerifyResponse;
import com.dravilix.probuf.Message.LogoutResponse;
import com.dravilix.probuf.Message.TerminateLoginResponse;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.rpc.api.ConnectionListener;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.api.RpcClient;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.im.callback.ChatEventListener;
import com.dravilix.topvideo.core.im.callback.ImProtoCallback;
import com.dravilix.topvideo.core.im.parser.ChatStringUtils;
import com.dravilix.topvideo.core.im.protocol.RpcConnectInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ImLoginManager {

    private static final String TAG = "IMLoginManager";

    /**
     * Upper bound for each blocking wait on LOGIN_LOCK (connect, terminate login, verify, logout);
     * a step with no callback within 60 000 ms counts as failed.
     */
    private static final int WAIT_TIMEOUT_MS = 60 * 1000;
    /**
     * Delay before the next attempt after a failed doLogin; the retry carries the same attempt
     * count, which the handler turns into count + 1.
     */
    private static final int RETRY_DELAY_MS = 3000;
    private static final String LOGIN_HANDLER_THREAD_NAME = "IM_LOGIN_HANDLER";
    /**
     * Monitor held by the handler thread for every login, logout and close, and used by wait and
     * by the callbacks' notify; wait releases it so the RPC callbacks can enter and notify.
     */
    private static final Object LOGIN_LOCK = new Object();
    /**
     * Guards RpcConnectListener.state so a repeated event of the same kind does not wake the
     * waiting thread twice.
     */
    private static final Object CALLBACK_LOCK = new Object();

    private Context context;

    private RpcClient rpcClient;
    private ImProtoCallback messageSender;

    private String uid;
    private String userId;

    /**
     * True only while doLogin runs; needLogin refuses a new attempt while it is set.
     */
    private volatile boolean doingLogin = false;
    /**
     * Outcome of the terminate login step for the device uid; cleared by closeRpc.
     */
    private volatile boolean loggedIn = false;
    /**
     * Whether the server accepted the app user; false while loggedIn is true means only the user
     * step needs redoing.
     */
    private volatile boolean userVerified = false;
    /**
     * Highest attempt count that has started doLogin; it starts at 0 and only grows, and needLogin
     * admits only a greater count, so stale or duplicate login messages are dropped.
     */
    private volatile long lastLoginRequest = 0L;

    private HandlerThread handlerThread;
    private LoginHandler handler;

    /**
     * Plain HashSet: callers add and remove listeners while notifications iterate it on the
     * handler thread.
     */
    private Set<ChatEventListener> listeners = new HashSet<ChatEventListener>();

    /**
     * Registers the disconnect listener and both receivers and starts the handler thread; no login
     * starts until a request or broadcast queues one.
     */
    protected ImLoginManager(Context context, RpcClient rpcClient, ImProtoCallback messageSender) {
        this.context = context.getApplicationContext();
        this.rpcClient = rpcClient;
        this.messageSender = messageSender;
        this.uid = DeviceUtils.getUuid(this.context);
        this.rpcClient.addConnectionListener(rpcConnectListener);
        this.handlerThread = new HandlerThread(LOGIN_HANDLER_THREAD_NAME);
        this.handlerThread.start();
        this.handler = new LoginHandler(handlerThread.getLooper());
        registerReceivers();
    }

    /**
     * Registers the same receiver for connectivity changes and for the app's login-status action;
     * each registration has its own try, so a failure in one still lets the other go through.
     */
    private void registerReceivers() {
        try {
            IntentFilter networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, networkIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter networkIntentFilter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
            // From API 33 the login-status receiver is registered as not exported, so broadcasts
            // from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(connectivityReceiver, networkIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(connectivityReceiver, networkIntentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "registerReceiver ok !!!");
    }

    /**
     * Asks the HTTP endpoint for the IM host and port, sending the device uid and app version; any
     * exception from the request or parsing reaches doLogin, which treats it as a failed attempt
     * and schedules a retry.
     */
    private RpcConnectInfo fetchConnectInfo() throws Exception {
        // load connect info
        Log.i(TAG, "Load http, get ip port info.");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("ver", DisplayUtils.getVersionName(context));
        String json = WebUtils.doGet(ApiConfig.URL_IM_CONNECT_INFO, params);
        RpcConnectInfo connectInfo = JacksonUtils.shareJacksonUtils().parseJson2Obj(json, RpcConnectInfo.class);
        Log.i(TAG, "RpcConnectInfo : " + connectInfo);
        return connectInfo;
    }

    /**
     * Long-lived listener added in the constructor: on any disconnect it queues a close and then a
     * retry, so the handler runs the close before the new login.
     */
    private ConnectionListener rpcConnectListener = new ConnectionListener() {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "Connect onDisconnected");
            requestClose();
            scheduleLoginRetry();
        }
    };

    /**
     * Needs LOGIN_LOCK held, as the handler holds it around doLogin. A temporary
     * RpcConnectListener wakes the wait on its first connect or disconnect event; after that, or
     * after 60 s, it is removed and silenced, and its connected flag, still false on timeout, is
     * the result.
     */
    private boolean connectSocket(String ip, int port) throws InterruptedException {
        Log.i(TAG, "Connect socket host:" + ip + ", port:" + port);
        RpcConnectListener connectListener = new RpcConnectListener();
        rpcClient.addConnectionListener(connectListener);
        rpcClient.connect(ip, port);
        LOGIN_LOCK.wait(WAIT_TIMEOUT_MS);
        rpcClient.removeConnectionListener(connectListener);
        // it may success or time out, any way , it has callback
        connectListener.callbackDone = true;
        return connectListener.connected;
    }

    /**
     * The user step runs only when the device step succeeded, so a failed terminate login skips
     * loginVerify.
     */
    private boolean loginForTerminate() throws InterruptedException {
        boolean success = terminateLogin();
        Log.i(TAG, "loginForTerminate success:" + success);
        return success && loginVerify();
    }

    /**
     * Sends the terminate login for the device uid and blocks until TerminateLoginCallback
     * notifies or the wait times out; loggedIn takes the callback's success, still false on
     * timeout, and listeners get onLoginForTerminate only on success.
     */
    private boolean terminateLogin() throws InterruptedException {
        String uid = this.uid;
        String appName = context.getPackageName();
        TerminateLoginCallback callback = new TerminateLoginCallback(uid);
        messageSender.terminateLogin(uid, DisplayUtils.getVersionName(context), DisplayUtils.getSystemVersion(), ChannelUtils.getChannel(context), appName, callback);
        LOGIN_LOCK.wait(WAIT_TIMEOUT_MS);
        // if wait time out, it has not call back
        callback.timedOut = true;
        loggedIn = callback.success;
        if (loggedIn) {
            for (ChatEventListener listener : listeners) {
                listener.onLoginForTerminate(this.uid);
            }
        }
        return loggedIn;
    }

    /**
     * Reads the signed-in user name from LoginManager on each call. With no user it returns true,
     * so device-only login counts as success; otherwise it sends login verify, waits up to 60 s,
     * stores the outcome in userVerified, notifies listeners on success and clears userId on
     * failure.
     */
    private boolean loginVerify() throws InterruptedException {
        userId = LoginManager.getInstance(context).getUserName();
        boolean isSuccess = true;
        if (TextUtils.isEmpty(userId)) {
            Log.i(TAG, "Didn't http login for user, so don't do login for user.");
        } else {
            LoginVerifyCallback callback = new LoginVerifyCallback();
            messageSender.loginVerify(uid, userId, null, callback);
            LOGIN_LOCK.wait(WAIT_TIMEOUT_MS);
            // if wait time out, it has not call back
            callback.timedOut = true;

            userVerified = callback.success;
            Log.i(TAG, "loginVerify success:" + callback.success + ", userId:" + userId);
            if (userVerified) {
                for (ChatEventListener listener : listeners) {
                    listener.onLoginForUser(uid, userId);
                }
            } else {
                userId = null;
            }
            isSuccess = userVerified;
        }
        return isSuccess;
    }

    /**
     * Posts MSG_LOGIN carrying retryTimes after delayMs. Nothing is posted when the network is
     * unusable or after destroy nulled the handler, so retries stop until a connectivity or login
     * broadcast queues one.
     */
    private void scheduleLogin(long retryTimes, long delayMs) {
        try {
            if (NetworkUtils.isNetworkUsable(context) && handler != null) {
                Message msg = Message.obtain();
                msg.what = LoginHandler.MSG_LOGIN;
                Bundle bundle = new Bundle();
                bundle.putLong(LoginHandler.LOGIN_TIMES_KEY, retryTimes);
                msg.setData(bundle);
                handler.sendMessageDelayed(msg, delayMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread with LOGIN_LOCK held and rechecks needLogin. It either redoes
     * only the user step on a live connection or builds a new connection, and any failure, thrown
     * or not, closes the RPC state and reposts the same count after 3 s. Example: with
     * lastLoginRequest 4, a message carrying 4 arrives as 5, and 5 > 4 so it runs; on failure 5 is
     * reposted and arrives as 6.
     */
    private void doLogin(long requestTime) {
        if (needLogin(requestTime)) {
            Log.w(TAG, "Start doLogin rpc " + requestTime);

            boolean loginSuccess = false;
            boolean isReconnect = false;
            RpcConnectInfo connectInfo = null;

            this.lastLoginRequest = requestTime;
            this.doingLogin = true;

            try {
                if (isOnlyLoginUser()) {
                    loginSuccess = loginVerify();
                } else {
                    // re-create connection
                    isReconnect = true;
                    connectInfo = fetchConnectInfo();
                    if (connectSocket(connectInfo.ip, connectInfo.port)) {
                        // on IM server connected, do login immediately
                        loginSuccess = loginForTerminate();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so an exception cannot leave needLogin refusing every later
                // attempt.
                doingLogin = false;
            }

            Log.i(TAG, "reconnect:" + isReconnect);
            if (!loginSuccess) {
                closeRpc();
                scheduleLogin(requestTime, RETRY_DELAY_MS);
            }

            Log.w(TAG, "End doLogin rpc " + requestTime + ", loginSuccess:" + loginSuccess);
        }
    }

    /**
     * Sends logout for the verified user and waits up to 60 s; whatever the outcome, finally
     * clears userId and userVerified, while the device login stays as it was.
     */
    private void logoutUser() {
        try {
            if (canLogout()) {
                LogoutCallback callback = new LogoutCallback();
                messageSender.logout(uid, userId, callback);
                LOGIN_LOCK.wait(WAIT_TIMEOUT_MS);
                callback.done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            userId = null;
            userVerified = false;
        }
    }

    /**
     * Resets all login flags before telling rpcClient to disconnect, so the next needLogin sees a
     * logged-out state and isOnlyLoginUser forces a full reconnect.
     */
    private void closeRpc() {
        Log.i(TAG, "Do close rpc ");
        doingLogin = false;
        userVerified = false;
        loggedIn = false;
        userId = null;
        rpcClient.onDisconnected();
    }

    private boolean isRpcConnected() {
        return rpcClient.onConnected();
    }

    /**
     * True only when the network is usable, no attempt is running, the device or user is not
     * logged in, and the count is above lastLoginRequest. A count equal to Long.MAX_VALUE is
     * refused in every case.
     */
    private boolean needLogin(long retryTimes) {
        boolean needLogin = NetworkUtils.isNetworkUsable(this.context) && !doingLogin && (!loggedIn || !userVerified);
        if (needLogin) {
            long currentTimesRequest = retryTimes;
            boolean isNewRequest = currentTimesRequest == Long.MAX_VALUE;
            if (isNewRequest) {
                currentTimesRequest = 0L;
            }
            needLogin = (!isNewRequest && currentTimesRequest > this.lastLoginRequest);
        }
        Log.i(TAG, "needLogin " + needLogin);
        return needLogin;
    }

    /**
     * True when the connection is up and the device is logged in but the user is not, letting
     * doLogin skip reconnecting and run only loginVerify.
     */
    private boolean isOnlyLoginUser() {
        boolean onlyLoginUser = isRpcConnected() && loggedIn && !userVerified;
        Log.i(TAG, "onlyloginUser " + onlyLoginUser);
        return onlyLoginUser;
    }

    private boolean canLogout() {
        return isRpcConnected() && userVerified;
    }

    /**
     * Reposts the last attempt count, which the handler turns into count + 1, the next value
     * needLogin admits.
     */
    public void scheduleLoginRetry() {
        scheduleLogin(this.lastLoginRequest, 0L);
    }

    /**
     * Queued rather than run here so logout is serialized with login and close; a pending logout
     * is dropped if a login message is handled first.
     */
    public void requestLogout() {
        try {
            if (handler != null) {
                handler.sendEmptyMessage(LoginHandler.MSG_LOGOUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler adds 1 to requestTimes before comparing it with lastLoginRequest, so any value
     * below lastLoginRequest is ignored.
     */
    public void requestLogin(long requestTimes) {
        scheduleLogin(requestTimes, 0L);
    }

    public void requestClose() {
        try {
            if (handler != null) {
                handler.sendEmptyMessage(LoginHandler.MSG_CLOSE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quits the handler thread, which discards queued messages, then closes on the calling thread
     * and detaches the listener and receiver; one unregisterReceiver removes both registrations,
     * and the nulled handler turns every later request method into a no-op.
     */
    public void destroy() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        closeRpc();
        rpcClient.removeConnectionListener(rpcConnectListener);
        context.unregisterReceiver(connectivityReceiver);
        this.handlerThread = null;
        this.handler = null;
    }

    /**
     * Runs destroy when the instance is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    /**
     * Per-connect listener for connectSocket: state records the last event kind so a repeated
     * event of that kind is ignored, and callbackDone, set once connectSocket stops waiting,
     * silences it entirely.
     */
    private class RpcConnectListener implements ConnectionListener {

        private static final int STATE_NONE = 0;
        private static final int STATE_CONNECTED = 1;
        private static final int STATE_DISCONNECTED = 2;

        private volatile int state = STATE_NONE;
        private volatile boolean connected;
        private volatile boolean callbackDone = false;

        @Override
        public void onConnected() {
            Log.i(TAG, "LoginRpcConnectListener onConnected. hasCallback:" + callbackDone);
            if (!callbackDone) {
                synchronized (CALLBACK_LOCK) {
                    if (state == STATE_CONNECTED) {
                        return;
                    }
                    state = STATE_CONNECTED;
                }
                // Set before notify so the woken thread reads the result of this event.
                connected = true;
                synchronized (LOGIN_LOCK) {
                    LOGIN_LOCK.notify();
                }
            }
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "LoginRpcConnectListener onDisconnected.");
            if (!callbackDone) {
                synchronized (CALLBACK_LOCK) {
                    if (state == STATE_DISCONNECTED) {
                        return;
                    }
                    state = STATE_DISCONNECTED;
                }
                connected = false;
                synchronized (LOGIN_LOCK) {
                    LOGIN_LOCK.notify();
                }
                Log.i(TAG, "Connection closed.");
            }
        }
    };

    /**
     * Success needs no RPC error, success code 1, a positive user id and that id matching userId;
     * any reply before the timeout wakes loginVerify, success or not.
     */
    private class LoginVerifyCallback implements ResponseCallback<LoginVerifyResponse> {

        private volatile boolean success = false;
        private volatile boolean timedOut = false;

        @Override
        public void deliver(int seq, RpcControllerState error, LoginVerifyResponse responseMessage) {
            if (!timedOut) {
                if (!error.isFailed() && responseMessage.getSuccess() == 1 && responseMessage.getUserid() > 0 && ChatStringUtils.isIntEqual(userId, responseMessage.getUserid())) {
                    success = true;
                } else {
                    Log.i(TAG, "LoginVerifyCallback rpc failed, [seq=" + error.getSeq() + ", error_code=" + error.getErrorCode() + ", " + error.getErrorText() + "]");
                }
                synchronized (LOGIN_LOCK) {
                    LOGIN_LOCK.notify();
                }
            }
        }
    }

    /**
     * Accepts the reply only if it reports success 1 and echoes the uid captured when the request
     * was sent; a reply carrying another uid counts as failure.
     */
    private class TerminateLoginCallback implements ResponseCallback<TerminateLoginResponse> {

        private String expectedUid;
        private volatile boolean success = false;
        private volatile boolean timedOut = false;

        private TerminateLoginCallback(String expectedUid) {
            this.expectedUid = expectedUid;
        }

        @Override
        public void deliver(int seq, RpcControllerState error, TerminateLoginResponse responseMessage) {
            if (!timedOut) {
                if (!error.isFailed() && responseMessage.getSuccess() == 1 && !TextUtils.isEmpty(responseMessage.getUid()) && responseMessage.getUid().equals(expectedUid)) {
                    success = true;
                } else {
                    Log.i(TAG, "TerminateLoginCallback rpc failed, [seq=" + error.getSeq() + ", error_code=" + error.getErrorCode() + ", " + error.getErrorText() + "]");
                }
                synchronized (LOGIN_LOCK) {
                    LOGIN_LOCK.notify();
                }
            }
        }
    }

    /**
     * Only wakes logoutUser; the outcome is logged but not returned, since logoutUser clears the
     * user state either way.
     */
    private class LogoutCallback implements ResponseCallback<LogoutResponse> {

        private volatile boolean done = false;

        @Override
        public void deliver(int seq, RpcControllerState error, LogoutResponse responseMessage) {
            if (!done) {
                if (!error.isFailed() && responseMessage.getSuccess() == 1) {
                    Log.i(TAG, "Logout success.");
                } else {
                    Log.i(TAG, "LogOutCallback rpc failed, [seq=" + error.getSeq() + ", error_code=" + error.getErrorCode() + ", " + error.getErrorText() + "]");
                }
                synchronized (LOGIN_LOCK) {
                    LOGIN_LOCK.notify();
                }
            }
        }
    };

    /**
     * Runs on the IM_LOGIN_HANDLER thread, so login, logout and close never overlap; each case
     * takes LOGIN_LOCK because the steps inside wait on it.
     */
    private class LoginHandler extends Handler {

        private static final String LOGIN_TIMES_KEY = "login_times";
        private static final int MSG_LOGIN = 1;
        private static final int MSG_LOGOUT = 2;
        private static final int MSG_CLOSE = 3;

        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg " + msg.what + ", thread id=" + Thread.currentThread().getId());
            switch (msg.what) {
                case MSG_LOGIN:
                    // Drops queued login and logout messages so a burst of requests yields one
                    // attempt; a logout still queued is discarded.
                    removeMessages(MSG_LOGIN);
                    removeMessages(MSG_LOGOUT);
                    // Each handled message advances the attempt count by one; needLogin is checked
                    // here before taking the lock and again inside doLogin.
                    long currentRequestTimes = msg.getData().getLong(LOGIN_TIMES_KEY) + 1;
                    Log.i(TAG, "Request login rpc " + currentRequestTimes);
                    if (needLogin(currentRequestTimes)) {
                        synchronized (LOGIN_LOCK) {
                            doLogin(currentRequestTimes);
                        }
                    }
                    break;
                case MSG_LOGOUT:
                    removeMessages(MSG_LOGOUT);
                    if (canLogout()) {
                        synchronized (LOGIN_LOCK) {
                            logoutUser();
                        }
                    }
                    break;
                case MSG_CLOSE:
                    removeMessages(MSG_CLOSE);
                    Log.i(TAG, "Start close rpc ");
                    synchronized (LOGIN_LOCK) {
                        closeRpc();
                    }
                    break;
            }
        }
    }

    /**
     * Turns connectivity changes and the app's login-status broadcast into queued retry, close or
     * logout messages.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        private boolean firstReceive = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Log.i(TAG, "receiver broadcast!!!");
                boolean usefulNetwork = NetworkUtils.isNetworkUsable(ImLoginManager.this.context);
                // The first connectivity broadcast with a usable network starts no retry, but an
                // unusable network queues a close on any broadcast, first or not.
                if (usefulNetwork && !firstReceive) {
                    scheduleLoginRetry();
                } else if (!usefulNetwork) {
                    Log.i(TAG, "network is un available or not wifi, close connection!");
                    requestClose();
                }
                firstReceive = false;

            } else if ("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED".equals(action)) {
                // A missing extra reads as 3, which matches neither branch and is ignored.
                int state = intent.getIntExtra("login_state", 3);
                // 4: user logged out, 1: user logged in
                if (4 == state) {
                    requestLogout();
                } else if (1 == state) {
                    scheduleLoginRetry();
                }
            }
        }
    };

    /**
     * Null is ignored, and the set drops duplicates, so each listener is notified once per event.
     */
    public void addListener(ChatEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChatEventListener listener) {
        listeners.remove(listener);
    }

}
