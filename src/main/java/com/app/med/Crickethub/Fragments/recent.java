package com.app.med.Crickethub.Fragments;

/**
 * Recent matches tab: the current matches whose state is "complete".
 */
public class recent extends livecricket {

    @Override
    String matchState() {
        // Same feed, views and click as live. Only the state filter differs.
        return "complete";
    }
}
