/*
 * Enumerates four voting page kinds: MAINLIST, VOTING, ORDERQUERY and RESULTQUERY.
 */
package cn.com.ralvilix.trade.networkvoting;

public enum VotingPageType {
    MAINLIST, VOTING, ORDERQUERY, RESULTQUERY
}
