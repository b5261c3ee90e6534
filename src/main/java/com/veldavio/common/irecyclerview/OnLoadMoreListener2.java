package com.veldavio.common.irecyclerview;

/**
 * A refresh listener, for lists that also load more.
 */
public interface OnLoadMoreListener2 extends OnRefreshListener {
}
