/*
 * Declares the single action a screen calls to share a portfolio.
 */
package cn.com.ralvilix.talent.portfolio;

/**
 * 组合精选分享
 */
public interface PortfolioShareAction {
    void sharePortfolio();
}
