/*
 * Runs one call at a time through a state machine held in mStatus. Local actions (dial, answer,
 * hangup, cancelDial, reject) and signaling events (incoming dial, answer, reject, cancel, hangup,
 * error) move the status between idle, dialing, being called, answering and connecting. Requests
 * go out through the attached iSignalingChannel, media through iMediaEngine's joinRoom and
 * leaveRoom, and each step is mirrored to an optional ICallTransaction. One Timer counts dialing
 * or call seconds, and a Handler-posted keep-alive repeats every 5 seconds until the call ends.
 * Most endings pass through the private hangup, which resets state and notifies listeners; events
 * raised while no listener is registered are queued and replayed to the first one added.
 */
package com.mimelor.rtcsdk;

import android.os.Handler;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.rtcsdk.bean.AccountChangeItem;
import com.mimelor.rtcsdk.logs.ICallTransaction;
import com.mimelor.sdk.config.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CallManager implements iSignalingChannel.SignalingChannelListener, iMediaEngine.MediaEngineListener {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DIALING = 1;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_BEING_CALLED = 3;
    public static final int STATUS_ANSWERING = 4;

    /**
     * Reason codes handed to CallListener.onDisconnected, and to the transaction log where passed
     * on.
     */
    public static final int DISCONNECTED_REASON_DIALING_FAILED = 2;
    public static final int DISCONNECTED_REASON_MEDIA_DISCONNECTED = 3;

    /**
     * Reasons used when the remote side, the dialing timeout or a failed keep-alive ends the call.
     */
    public static final int DISCONNECTED_REASON_DIALING_TIMEOUT = 0;
    public static final int DISCONNECTED_REASON_ON_HANGUP = 1;
    public static final int DISCONNECTED_REASON_ON_REJECTED = 4;
    public static final int DISCONNECTED_REASON_ON_CANCELLED = 6;

    /**
     * Reasons used when this side ends the call, plus a signaling channel failure.
     */
    public static final int DISCONNECTED_REASON_HANGUP = 7;
    public static final int DISCONNECTED_REASON_SIGNALING_CHANNEL_ERROR = 8;
    public static final int DISCONNECTED_REASON_CANCEL = 9;
    public static final int DISCONNECTED_REASON_REJECT = 10;

    public static final int DISCONNECTED_REASON_ANSWER_FAILED = 5;
    /**
     * Passed through unchanged when the server reports it as a dial error, and also used when a
     * remote hangup arrives with reason 0.
     */
    public static final int DISCONNECTED_REASON_INSUFFICIENT_ACCOUNT = 4000005;

    /**
     * Both are counts of one-second dialing timer ticks: a reminder at tick 30 and a cancel at
     * tick 60.
     */
    private static final int DIALING_TIMEOUT = 60;
    private static final int DIALING_REMIND_TIMEOUT = 30;

    /**
     * Decides which id is sent as 0 in keep-alive and hangup requests; it is set only when a dial
     * or answer request succeeds.
     */
    private static final int CALLING_TYPE_DIALING = 0;
    private static final int CALLING_TYPE_ANSWER = 1;

    private iSignalingChannel mSignalingChannel;
    private iMediaEngine mMediaEngine;

    private ICallTransaction mTransaction;

    private int mStatus;//call state
    /**
     * Server id of the current call; every incoming event's commId is compared with it so events
     * for other calls are ignored.
     */
    private int mCommId;
    /**
     * The caller's id: the login user when dialing, the dialer when being called.
     */
    private int mUserId;
    /**
     * The callee's id: the dialed host when dialing, the login user when being called.
     */
    private int mHostId;
    private int mCallingType;//0. dialing 1. answer

    private int mDialingTime;//seconds since dialing started
    /**
     * Seconds since the call connected, reported to listeners on each tick.
     */
    private int mCallingTime;

    private Handler mHandler;
    /**
     * Shared by the dialing and calling phases; starting either one cancels whatever Timer was
     * running.
     */
    private Timer mTimer;

    /**
     * Sends one keep-alive request. On success it reschedules itself 5 seconds later, so the loop
     * runs until the status returns to idle. On failure it ends the call with ON_HANGUP, sending
     * no hangup request but leaving the media room.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            // the caller sends 0 as fromId, the answerer sends 0 as hostId
            int fromId = mCallingType == CALLING_TYPE_DIALING ? 0 : mUserId;
            int hostId = mCallingType == CALLING_TYPE_ANSWER ? 0 : mHostId;
            mSignalingChannel.sendKeepAliveRequest(fromId, hostId, mCommId, new iSignalingChannel.RequestCallBack() {
                @Override
                public void onSuccess(int commId) {
                    // A response can arrive after hangup has already removed the pending runnable;
                    // without this check it would restart the loop on an idle call.
                    if (mStatus != STATUS_IDLE) {
                        mHandler.postDelayed(keepAliveRunnable, 5 * 1000L);
                    }
                }

                @Override
                public void onError(int reason, int errorcode) {
                    if (mTransaction != null) {
                        mTransaction.onKeepLiveBreak(reason);
                    }
                    hangup(DISCONNECTED_REASON_ON_HANGUP, false, true);
                }
            });

        }
    };

    private List<CallListener> mListeners = new ArrayList<>();
    /**
     * Events raised while mListeners is empty, in order; replayed and cleared when the first
     * listener is added.
     */
    private List<CallbackAction> mBlockCallbackActions = new ArrayList<>();

    private static CallManager instance;


    /**
     * Lazily created singleton. The constructor's no-argument Handler binds to the calling
     * thread's Looper, so the first call must come from a thread that has one, and all timer ticks
     * and keep-alives then run on that thread.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    private CallManager() {
        super();
        mHandler = new Handler();
    }

    public int getRoomId() {
        return mCommId;
    }

    public ICallTransaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(ICallTransaction t) {
        mTransaction = t;
    }

    public synchronized void addListener(CallListener listener) {
        LogUtils.i(getClass().getName(), "addListener:" + mListeners.size());

        if (listener != null) {
            mListeners.add(listener);
            if (mListeners.size() == 1) {//first listener replays all events that occurred while no listener existed
                // During replay the list already holds this listener, so each replayed event is
                // delivered directly instead of being queued again.
                recallBlockedCallbackAction();
            }
        }
    }

    public synchronized void removeListener(CallListener listener) {
        LogUtils.i(getClass().getName(), "removeListener:" + mListeners.size());

        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void attachMediaEngine(iMediaEngine mediaEngine) {
        this.mMediaEngine = mediaEngine;
        this.mMediaEngine.setListener(this);
    }

    public void detachMediaEngine() {
        if (mMediaEngine != null) {
            mMediaEngine.setListener(null);
            mMediaEngine = null;
        }
    }

    public void attachSignalingChannel(iSignalingChannel signalingChannel) {
        this.mSignalingChannel = signalingChannel;
        this.mSignalingChannel.setListener(this);
    }

    /**
     * Unlike detachMediaEngine there is no null check, so this must follow attachSignalingChannel.
     */
    public void detachSignalingChannel() {
        this.mSignalingChannel.setListener(null);
        this.mSignalingChannel = null;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Accepted only while idle. The status and dialing timer are set before the request goes out,
     * so the 60-second timeout also covers waiting for the server. A login user id that does not
     * parse becomes 0 through IntegerUtil.
     */
    public synchronized void dial(int hostId) {
        LogUtils.i(getClass().getName(), "dial:" + hostId + ", status:" + mStatus + ",commId:" + mCommId);

        if (mStatus == STATUS_IDLE) {
            mStatus = STATUS_DIALING;
            mHostId = hostId;

            final User user = AccountSdk.getInstance().getLoginUser();
            mUserId = IntegerUtil.format(user.getUserId());
            startDialingTimer();

            if (mTransaction != null) {
                mTransaction.dial(hostId);
            }
            mSignalingChannel.sendDialRequest(hostId, new iSignalingChannel.RequestCallBack() {
                @Override
                public void onSuccess(int commId) {
                    if (mTransaction != null) {
                        mTransaction.dialSuccess(commId);
                    }
                    if (mStatus == STATUS_IDLE) {
                        return;
                    }

                    // mCommId is stored only here, so until the server replies the previous call's
                    // id is still held.
                    mCallingType = CALLING_TYPE_DIALING;
                    mCommId = commId;
                    startKeepAlive();
                }

                @Override
                public void onError(int reason, int errorcode) {
                    if (mTransaction != null) {
                        mTransaction.dialFail(reason);
                    }

                    // The error path resets state directly rather than through hangup: no
                    // keep-alive has started yet and no media room was joined.
                    stopTimer();
                    mStatus = STATUS_IDLE;
                    // Example: reason 4000005 is reported as 4000005; any other reason, such as 8,
                    // is reported as DIALING_FAILED (2).
                    callbackOnDisconnected(reason == DISCONNECTED_REASON_INSUFFICIENT_ACCOUNT ? DISCONNECTED_REASON_INSUFFICIENT_ACCOUNT : DISCONNECTED_REASON_DIALING_FAILED, errorcode);
                }
            });
        }
    }

    /**
     * Accepted only while being called; the ANSWERING status set below blocks a second answer
     * while the request is pending.
     */
    public synchronized void answer() {
        LogUtils.i(getClass().getName(), "answer, status:" + mStatus + ",commId:" + mCommId);

        if (mStatus == STATUS_BEING_CALLED) {

            if (mTransaction != null) {
                mTransaction.answer();
            }

            mStatus = STATUS_ANSWERING;
            mSignalingChannel.sendAnswerRequest(mUserId, mCommId, new iSignalingChannel.RequestCallBack() {
                @Override
                public void onSuccess(int commId) {
                    if (mTransaction != null) {
                        mTransaction.answerSuccess();
                    }

                    // On success the call counts as connected at once: the calling timer and
                    // keep-alive start and the media room for mCommId is joined before listeners
                    // are told.
                    mCallingType = CALLING_TYPE_ANSWER;
                    startCallingTimer();
                    startKeepAlive();
                    mStatus = STATUS_CONNECTING;
                    mMediaEngine.joinRoom(mCommId, "");
                    callbackOnConnected();
                }

                @Override
                public void onError(int reason, int errorcode) {
                    if (mTransaction != null) {
                        mTransaction.answerFail(reason);
                    }
                    // Only the status is reset here; the other failure paths go through hangup and
                    // also stop timers.
                    mStatus = STATUS_IDLE;
                    callbackOnDisconnected(DISCONNECTED_REASON_ANSWER_FAILED, errorcode);
                }
            });
        }
    }

    /**
     * A call ended by the user: notifies the server and leaves the media room.
     */
    public synchronized void hangup() {
        LogUtils.i(getClass().getName(), "hangup, status:" + mStatus + ",commId:" + mCommId);

        hangup(DISCONNECTED_REASON_HANGUP, true, true);
    }

    /**
     * Runs in any status. The cancel request's result only reaches the transaction log; local
     * state is reset at once with CANCEL, without a hangup request or leaving the room.
     */
    public synchronized void cancelDial() {
        LogUtils.i(getClass().getName(), "cancel dial, status:" + mStatus + ",commId:" + mCommId);
        if (mTransaction != null) {
            mTransaction.cancelDial();
        }

        mSignalingChannel.sendCancelDialRequest(mHostId, mCommId, new iSignalingChannel.RequestCallBack() {
            @Override
            public void onSuccess(int commId) {
                if (mTransaction != null) {
                    mTransaction.cancelDialSuccess();
                }
            }

            @Override
            public void onError(int reason, int errorcode) {
                if (mTransaction != null) {
                    mTransaction.cancelDialFail(reason);
                }
            }
        });
        hangup(DISCONNECTED_REASON_CANCEL);
    }

    /**
     * Same shape as cancelDial: the reject result only reaches the transaction log, and the call
     * ends locally at once with REJECT.
     */
    public synchronized void reject() {
        LogUtils.i(getClass().getName(), "reject, status:" + mStatus + ",commId:" + mCommId);

        if (mTransaction != null) {
            mTransaction.refuse();
        }

        mSignalingChannel.sendRejectRequest(mUserId, mCommId, new iSignalingChannel.RequestCallBack() {
            @Override
            public void onSuccess(int commId) {
                if (mTransaction != null) {
                    mTransaction.refuseSuccess();
                }
            }

            @Override
            public void onError(int reason, int errorcode) {
                if (mTransaction != null) {
                    mTransaction.refuseFail(reason);
                }
            }
        });
        hangup(DISCONNECTED_REASON_REJECT);
    }

    /**
     * Both toggles need an attached media engine.
     */
    public void toggleCamera() {
        mMediaEngine.switchCamera();
    }

    public void toggleBlur() {
        mMediaEngine.toggleBlur();
    }

    /**
     * Media connection changes nothing here; the status was already set to CONNECTING when the
     * room was joined.
     */
    @Override
    public synchronized void onConnected() {
        LogUtils.i(getClass().getName(), "on connnected, status:" + mStatus + ",commId:" + mCommId);

    }

    @Override
    public synchronized void onDisconnected() {
        LogUtils.i(getClass().getName(), "on disconnected, status:" + mStatus + ",commId:" + mCommId);


        // Tells the server the call ended but does not call leaveRoom on the engine that reported
        // the disconnect.
        hangup(DISCONNECTED_REASON_MEDIA_DISCONNECTED, true, false);
    }

    @Override
    public synchronized void onDialing(int commId, User dialer, String sdkType) {
        LogUtils.i(getClass().getName(), "on dialing:" + commId + "-" + dialer.getUserId() + " , status:" + mStatus + ",commId:" + mCommId);

        if (mStatus == STATUS_IDLE) {
            if (mTransaction != null) {
                mTransaction.onDialing(commId, sdkType);
            }

            mStatus = STATUS_BEING_CALLED;
            mCommId = commId;
            mHostId = IntegerUtil.format(AccountSdk.getInstance().getLoginUser().getUserId());
            mUserId = IntegerUtil.format(dialer.getUserId());
            callbackOnDialing(dialer, mCommId, sdkType);
        }
    }

    @Override
    public synchronized void onCancelled(int commId) {
        LogUtils.i(getClass().getName(), "on cancelled:" + commId + ", status:" + mStatus + ",commId:" + mCommId);
        // Matched on commId alone, whatever the current status.
        if (mCommId == commId) {
            if (mTransaction != null) {
                mTransaction.onCancel();
            }
            hangup(DISCONNECTED_REASON_ON_CANCELLED);
        }
    }

    @Override
    public synchronized void onAnswer(int commId) {
        LogUtils.i(getClass().getName(), "on answer:" + commId + ", status:" + mStatus + ",commId:" + mCommId);

        // Needs both DIALING and a matching commId, so an answer that arrives after a timeout or
        // cancel, when the status is idle, is dropped.
        if (mStatus == STATUS_DIALING && mCommId == commId) {
            if (mTransaction != null) {
                mTransaction.onAnswer();
            }

            mStatus = STATUS_CONNECTING;
            stopTimer();
            startCallingTimer();
            mMediaEngine.joinRoom(commId, "");
            callbackOnConnected();
        }
    }

    @Override
    public synchronized void onRejected(int commId) {
        LogUtils.i(getClass().getName(), "on rejected:" + commId + ", status:" + mStatus + ",commId:" + mCommId);
        if (mCommId == commId) {
            if (mTransaction != null) {
                mTransaction.onRefuse();
            }

            hangup(DISCONNECTED_REASON_ON_REJECTED);
        }
    }

    @Override
    public synchronized void onHangup(int commId, int reason) {
        LogUtils.i(getClass().getName(), "on hangup:" + commId + "-" + reason + ", status:" + mStatus + ",commId:" + mCommId);
        if (mCommId == commId) {

            if (mTransaction != null) {
                mTransaction.onHangup(reason);
            }

            // Example: reason 0 ends the call as INSUFFICIENT_ACCOUNT with errorCode -1; reason 3
            // ends it as ON_HANGUP with errorCode 0. Neither case sends a hangup request back.
            if (reason == 0) {
                hangup(DISCONNECTED_REASON_INSUFFICIENT_ACCOUNT, false, true, -1);
            } else {
                hangup(DISCONNECTED_REASON_ON_HANGUP, false, true);//received hangup message, do not send hangup to server
            }
        }
    }

    @Override
    public void onIncome(int commId, String targetId, AccountChangeItem accountChangeItem) {
        LogUtils.e("CallManager", "已经开始回话 接受收入- commId - " + commId + ", 本地的mCommId ：" + mCommId);
        if (mCommId == commId) {
            callbackOnIncome(accountChangeItem);
        }
    }

    @Override
    public void onExpenses(int commId, String targetId, AccountChangeItem accountChangeItem) {
        LogUtils.e("CallManager", "已经开始回话 接受消费- commId - " + commId + ", 本地的mCommId ：" + mCommId);
        if (mCommId == commId) {
            callbackOnExpenses(accountChangeItem);
        }
    }

    @Override
    public synchronized void onError(int reason) {
        LogUtils.i(getClass().getName(), "on error:" + reason + ", status:" + mStatus + ",commId:" + mCommId);

        // Ends any active call with SIGNALING_CHANNEL_ERROR, with no hangup request and without
        // leaving the media room.
        if (mStatus != STATUS_IDLE) {
            hangup(DISCONNECTED_REASON_SIGNALING_CHANNEL_ERROR);
        }
    }

    /**
     * The Timer thread ticks each second and posts to mHandler, so the counter and listener
     * callbacks run on the handler's thread. Trace: tick 30 fires the reminder; tick 60 sends a
     * cancel request and calls hangup, whose stopTimer cancels this Timer so no tick 61 runs.
     */
    private void startDialingTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mDialingTime = 0;
        mTimer = new Timer();

        // First tick after one second, then once per second.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDialingTime++;
                        if (mDialingTime == DIALING_REMIND_TIMEOUT) {
                            callbackOnTimeoutRemind();
                        }

                        if (mDialingTime == DIALING_TIMEOUT) {
                            if (mTransaction != null) {
                                mTransaction.onDialTimeout();
                                mTransaction.cancelDial();
                            }
                            // Uses mCommId, which is still the previous call's id if the dial
                            // request never succeeded.
                            mSignalingChannel.sendCancelDialRequest(mHostId, mCommId, new iSignalingChannel.RequestCallBack() {
                                @Override
                                public void onSuccess(int commId) {
                                    if (mTransaction != null) {
                                        mTransaction.cancelDialSuccess();
                                    }
                                }

                                @Override
                                public void onError(int reason, int errorCode) {
                                    if (mTransaction != null) {
                                        mTransaction.cancelDialFail(reason);
                                    }
                                }
                            });
                            hangup(DISCONNECTED_REASON_DIALING_TIMEOUT);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * The counter starts at 0, so the first callback reports 1 after one second.
     */
    private void startCallingTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCallingTime = 0;
        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallingTime++;
                        callbackOnCallingTime(mCallingTime);
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Resets only mCallingTime; mDialingTime is reset when the next dialing timer starts.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mCallingTime = 0;
    }

    /**
     * Only the first keep-alive is scheduled here; later ones are scheduled by its success
     * callback.
     */
    private void startKeepAlive() {
        mHandler.postDelayed(keepAliveRunnable, 5 * 1000L);
    }

    private void stopKeepAlive() {
        // Removes only a pending post; a request already sent can still call back, which is why
        // its onSuccess checks the status.
        mHandler.removeCallbacks(keepAliveRunnable);
    }

    /**
     * Local reset only: no hangup request and no leaveRoom.
     */
    private void hangup(int reason) {
        hangup(reason, false, false);
    }

    private void hangup(int reason, boolean sendHangupRequest, boolean leaveRoom) {
        hangup(reason, sendHangupRequest, leaveRoom, 0);
    }

    /**
     * Core teardown. The status goes idle first so that late responses see an idle call; timers
     * and keep-alive stop; ids are chosen as in the keep-alive. The hangup request and leaveRoom
     * are each optional, and listeners are always told, with errorCode 0 unless given. mCommId is
     * kept, so later events carrying it still match.
     */
    private void hangup(int reason, boolean sendHangupRequest, boolean leaveRoom, int errorCode) {
        mStatus = STATUS_IDLE;
        stopTimer();
        stopKeepAlive();
        int fromId = mCallingType == CALLING_TYPE_DIALING ? 0 : mUserId;
        int hostId = mCallingType == CALLING_TYPE_ANSWER ? 0 : mHostId;
        if (sendHangupRequest) {

            if (mTransaction != null) {
                mTransaction.hangup();
            }

            mSignalingChannel.sendHangUpRequest(fromId, hostId, mCommId, new iSignalingChannel.RequestCallBack() {
                @Override
                public void onSuccess(int commId) {
                    if (mTransaction != null) {
                        mTransaction.hangupSuccess();
                    }
                }

                @Override
                public void onError(int reason, int errorcode) {
                    if (mTransaction != null) {
                        mTransaction.hangupFail(reason);
                    }
                }
            });
        }

        if (leaveRoom && mMediaEngine != null) {
            mMediaEngine.leaveRoom();
        }
        callbackOnDisconnected(reason, errorCode);
    }

    /**
     * Each callbackOn method follows one pattern: deliver to every registered listener, or queue
     * the event when none is registered.
     */
    private void callbackOnConnected() {
        if (mListeners.size() > 0) {
            for (CallListener listener : mListeners) {
                listener.onConnected();
            }
        } else {
            mBlockCallbackActions.add(new CallbackAction(CallbackAction.ACTION_ON_CONNECTED));
        }
    }

    private void callbackOnDisconnected(int reason, int errorCode) {
        if (mListeners.size() > 0) {
            // Iterates a copy, so a listener may remove itself inside onDisconnected; the other
            // callbacks iterate the live list.
            for (CallListener listener : new ArrayList<>(mListeners)) {
                listener.onDisconnected(reason, errorCode);
            }
        } else {
            mBlockCallbackActions.add(new CallbackAction(CallbackAction.ACTION_ON_DISCONNECTED, reason, errorCode));
        }
    }

    private void callbackOnTimeoutRemind() {
        if (mListeners.size() > 0) {
            for (CallListener listener : mListeners) {
                listener.onTimeoutRemind();
            }
        } else {
            mBlockCallbackActions.add(new CallbackAction(CallbackAction.ACTION_ON_TIMEOUT_REMIND));
        }
    }

    private void callbackOnDialing(User dialer, int commId, String sdkType) {
        if (mListeners.size() > 0) {
            for (CallListener listener : mListeners) {
                listener.onDialing(dialer, commId, sdkType);
            }
        } else {
            mBlockCallbackActions.add(new CallbackAction(CallbackAction.ACTION_ON_DIALING, dialer, commId, sdkType));
        }
    }
    //received income
    private void callbackOnIncome(AccountChangeItem accountChangeItem) {
        if (mListeners.size() > 0) {
            for (CallListener listener : mListeners) {
                listener.onIncome(accountChangeItem);
            }
        } else {
            mBlockCallbackActions.add(new CallbackAction(CallbackAction.ACTION_ON_INCOME, accountChangeItem));
        }
    }
    private void callbackOnExpenses(AccountChangeItem accountChangeItem) {
        if (mListeners.size() > 0) {
            for (CallListener listener : mListeners) {
                listener.onExpenses(accountChangeItem);
            }
        } else {
            mBlockCallbackActions.add(new CallbackAction(CallbackAction.ACTION_ON_EXPENSES, accountChangeItem));
        }
    }


    private void callbackOnCallingTime(int callingTime) {
        if (mListeners.size() > 0) {
            for (CallListener listener : mListeners) {
                listener.onCallingTime(callingTime);
            }
        } else {
            // With no listener each tick adds an entry, so a call running 10 seconds unobserved
            // queues 10 entries and replays counts 1 to 10.
            mBlockCallbackActions.add(new CallbackAction(CallbackAction.ACTION_ON_CALLING_TIME, callingTime));
        }
    }


    /**
     * Called with listeners present, so each callbackOn method delivers directly instead of adding
     * to the list being iterated. Parameters are cast back by position, in the order each
     * callbackOn method stored them.
     */
    private void recallBlockedCallbackAction() {
        LogUtils.i(getClass().getName(), "recallBlockedCallbackAction:" + mBlockCallbackActions.size());
        for (CallbackAction action : mBlockCallbackActions) {
            switch (action.type) {
                case CallbackAction.ACTION_ON_CALLING_TIME:
                    callbackOnCallingTime(((Integer) action.params[0]).intValue());
                    break;
                case CallbackAction.ACTION_ON_CONNECTED:
                    callbackOnConnected();
                    break;
                case CallbackAction.ACTION_ON_DIALING:
                    callbackOnDialing((User) action.params[0], ((Integer) action.params[1]).intValue(), action.params[2].toString());
                    break;
                case CallbackAction.ACTION_ON_DISCONNECTED:
                    callbackOnDisconnected(((Integer) action.params[0]).intValue(), ((Integer) action.params[1]).intValue());
                    break;
                case CallbackAction.ACTION_ON_TIMEOUT_REMIND:
                    callbackOnTimeoutRemind();
                    break;
                case CallbackAction.ACTION_ON_INCOME://收到 的通知
                    callbackOnIncome((AccountChangeItem) action.params[0]);
                    break;
                case CallbackAction.ACTION_ON_EXPENSES://消费 的通知
                    callbackOnExpenses((AccountChangeItem) action.params[0]);
                    break;
                default:
                    break;
            }
        }
        mBlockCallbackActions.clear();
    }

    /**
     * One queued event: a type code plus its arguments in the order of the matching callbackOn
     * method.
     */
    class CallbackAction {
        static final int ACTION_ON_CONNECTED = 0;
        static final int ACTION_ON_DISCONNECTED = 1;
        static final int ACTION_ON_TIMEOUT_REMIND = 2;
        static final int ACTION_ON_DIALING = 3;

        static final int ACTION_ON_INCOME = 4;  //pocket account 收入
        static final int ACTION_ON_EXPENSES = 5;  //pocket account 消费

        static final int ACTION_ON_CALLING_TIME = 6;

        int type;
        Object[] params;

        CallbackAction(int action, Object... params) {
            type = action;
            this.params = params;
        }
    }

    public interface CallListener<T extends User> {
        void onConnected();

        void onDisconnected(int reason, int errorCode);

        void onTimeoutRemind();

        void onDialing(T dialer, int commId, String sdkType);
        //income
        void onIncome(AccountChangeItem accountChangeItem);
        //expenses
        void onExpenses(AccountChangeItem accountChangeItem);
        void onCallingTime(int callingTime);
    }
}
