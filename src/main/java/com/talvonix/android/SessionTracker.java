/*
 * Tracks sessions, page visits and the stack of live activities by registering activity lifecycle
 * callbacks when execute() runs, and records each of them in AgentStore. A session opens when the
 * first activity is created, or on resume after the app stayed in the background longer than
 * sessionTimeoutMinutes. Its end time is refreshed every 10 seconds by message 2, and written
 * again at background timeout or when the last activity is destroyed. startedCount detects going
 * to the background, and activities builds the flow string.
 */
package com.talvonix.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class SessionTracker extends AgentTask{

    /**
     * Started activities minus stopped ones; 0 means no activity of the app is visible.
     */
    private int startedCount;
    private boolean inBackground;
    /**
     * Set when startedCount reaches 0, and used as the base for both the timeout check and the
     * message 1 session end.
     */
    private long backgroundSinceMillis;
    private boolean stopped = false;
    // set when the last destroyed activity is being recreated for a configuration change
    private boolean relaunching;
    /**
     * Activities created and not yet destroyed, kept in creation order for the flow string.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();

    // message 1: background timeout reached, message 2: periodic session end update
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 writes the moment the app went to the background as the session end, not
            // the moment the timeout fired. Message 2 reschedules itself every 10000 ms until
            // stopped is set.
            if (msg.what == 1 && inBackground) {
                Logger.debug("session timeout after push to bg");
                AgentStore.getInstance().updateSessionEnd(backgroundSinceMillis);
            } else if (msg.what == 2 && !stopped) {
                AgentStore.getInstance().updateSessionEnd(System.currentTimeMillis());
                sendEmptyMessageDelayed(2, 10000);
            }
        }
    };

    /**
     * The Handler field binds to the Looper of the constructing thread, so construction must
     * happen on a thread that has one, such as the main thread.
     */
    public SessionTracker(Context context) {
        super(context);
    }

    @Override
    void execute() {
        try{
        // Every execute() call registers another set of callbacks, so calling it twice records
        // every event twice.
        Application application = (Application)context.getApplicationContext();
        if (application != null) {
            application.registerActivityLifecycleCallbacks (new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    // First activity created: schedule work, open a new session and restart the
                    // periodic end updates. An activity recreated after a rotation is not a start.
                    if (activities.isEmpty() && !relaunching) {
                        AnalyticsUtil.scheduleLogService(context);
                        AnalyticsUtil.scheduleJob(context);
                        Logger.debug("create session when app started");
                        // stopped is cleared so that the message 2 loop keeps rescheduling for
                        // this new session.
                        stopped = false;
                        createSession();
                        AppConfig.getInstance().lastPauseTime = System.currentTimeMillis();
                        timeoutHandler.sendEmptyMessageDelayed(2,10000);
                    }
                    // Clearing the flag after the recreated activity arrives means the next first
                    // create after a real quit opens a session again.
                    relaunching = false;
                    activities.add(activity);
                    updateActivityChain();
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedCount++;
                }

                public void onActivityResumed(Activity activity) {
                    long now = System.currentTimeMillis();
                    // Example: with sessionTimeoutMinutes at 30, a resume 31 minutes after going
                    // to the background opens a new session, while a resume at 29 minutes keeps
                    // the old one.
                    if (inBackground && isSessionTimedOut(now)) {
                        Logger.debug("bring to front, session created due to timeout");
                        createSession();
                    }
                    inBackground = false;
                    // Dropping message 1 cancels the pending background timeout, so coming back in
                    // time does not end the session.
                    timeoutHandler.removeMessages(1);
                    String pageName = getActivityName(activity);
                    // Each resume records a new open window for the page, even when the same
                    // activity returns.
                    recordPage(pageName);
                    Logger.debug(pageName + " onResume...");
                }

                public void onActivityPaused(Activity activity) {
                    String pageName = getActivityName(activity);
                    // Closes the window that recordPage opened on resume, passing the page name
                    // and the pause time.
                    AgentStore.getInstance().updateWindowEnd(pageName, System.currentTimeMillis());
                    Logger.debug(pageName + " onPause...");
                }

                public void onActivityDestroyed(Activity activity) {
                    activities.remove(activity);
                    // This is read after the removal. If the activity is only being recreated, an
                    // empty list does not count as quitting, and the next create does not open a
                    // session.
                    relaunching = activity.isChangingConfigurations();
                    updateActivityChain();
                    if (activities.isEmpty() && !relaunching) {
                        Logger.debug("app quit, update session and end");
                        inBackground = false;
                        timeoutHandler.removeMessages(1);
                        AgentStore.getInstance().updateSessionEnd(System.currentTimeMillis());
                    }
                }

                public void onActivityStopped(Activity activity) {
                    startedCount--;
                    // On Android the next activity starts before the previous one stops, so
                    // switching screens keeps the count above 0. Only leaving the app brings it to
                    // 0.
                    if (startedCount == 0) {
                        inBackground = true;
                        backgroundSinceMillis = System.currentTimeMillis();
                         // This stops the 10-second message 2 loop, and only onActivityCreated
                         // with an empty list sends message 2 again.
                         stopped = true;
                        Logger.debug("it is in bg now");
                        // Any earlier timeout is removed so that at most one message 1 is pending.
                        timeoutHandler.removeMessages(1);
                        // sessionTimeoutMinutes is in minutes, as in isSessionTimedOut.
                        timeoutHandler.sendEmptyMessageDelayed(1, AppConfig.getInstance().sessionTimeoutMinutes * 60000L);
                    }
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

            });
        }
        } catch (Exception e) {
            Logger.error("fail to monite activity lifecycle", e);}
    }

    /**
     * getSimpleName holds no package dots, so the name usually comes back unchanged. An anonymous
     * activity class yields an empty string.
     */
    private String getActivityName(Activity activity) {
        String name = activity.getClass().getSimpleName();
        int lastDot = name.lastIndexOf(".");
        if (lastDot != -1) {
            return name.substring(lastDot + 1);
        } else {
            return name;
        }
    }

    /**
     * Called on each resume. The window gets the current time as its start and becomes
     * AppConfig.currentWindow.
     */
    private void recordPage(String pageName) {
        PageRecord window = new PageRecord();
        window.name = pageName;
        window.date = AnalyticsUtil.getDate();
        window.hour = AnalyticsUtil.getTime();
        window.start = System.currentTimeMillis();
        AppConfig.getInstance().currentWindow = window;
        // Stored as an open window, which the pause closes.
        AgentStore.getInstance().insertWindow(window);
    }

    /**
     * Compares elapsed milliseconds since going to the background. Multiplying by 60000L keeps the
     * product in long, so a large minute value cannot overflow int.
     */
    private boolean isSessionTimedOut(long now) {
        return (now - backgroundSinceMillis)
                > AppConfig.getInstance().sessionTimeoutMinutes * 60000L;
    }

    /**
     * The new session replaces AppConfig.currentSession and is inserted with endMillis still 0.
     * Its end comes later through updateSessionEnd calls.
     */
    private void createSession() {
        SessionData sessionData = new SessionData();
        sessionData.startMillis = System.currentTimeMillis();
        sessionData.date = AnalyticsUtil.getDate();
        sessionData.time = AnalyticsUtil.getTime();
        AppConfig.getInstance().currentSession = sessionData;
        AgentStore.getInstance().insertSession(sessionData);
    }

    /**
     * Example: activities Main then Detail give the flow "Main$Detail". An empty list records
     * nothing, and otherwise each create and destroy stores a new FlowRecord.
     */
    private void updateActivityChain() {
        if (activities.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < activities.size(); i++) {
            String activityName = getActivityName(activities.get(i));
            stringBuilder.append(activityName);
            if (i != activities.size() - 1) {
                stringBuilder.append("$");
            }
        }
        FlowRecord flow = new FlowRecord();
        flow.content = stringBuilder.toString();
        flow.time = System.currentTimeMillis();
        AppConfig.getInstance().currentFlow = flow;
        AgentStore.getInstance().insertFlow(flow);
    }
}
