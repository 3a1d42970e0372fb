/*
 * Base for background jobs: it keeps a Context and leaves the actual work to execute().
 */
package com.talvonix.android;

import android.content.Context;

abstract class AgentTask {
    protected Context context;

    public AgentTask(Context context){
        this.context = context;
    }

    abstract void execute();
}
