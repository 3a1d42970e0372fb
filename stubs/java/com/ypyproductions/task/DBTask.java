// Stand-in for com.ypyproductions.task.DBTask (not served): iplschedule only declares a field of
// this type and never uses it.
package com.ypyproductions.task;

public class DBTask {
}
