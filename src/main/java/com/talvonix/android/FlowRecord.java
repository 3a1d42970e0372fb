/*
 * Holds one AgentFlow row: its autoincrement id, content text and timestamp.
 */
package com.talvonix.android;

class FlowRecord {
    int flowId = 0;
    String content = "";

    long time = 0L;
}
