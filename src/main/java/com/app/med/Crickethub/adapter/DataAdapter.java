/*
 * Plain value holder with a getter and setter for each field; every field starts null until its
 * setter runs, and no setter checks its value.
 */
package com.app.med.Crickethub.adapter;

/**
 * One row of the player search or the upcoming match list.
 */
public class DataAdapter {
    private String playerName, pid, matchName, matchInfo, matchDate;

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public String getMatchInfo() {
        return matchInfo;
    }

    public void setMatchInfo(String matchInfo) {
        this.matchInfo = matchInfo;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }
}
