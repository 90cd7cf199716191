// Stand-in for the Bmob SDK's QueryListener: answers one object. Its type argument is the class read.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T object, BmobException e);
}
