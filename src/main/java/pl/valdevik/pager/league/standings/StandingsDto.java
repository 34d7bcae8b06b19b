/*
 * Jackson fills one table row straight into the annotated private fields and skips any JSON keys
 * not named here. Played, won, drawn and lost have only getters, so JSON is the only way they get
 * values; position, team, points and arka can also be set in code.
 */
package pl.valdevik.pager.league.standings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One row of the league table; arka marks the club's own row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StandingsDto {

    @JsonProperty("position")
    private int position;
    @JsonProperty("team")
    private String team;
    @JsonProperty("played")
    private int played;
    @JsonProperty("won")
    private int won;
    @JsonProperty("drawn")
    private int drawn;
    @JsonProperty("lost")
    private int lost;
    /**
     * Starts as an empty GoalsDto, so getGoalsDto returns zeros instead of null when the JSON has
     * no goals key.
     */
    @JsonProperty("goals")
    private GoalsDto goalsDto = new GoalsDto();
    @JsonProperty("points")
    private int points;
    @JsonProperty("arka")
    private boolean arka;

    /**
     * Goals scored and conceded, one nested JSON object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GoalsDto {
        /**
         * Public fields that callers read directly; both stay zero when the JSON lacks them.
         */
        @JsonProperty("goalsFor")
        public int goalsFor;
        @JsonProperty("goalsAgainst")
        public int goalsAgainst;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public int getPlayed() {
        return played;
    }

    public int getWon() {
        return won;
    }

    public int getDrawn() {
        return drawn;
    }

    public int getLost() {
        return lost;
    }

    public GoalsDto getGoalsDto() {
        return goalsDto;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isArka() {
        return arka;
    }

    public void setArka(boolean arka) {
        this.arka = arka;
    }
}
