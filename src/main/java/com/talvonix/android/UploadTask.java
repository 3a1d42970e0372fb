/*
 * Sends the finished sessions, events, page windows and flows held in AgentStore to the server,
 * and deletes them locally only after a reply with success=true. It then applies the "set"
 * directives found in that reply. The task runs only when online, and without a userId it retries
 * registration instead, but only once a referrer has been received. execute() is synchronized on
 * the task, so calls on one instance gather and send their records one at a time.
 */
package com.talvonix.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class UploadTask extends AgentTask {

    public UploadTask(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        synchronized (this) {
            try {
                if(AnalyticsUtil.isNetworkConnected(context))
                {
                    if (!TextUtils.isEmpty(AppConfig.getInstance().userId)) {

                    // Finished and unique events are merged into one list, and that same list is
                    // what gets deleted after a successful reply.
                    final List<EventRecord> events = AgentStore.getInstance().findFinishedEvents();
                    final List<EventRecord> unique = AgentStore.getInstance().findUniqueEvents();
                    final List<EventRecord> allEvents = new ArrayList<EventRecord>();
                    allEvents.addAll(events);
                    allEvents.addAll(unique);

                    final List<PageRecord> windows = AgentStore.getInstance().findFinishedWindows();
                    final List<SessionData> finishedSessions = AgentStore.getInstance().findFinishedSessions();
                    final List<FlowRecord> flows = AgentStore.getInstance().findFlows();

                    if (allEvents.isEmpty() && windows.isEmpty() && finishedSessions.isEmpty() &&
                            flows.isEmpty()) {
                        return;
                    }

                    // The record lists are captured as final so the callback deletes exactly what
                    // was sent. Records added during the request stay in the store.
                    AnalyticsUtil.uploadSession(context, finishedSessions, allEvents, windows, flows, new ServerCallback() {
                        @Override
                        public void onResponse(int statusCode, JSONObject response) {
                            Logger.debug("ULTServerResponse:-----------" + response);
                            Logger.debug("ULTServerStatuscode:--------" + statusCode);
                            // Without success=true nothing is deleted and no directive is applied,
                            // so the records remain in AgentStore.
                            if (response.optBoolean("success")) {
                                AgentStore.getInstance().deleteEvents(allEvents);
                                AgentStore.getInstance().deleteWindows(windows);
                                AgentStore.getInstance().deleteSessions(finishedSessions);
                                AgentStore.getInstance().deleteFlows(flows);
                                // Unique event status is reset only once their events are deleted.
                                AgentStore.getInstance().resetUniqueEventStatus();
                                Logger.debug("log uploaded");
                                processDirectives(response);
                            } else {
                                Logger.debug("upload log failed");
                            }
                        }
                    });
                } else if(TransactionService.getInstance(context,10).isReferrerReceived()) {

                    // Without a userId, registration is retried only when a referrer was received.
                    // Otherwise the method ends without sending or logging anything.
                    TransactionService.getInstance(context,10).
                            handleAction("com.pepper.android.ACTION_REGISTER_USER");

                    Logger.logError("PAgent didn't initialized, try to register again.");
                    return;
                }
                }
                else { Logger.logError("network unavailable");}
            } catch (Exception e) {
                Logger.debug("Upload_log_exception" + e.getMessage());
            }
        }
    }

    /**
     * Each "set" entry must be "key=value" with exactly one '=', or it is skipped; a value that
     * contains '=' therefore makes the whole entry ignored. Example: "blockEvent=a, b" adds "a"
     * and "b" after trimming, and names already in the list are not added twice.
     */
    private void processDirectives(JSONObject directives) {
        try {
            if (directives.has("set")) {
                Logger.debug("found set directive ");
                JSONArray arry = directives.getJSONArray("set");
                if (arry.length() > 0) {
                    for (int i = 0; i < arry.length(); i++) {
                        String str = arry.getString(i);
                        Logger.debug(str);
                        String[] strAry = str.split("=");
                        if (strAry.length == 2) {
                            if ("log_upload_url".equals(strAry[0])) {
                                Logger.debug("update log_upload_url to " + strAry[1]);
                                // The new upload URL is persisted at once through saveConfig.
                                // blockedEvents additions are not saved in this method and live
                                // only in AppConfig.
                                AppConfig.getInstance().logUploadUrl = strAry[1];
                                AgentStore.getInstance().saveConfig(AppConfig.getInstance());
                            }

                            if ("blockEvent".equals(strAry[0])) {
                                Logger.debug("update block event to" +  strAry[1]);
                                String key = strAry[1];
                                // Comma-separated names are trimmed and added to blockedEvents
                                // without duplicates.
                                String[] blockedKeys = key.split(",");
                                for (int idx = 0; idx < blockedKeys.length; idx++){
                                    if(!AppConfig.getInstance().blockedEvents.contains(blockedKeys[idx].trim())){
                                        AppConfig.getInstance().blockedEvents.add(blockedKeys[idx].trim());
                                    }
                                }
                            }




                            }
                        }

                    }

                }

        } catch (Exception e) {
            // A malformed entry or array stops processing there, and entries applied earlier stay
            // in effect.
            Logger.error("fail to process set directive", e);
        }
    }
}
