// Stand-in for the Bmob SDK's BmobQuery: conditions, order, limit and includes run by BmobStore over the
// table of the listener's type argument.
package cn.bmob.v3;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {
    /** Accepted and ignored: the local store has no separate cache. */
    public enum CachePolicy { NETWORK_ELSE_CACHE }

    final List<Object[]> where = new ArrayList<>();
    String order;
    int limit;
    String include;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.add(new Object[]{"=", key, value});
        return this;
    }

    public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
        where.add(new Object[]{"<=", key, value});
        return this;
    }

    /** All the conditions of all the given queries must hold. */
    public BmobQuery<T> and(List<BmobQuery<T>> queries) {
        for (BmobQuery<T> q : queries) {
            where.addAll(q.where);
        }
        return this;
    }

    /** Comma-separated columns, each ascending or, with a leading '-', descending. */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Comma-separated pointer columns to load in full ("author,post.author"); others hold only their objectId. */
    public BmobQuery<T> include(String include) {
        this.include = include;
        return this;
    }

    public BmobQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    public void getObject(String objectId, QueryListener<T> listener) {
        BmobStore.get(this, objectId, listener);
    }

    public void findObjects(FindListener<T> listener) {
        BmobStore.find(this, listener);
    }
}
