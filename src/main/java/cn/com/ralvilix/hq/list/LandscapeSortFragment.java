package cn.com.ralvilix.hq.list;

/**
 * The ranking list shown in landscape: the same server-ranked list as in portrait.
 */
public final class LandscapeSortFragment extends StockListFragment {
}
