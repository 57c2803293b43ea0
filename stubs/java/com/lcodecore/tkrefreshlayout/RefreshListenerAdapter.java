/*
 * Stand-in for RefreshListenerAdapter of the pull-to-refresh library com.lcodecore.tkrefreshlayout,
 * which is not served from Maven Central. Plain replacement with only what the app calls.
 */
package com.lcodecore.tkrefreshlayout;

/**
 * What a TwinklingRefreshLayout calls when pulled down (onRefresh) or up (onLoadMore); override
 * the ones needed.
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
