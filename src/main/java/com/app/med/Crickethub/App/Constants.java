package com.app.med.Crickethub.App;

/**
 * One row of the scorecard (batsman or bowler) or of the IPL schedule.
 */
public class Constants {
    // batting row
    public String batsmanId_ing1, outdescription_ing1, run_ing1, ball_ing1, four_ing1, six_ing1, sr_ing1;
    // bowling row
    public String bowlerId, bowler_over, maiden, run, bowler_wicket, noball, wideball, sr;
    // schedule row
    public String mnth_yr, series_name, start_time, start_date, match_desc, location;
    /**
     * Every value is kept as the feed's string; nothing here is parsed into a number.
     */
    public String team1_id, team2_id, shortName_team1, shortName_team2;
}
