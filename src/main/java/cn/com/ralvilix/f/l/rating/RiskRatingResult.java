/*
 * Plain holder for the four strings RiskRatingQuery reads from a rating reply.
 */
package cn.com.ralvilix.f.l.rating;

public final class RiskRatingResult {
    public String ratingDate;
    public String ratingLevel;
    public String ratingLevelName;
    public String surveyScore;
}
