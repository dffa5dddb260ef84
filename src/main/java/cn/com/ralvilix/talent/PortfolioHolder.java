/*
 * Holds one FocusCountListener in a package-visible field, without logic.
 */
package cn.com.ralvilix.talent;

import cn.com.ralvilix.talent.portfolio.FocusCountListener;

public final class PortfolioHolder {
    FocusCountListener portfolio;
}
