/*
 * Holds the three strings shown for one tip row. The constructor sets them once and they are read
 * through getters; nothing changes them afterwards.
 */
package solsarex.love.cooking.suretips.goodtip;

/**
 * A class to hold the tips details
 */

public class TipsModel {

    private String team_a;
    private String team_b;
    private String prediction;

    public TipsModel(String team_a, String team_b, String prediction) {
        this.team_a = team_a;
        this.team_b = team_b;
        this.prediction = prediction;
    }

    public String getTeam_a() {
        return team_a;
    }

    public String getTeam_b() {
        return team_b;
    }

    public String getPrediction() {
        return prediction;
    }
}
