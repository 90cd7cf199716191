// Stand-in for the Bmob SDK's LogInListener: answers the logged-in user, read as the type argument.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
