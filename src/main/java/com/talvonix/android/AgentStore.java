/*
 * Keeps analytics records in a local SQLite database through one shared instance: events, page
 * windows, sessions, flow entries, a single config row and a per-name table of unique events.
 * Callers insert open records, set their end time later with the update methods, read back only
 * finished rows with the find methods, and delete what they have handled by id. Every operation
 * goes through openDatabase, which builds one DatabaseConnection on first use. Each method catches
 * its own errors and reports them through Logger, so a failure yields an empty list or unchanged
 * state rather than an exception.
 */
package com.talvonix.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class AgentStore {

    /**
     * Set once by getInstance and never replaced, so all callers share the same connection and
     * session id.
     */
    private static AgentStore instance;
    /**
     * Millisecond timestamp used as the sessionId of the row written by the latest insertSession;
     * it is -1 until then, a value no row written here carries, so updateSessionEnd changes
     * nothing before the first insertSession.
     */
    private long currentSessionId;
    /**
     * Created by openDatabase on first use and reused for every later operation.
     */
    private DatabaseConnection connection;

    private AgentStore()
    {
        currentSessionId = -1;
    }

    /**
     * Lazy initialisation, synchronized so that concurrent first calls share one instance and one
     * currentSessionId.
     */
    public static synchronized AgentStore getInstance()
    {
        if (instance == null)
        {
            instance = new AgentStore();
        }
        return instance;
    }

    /**
     * Stores the event as a new row with an autoincremented eventId. An end of 0 leaves the row
     * open, so findFinishedEvents skips it until updateEventEnd gives it a positive end; params is
     * stored as JSON text and parsed back on read.
     */
    void insertEvent(EventRecord event)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("insert into AgentEvent(ename, edate, etime, eparams, eduration, estart, eend) " + "values(?,?,?,?,?,?,?)", new Object[] { event.name, event.date,
                    event.time, event.params.toString(), event.duration, event.start, event.end });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't add event", e);
        }
    }

    /**
     * Closes every still-open row with this name (eend 0 or below) in one statement, so two open
     * events with the same name get the same end. Rows already closed are left alone, and an
     * unknown name matches nothing without error.
     */
    void updateEventEnd(String name, long end)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("update AgentEvent set eend = ? " + "where ename = ? and eend <= 0", new Object[] { end, name });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't update Event", e);
        }
    }

    /**
     * A null or empty list does nothing, and each deleteEvent catches its own errors, so one
     * failing row does not stop the rest.
     */
    void deleteEvents(List<EventRecord> events)
    {
        try
        {
            if ((events != null) && (!events.isEmpty())) {
                for (EventRecord event : events) {
                    deleteEvent(event);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("Couldn't delete Events", e);
        }
    }

    /**
     * Matches on eventId only, so the record must come from a find method; a freshly built
     * EventRecord has id 0, which no autoincrement row uses.
     */
    void deleteEvent(EventRecord event)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("delete from AgentEvent where eventId = ?", new Object[] { Integer.valueOf(event.eventId) });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't delete Event", e);
        }
    }

    /**
     * Flow rows have no open or closed state; findFlows selects them by ftime alone.
     */
    void insertFlow(FlowRecord flow)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("insert into AgentFlow(fcontent, ftime) values(?,?)", new Object[] { flow.content, Long.valueOf(flow.time) });
            Logger.debug("Check-User-Flow"+flow);
        }
        catch (Exception e)
        {
            Logger.error("Couldn't add flow", e);
        }
    }

    /**
     * A null or empty list does nothing; each deleteFlow catches its own failures.
     */
    void deleteFlows(List<FlowRecord> flows)
    {
        if ((flows != null) && (!flows.isEmpty()))
        for (FlowRecord flow : flows)
        {
            deleteFlow(flow);
        }
    }

    /**
     * Deletes by flowId, which only records read through findFlows carry.
     */
    void deleteFlow(FlowRecord flow)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("delete from AgentFlow where flowId = ?", new Object[] { Integer.valueOf(flow.flowId) });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't delete Flow", e);
        }
    }

    /**
     * Returns only flows recorded before AppConfig's lastPauseTime, in the order the query yields
     * them, or an empty list if anything fails.
     */
    List<FlowRecord> findFlows()
    {
        List<FlowRecord> flows = new ArrayList<FlowRecord>();
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            // The limit is bound as a string, but ftime has integer affinity, so SQLite converts
            // the value and compares numerically; with a lastPauseTime of 0 only negative times
            // would match.
            Cursor cursor = dbHelper.getDatabase().rawQuery("select * from AgentFlow where ftime < ?", new String[] { String.valueOf(AppConfig.getInstance().lastPauseTime)});
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    FlowRecord flow = new FlowRecord();
                    flow.flowId = cursor.getInt(cursor.getColumnIndex("flowId"));
                    flow.content = cursor.getString(cursor.getColumnIndex("fcontent"));
                    flow.time = cursor.getLong(cursor.getColumnIndex("ftime"));


                    flows.add(flow);
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Logger.error("Exception thrown from findAllFlow", e);
        }
        return flows;
    }

    /**
     * Returns events whose end has been set above 0, with durations recomputed from start and end.
     */
    List<EventRecord> findFinishedEvents()
    {
        List<EventRecord> events = new ArrayList<EventRecord>();
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            Cursor cursor = dbHelper.getDatabase().rawQuery("select * from AgentEvent where eend > 0", null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    EventRecord event = new EventRecord();
                    event.eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
                    event.name = cursor.getString(cursor.getColumnIndex("ename"));
                    event.date = cursor.getString(cursor.getColumnIndex("edate"));
                    event.time = cursor.getString(cursor.getColumnIndex("etime"));
                    event.duration = cursor.getInt(cursor.getColumnIndex("eduration"));
                    event.start = cursor.getLong(cursor.getColumnIndex("estart"));
                    event.end = cursor.getLong(cursor.getColumnIndex("eend"));
                    // A bad eparams value only loses that row's params, which stay the empty array
                    // EventRecord starts with; the event is still returned.
                    try
                    {
                        event.params = new JSONArray(cursor.getString(cursor.getColumnIndex("eparams")));
                        Logger.debug("findAllEvent"+event.params);

                    }
                    catch (JSONException e)
                    {
                        Logger.error("fail to get event params in JSON", e);
                    }

                    events.add(event);

                }

                cursor.close();
            }

            // Durations are derived here rather than taken from the column: start 1000 and end
            // 3500 give 2 seconds, while start 5000 and end 5400 truncate to 0 and are raised to
            // 1. A row whose end is exactly 1 keeps its stored eduration.
            for (EventRecord event : events) {
                if (event.end > 1L)
                {
                    event.duration = ((int)((event.end - event.start) / 1000L));
                    if (event.duration <= 0) {
                        event.duration = 1;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("Exception thrown on finding All Events", e);
        }
        return events;
    }

    /**
     * Each call starts a new session: it first clears rows whose start or end is not positive,
     * meaning sessions never closed, then writes the new row with the current time in milliseconds
     * as its id.
     */
    void insertSession(SessionData session)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            SQLiteDatabase database = dbHelper.getDatabase();
            // Runs before the insert, so the new row survives even if its own end is still 0; it
            // is removed by the next insertSession unless updateSessionEnd gives it an end first.
            database.execSQL("delete from AgentSession where sstart <= 0 or send <= 0");

            // Remembered so updateSessionEnd can find this row later.
            this.currentSessionId = System.currentTimeMillis();

            dbHelper.getDatabase().execSQL("insert into AgentSession(sessionId, sdate, stime, sduration, sstart, send) values(?,?,?,?,?,?)", new Object[] { Long.valueOf(this.currentSessionId), session.date, session.time, Integer.valueOf(session.duration), Long.valueOf(session.startMillis), Long.valueOf(session.endMillis) });

            Logger.debug("create session with id=" + this.currentSessionId);
        }
        catch (Exception e)
        {
            Logger.error("Couldn't add session", e);
        }
    }

    /**
     * Updates only the row created by the latest insertSession on this instance; once send is
     * positive, findFinishedSessions will return it.
     */
    void updateSessionEnd(long end)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("update AgentSession set send = ? where sessionId = ?", new Object[] { Long.valueOf(end), Long.valueOf(currentSessionId) });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't update Session", e);
        }
    }

    /**
     * Per-session failures are caught in deleteSession, so the outer catch only sees errors from
     * walking the list.
     */
    void deleteSessions(List<SessionData> sessions)
    {
        try
        {
            if ((sessions != null) && (!sessions.isEmpty()))
            for (SessionData session : sessions)
            {
                deleteSession(session);
            }
        }
        catch (Exception e)
        {
            Logger.error("Couldn't delete Sessions", e);
        }
    }

    /**
     * Deletes every row with this sessionId, since AgentSession has no key that makes it unique.
     */
    void deleteSession(SessionData session)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            Logger.debug("delete session with id=" + session.sessionId);
            dbHelper.getDatabase().execSQL("delete from AgentSession where sessionId = ?", new Object[] { Long.valueOf(session.sessionId) });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't delete session", e);
        }
    }

    /**
     * Returns sessions whose end is positive, with durations recomputed, or an empty list on
     * failure.
     */
    List<SessionData> findFinishedSessions()
    {
        List<SessionData> sessions = new ArrayList<SessionData>();
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            Cursor cursor = dbHelper.getDatabase().rawQuery("select * from AgentSession where send > 0", null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    SessionData session = new SessionData();
                    session.sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));
                    session.date = cursor.getString(cursor.getColumnIndex("sdate"));
                    session.time = cursor.getString(cursor.getColumnIndex("stime"));
                    session.duration = cursor.getInt(cursor.getColumnIndex("sduration"));
                    session.startMillis = cursor.getLong(cursor.getColumnIndex("sstart"));
                    session.endMillis = cursor.getLong(cursor.getColumnIndex("send"));

                    sessions.add(session);
                }
                cursor.close();
            }

            // Unlike events and windows, every session's duration is recomputed without an end
            // check: start 10000 and end 70500 give 60 seconds, and a zero or negative span
            // becomes 1.
            for (SessionData session : sessions)
            {
                session.duration = ((int)((session.endMillis - session.startMillis) / 1000L));
                if (session.duration <= 0) {
                    session.duration = 1;
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("Exception thrown from findAllSession", e);
        }
        return sessions;
    }

    /**
     * Windows follow the same life as events: a wend of 0 keeps the row out of findFinishedWindows
     * until updateWindowEnd sets it.
     */
    void insertWindow(PageRecord window)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("insert into AgentWindow(wname, wreferer, wdate, whour, wduration, wstart, wend) " + "values(?,?,?,?,?,?,?)", new Object[] { window.name, window.referer,
                    window.date, window.hour, window.duration, window.start, window.end });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't add window", e);
        }
    }

    /**
     * Closes all open windows with this name at once; closed windows and unknown names are
     * untouched.
     */
    void updateWindowEnd(String name, long end)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("update AgentWindow set wend = ? where wname = ? and wend <= 0", new Object[] { end, name });
        }
        catch (Exception e)
        {
            Logger.error("Exception thrown on updateWindow", e);
        }
    }

    /**
     * A null or empty list does nothing; deleteWindow catches each row's failure on its own.
     */
    void deleteWindows(List<PageRecord> windows)
    {
        try
        {
            if ((windows != null) && (!windows.isEmpty())) {
                for (PageRecord window : windows)
                {
                    deleteWindow(window);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("Couldn't delete windows", e);
        }
    }

    /**
     * Deletes by windowId, which only records read through findFinishedWindows carry.
     */
    void deleteWindow(PageRecord window)
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            dbHelper.getDatabase().execSQL("delete from AgentWindow where windowId = ?", new Object[] { Integer.valueOf(window.windowId) });
        }
        catch (Exception e)
        {
            Logger.error("Couldn't delete window", e);
        }
    }

    /**
     * Returns windows with a positive end; durations are recomputed only when end is above 1.
     */
    List<PageRecord> findFinishedWindows()
    {
        List<PageRecord> windows = new ArrayList<PageRecord>();
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            Cursor cursor = dbHelper.getDatabase().rawQuery("select * from AgentWindow where wend > 0", null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    PageRecord window = new PageRecord();
                    window.windowId = cursor.getInt(cursor.getColumnIndex("windowId"));
                    window.name = cursor.getString(cursor.getColumnIndex("wname"));
                    window.referer = cursor.getString(cursor.getColumnIndex("wreferer"));
                    window.date = cursor.getString(cursor.getColumnIndex("wdate"));
                    window.hour = cursor.getString(cursor.getColumnIndex("whour"));
                    window.duration = cursor.getInt(cursor.getColumnIndex("wduration"));
                    window.start = cursor.getLong(cursor.getColumnIndex("wstart"));
                    window.end = cursor.getLong(cursor.getColumnIndex("wend"));

                    windows.add(window);
                }
                cursor.close();
            }

            // Example: start 2000 and end 2999 give 999 ms, which truncates to 0 seconds and is
            // raised to 1.
            for (PageRecord window : windows) {
                if (window.end > 1L)
                {
                    window.duration = ((int)((window.end - window.start) / 1000L));
                    if (window.duration <= 0) {
                        window.duration = 1;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("Couldn't add windows", e);
        }
        return windows;
    }

    /**
     * AgentConfig holds one row: update every existing row first, and insert only if the table was
     * empty. Column names differ from some field names, e.g. gaid stores advertisingId, and
     * loadConfig reads them back the same way.
     */
    public void saveConfig(AppConfig config)
    {
        try
        {
            // A null calledBrowser throws here and the catch skips the whole save; the flag is
            // stored as 1 or 0.
            int calledBrowserValue = config.calledBrowser.booleanValue() ? 1 : 0;


            DatabaseConnection dbHelper = openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_id", config.userId);
            cv.put("log_upload_url", config.logUploadUrl);
            cv.put("referrer", config.campaignName);
            cv.put("gaid", config.advertisingId);
            cv.put("installSource", config.installSource);
            cv.put("installTime", config.installTime);
            cv.put("calledBrowser", Integer.valueOf(calledBrowserValue));
            cv.put("fcmToken", config.fcmToken);
            cv.put("uninstallFlag", config.uninstallFlag);
            cv.put("deepLinkFlag", config.deepLinkFlag);


            // With no where clause every row is updated, so the count is 0 only when the table is
            // empty, and at most one row is inserted per call.
            if (dbHelper.getDatabase().update("AgentConfig", cv, null, null) == 0) {
                dbHelper.getDatabase().execSQL(
                        "insert into AgentConfig(user_id, log_upload_url, referrer, gaid, installSource, installTime, calledbrowser, fcmToken, uninstallFlag,deepLinkFlag) " +
                                "values(?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
                        new Object[] { config.userId, config.logUploadUrl, config.campaignName, config.advertisingId, config.installSource, config.installTime, Integer.valueOf(calledBrowserValue), config.fcmToken, config.uninstallFlag, config.deepLinkFlag });
            }
        }
        catch (Exception e)
        {
            Logger.error("fail to save config", e);
        }
    }

    /**
     * Defaults are set before reading so an empty table or a failed read leaves userId null and
     * the default upload URL; other fields keep their earlier values.
     */
    public void loadConfig(AppConfig config)
    {
        config.userId = null;
        config.logUploadUrl = AnalyticsUtil.logUrl;

        try
        {
            DatabaseConnection dbHelper = openDatabase();
            Cursor cursor = dbHelper.getDatabase().rawQuery("select * from AgentConfig", null);
            if (cursor != null)
            {
                // Only the first row is read; each flag counts as true only when stored as exactly
                // 1.
                if (cursor.moveToNext())
                {
                    config.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    config.logUploadUrl = cursor.getString(cursor.getColumnIndex("log_upload_url"));
                    config.campaignName = cursor.getString(cursor.getColumnIndex("referrer"));
                    config.advertisingId = cursor.getString(cursor.getColumnIndex("gaid"));
                    config.installSource = cursor.getString(cursor.getColumnIndex("installSource"));
                    config.installTime = cursor.getString(cursor.getColumnIndex("installTime"));
                    config.calledBrowser = cursor.getInt(cursor.getColumnIndex("calledBrowser")) == 1;
                    config.fcmToken = cursor.getString(cursor.getColumnIndex("fcmToken"));
                    config.uninstallFlag = cursor.getInt(cursor.getColumnIndex("uninstallFlag")) == 1;
                    config.deepLinkFlag = cursor.getInt(cursor.getColumnIndex("deepLinkFlag")) == 1;

                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Logger.error("fail to load config", e);
        }


    }

    /**
     * Runs checkUniqueEvent on the shared instance that getInstance returns.
     */
    void addUniqueEvent(EventRecord event)
    {
        try
        {
            getInstance().checkUniqueEvent(event);
        }
        catch (Exception e)
        {
            Logger.error("Couldn't addUniques events", e);
        }
    }
    /**
     * Records at most one reportable occurrence per event name per day: status 1 marks a row that
     * findUniqueEvents will return, and AppConfig's uniqueEventDates holds the last day each name
     * was marked. Days are compared as the strings AnalyticsUtil.getDate returns.
     */
    public void checkUniqueEvent(EventRecord event)
    {
        try
        {
            String today = AnalyticsUtil.getDate();
            DatabaseConnection dbHelper = openDatabase();
            Cursor cursor = dbHelper.getDatabase().rawQuery("select * from AgentEventUnique where ename=?", new String[] { String.valueOf(event.name) });

            // A stored row exists, and only the first row's edate is compared. The same day means
            // it is already counted and nothing changes; a new day moves every row of that name to
            // today with status 1. Example: "x" first seen Monday gets status 1, a second Monday
            // call does nothing, and a Tuesday call sets edate to Tuesday and status back to 1.
            if ((cursor != null) && (cursor.moveToNext())) {
                if (!cursor.getString(cursor.getColumnIndex("edate")).equals(today)) {
                    ContentValues cv = new ContentValues();
                    cv.put("edate", today);
                    cv.put("status", Integer.valueOf(1));

                    // A row for this name was just read, so the update normally hits it and the
                    // insert only runs if it does not.
                    if (dbHelper.getDatabase().update("AgentEventUnique", cv, "ename=?", new String[] { String.valueOf(event.name) }) == 0) {
                        dbHelper.getDatabase().execSQL(
                                "insert into AgentEventUnique(ename, edate, etime, eparams, eduration, estart, eend, status) " +
                                        "values(?,?,?,?,?,?,?,?)",
                                new Object[] { event.name, today, event.time, event.params.toString(), Integer.valueOf(event.duration), Long.valueOf(event.start), Long.valueOf(event.end), Integer.valueOf(1) });
                    }

                    AppConfig.getInstance().uniqueEventDates.put(event.name, today);
                }
            } else if (AppConfig.getInstance().uniqueEventDates.containsKey(event.name)) {
                // The map holds an earlier day: the update finds no row, so the insert below
                // writes one with status 1 and the map moves to today.
                if (!AppConfig.getInstance().uniqueEventDates.get(event.name).equals(today)) {
                    ContentValues cv = new ContentValues();
                    cv.put("edate", today);
                    cv.put("status", Integer.valueOf(1));

                    if (dbHelper.getDatabase().update("AgentEventUnique", cv, "ename=?", new String[] { String.valueOf(event.name) }) == 0) {
                        dbHelper.getDatabase().execSQL("insert into AgentEventUnique(ename, edate, etime, eparams, eduration, estart, eend, status) values(?,?,?,?,?,?,?,?)",
                                new Object[] { event.name, today, event.time, event.params.toString(), Integer.valueOf(event.duration), Long.valueOf(event.start), Long.valueOf(event.end), Integer.valueOf(1) });
                    }
                    AppConfig.getInstance().uniqueEventDates.put(event.name, today);
                } else {
                    dbHelper.getDatabase().execSQL("insert into AgentEventUnique(ename, edate, etime, eparams, eduration, estart, eend, status) values(?,?,?,?,?,?,?,?)",
                            new Object[] { event.name, today, event.time, event.params.toString(), Integer.valueOf(event.duration), Long.valueOf(event.start), Long.valueOf(event.end), Integer.valueOf(0) });
                }
            } else {
                // The name has never been seen: it is written with status 1 and recorded in the
                // map.
                dbHelper.getDatabase().execSQL("insert into AgentEventUnique(ename, edate, etime, eparams, eduration, estart, eend, status) values(?,?,?,?,?,?,?,?)",
                        new Object[] { event.name, today, event.time, event.params.toString(), Integer.valueOf(event.duration), Long.valueOf(event.start), Long.valueOf(event.end), Integer.valueOf(1) });
                AppConfig.getInstance().uniqueEventDates.put(event.name, today);
            }
            // The cursor is opened before the branches, so it is closed here once, whichever
            // branch ran.
            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Logger.error("fail to check config", e);
        }

    }

    /**
     * Clears status on every row without deleting any, so findUniqueEvents returns nothing until
     * checkUniqueEvent marks a name again, which for names already stored needs a new day.
     */
    public void resetUniqueEventStatus()
    {
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("status", Integer.valueOf(0));

            if (dbHelper.getDatabase().update("AgentEventUnique", cv, null, null) == 0) {
                Logger.debug("No data in uniqueEventDb");
            }

        }
        catch (Exception e)
        {
            Logger.error("fail to check unset unique event", e);
        }
    }


    /**
     * Returns unique events still marked with status 1; durations are recomputed as in
     * findFinishedEvents when end is above 1.
     */
    List<EventRecord> findUniqueEvents()
    {
        List<EventRecord> events = new ArrayList<EventRecord>();
        try
        {
            DatabaseConnection dbHelper = openDatabase();
            Cursor cursor = dbHelper.getDatabase().rawQuery("select * from AgentEventUnique where status = 1", null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    EventRecord event = new EventRecord();
                    event.eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
                    event.name = cursor.getString(cursor.getColumnIndex("ename"));
                    event.date = cursor.getString(cursor.getColumnIndex("edate"));
                    event.time = cursor.getString(cursor.getColumnIndex("etime"));
                    event.duration = cursor.getInt(cursor.getColumnIndex("eduration"));
                    event.start = cursor.getLong(cursor.getColumnIndex("estart"));
                    event.end = cursor.getLong(cursor.getColumnIndex("eend"));
                    try
                    {
                        event.params = new JSONArray(cursor.getString(cursor.getColumnIndex("eparams")));
                    }
                    catch (JSONException e)
                    {
                        Logger.error("fail to get unique event params in JSON", e);
                    }
                    events.add(event);
                }
                cursor.close();
            }

            for (EventRecord event : events) {
                if (event.end > 1L)
                {
                    event.duration = ((int)((event.end - event.start) / 1000L));
                    if (event.duration <= 0) {
                        event.duration = 1;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("Exception thrown on finding All Unique Events", e);
        }
        return events;
    }

    /**
     * Opens the helper and connection on the first call and shares them with every later
     * operation.
     */
    private synchronized DatabaseConnection openDatabase()
    {
        if (connection == null) {
            // The context is read from AppConfig only on this first call; the connection is kept
            // afterwards, so later changes to that context are not used.
            connection = new DatabaseConnection(AppConfig.getInstance().context, "PepperAgent.db");
        }
        return connection;
    }

    /**
     * Holds the single settings row; flag columns default to 0, which loadConfig reads as false.
     */
    private static void createConfigTable(SQLiteDatabase database) {
        database.execSQL("create table AgentConfig (id integer primary key autoincrement, user_id text, log_upload_url text, referrer text, " +
                " gaid text, installSource text, installTime text, calledBrowser INTEGER DEFAULT 0, fcmToken text, uninstallFlag INTEGER DEFAULT 0 ,deepLinkFlag INTEGER DEFAULT 0);");
    }

    private static void createFlowTable(SQLiteDatabase database) {
        // ftime is what findFlows compares against lastPauseTime.
        database.execSQL("create table AgentFlow (flowId integer primary key autoincrement, fcontent text, ftime integer DEFAULT 0);");
    }

    private static void createEventTable(SQLiteDatabase database) {
        // eend defaults to 0, which keeps a row open until updateEventEnd sets a positive end.
        database.execSQL("create table AgentEvent (" + "eventId integer primary key autoincrement, " +
                "ename text, " +
                "edate text, " +
                "etime text, " +
                "eparams text, " +
                "eduration integer DEFAULT 0, " +
                "estart integer DEFAULT 0, " +
                "eend integer DEFAULT 0" +
                ");");
    }

    private static void createEventUniqueTable(SQLiteDatabase database) {
        // status defaults to 0; checkUniqueEvent sets 1 to mark a name for findUniqueEvents.
        database.execSQL("create table AgentEventUnique (" + "eventId integer primary key autoincrement, " +
                "ename text, " +
                "edate text, " +
                "etime text, " +
                "eparams text, " +
                "eduration integer DEFAULT 0, " +
                "estart integer DEFAULT 0, " +
                "eend integer DEFAULT 0, " +
                "status integer DEFAULT 0" +
                ");");
    }

    private static void createWindowTable(SQLiteDatabase database) {
        // wend defaults to 0, which keeps a row open until updateWindowEnd sets a positive end.
        database.execSQL("create table AgentWindow (" + "windowId integer primary key autoincrement, " +
                "wname text, " +
                "wreferer text, " +
                "wdate text, " +
                "whour text, " +
                "wduration integer DEFAULT 0, " +
                "wstart integer DEFAULT 0, " +
                "wend integer DEFAULT 0" +
                ");");
    }

    private static void createSessionTable(SQLiteDatabase database) {
        // No primary key: sessionId is supplied by insertSession rather than generated by SQLite.
        database.execSQL("create table AgentSession (" + "sessionId integer DEFAULT 0, " +
                "sdate text, " +
                "stime text, " +
                "sduration integer DEFAULT 0, " +
                "sstart integer DEFAULT 0, " +
                "send integer DEFAULT 0" +
                ");");
    }

    /**
     * Pairs an open helper with its writable database, and keeps the context and name so
     * getDatabase can rebuild both.
     */
    class DatabaseConnection
    {
        private AgentStore.AgentDatabaseHelper helper;
        private Context context = null;
        private String name = null;
        private SQLiteDatabase database;

        DatabaseConnection(Context context, String databaseName)
        {
            this.context = context;
            this.name = databaseName;
            this.helper = new AgentStore.AgentDatabaseHelper(context, databaseName);
            // Opening here runs onCreate or onUpgrade when needed, so the tables exist before the
            // first query.
            this.database = this.helper.getWritableDatabase();
        }

        /**
         * Probes by querying AgentConfig; failure means the handle or schema is unusable.
         */
        private boolean isConnected()
        {
            try {
                database.rawQuery("select * from AgentConfig", new String[0]).close();
                return true;
            } catch (Exception e) {
                Logger.error("fail to query AgentConfig", e);
                return false;
            }
        }

        public SQLiteDatabase getDatabase() {
            // Reopens the database when the schema can no longer be queried
            if (!isConnected()) {
                this.helper = new AgentStore.AgentDatabaseHelper(this.context, this.name);
                this.database = this.helper.getWritableDatabase();
            }
            return this.database;
        }
    }

    /**
     * Opening a database stored with an older schema version than 11 makes SQLiteOpenHelper call
     * onUpgrade.
     */
    private class AgentDatabaseHelper extends SQLiteOpenHelper
    {
        AgentDatabaseHelper(Context context, String databaseName)
        {
            super(context, databaseName, null, 11);
        }

        /**
         * IF EXISTS lets this run whatever subset of the tables an older schema had.
         */
        private void dropTables(SQLiteDatabase db)
        {
            db.execSQL("DROP TABLE IF EXISTS AgentEvent");
            db.execSQL("DROP TABLE IF EXISTS AgentWindow");
            db.execSQL("DROP TABLE IF EXISTS AgentSession");
            db.execSQL("DROP TABLE IF EXISTS AgentFlow");
            db.execSQL("DROP TABLE IF EXISTS AgentConfig");
            db.execSQL("DROP TABLE IF EXISTS AgentEventUnique");
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            AgentStore.createEventTable(database);
            AgentStore.createWindowTable(database);
            AgentStore.createSessionTable(database);
            AgentStore.createFlowTable(database);
            AgentStore.createConfigTable(database);
            AgentStore.createEventUniqueTable(database);
        }

        /**
         * Drops and recreates every table, so stored records and the saved config row are
         * discarded on a version increase rather than migrated.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            dropTables(database);
            onCreate(database);
        }
    }
}
