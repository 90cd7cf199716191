package cn.brisavik.app;

import cn.brisavik.app.utils.UsreBasisUtil;

/**
 * The current user's own page: UserActivity for UsreBasisUtil.userobjectid.
 */
public class MuserActivity extends UserActivity {
    @Override
    protected String userId() {
        return UsreBasisUtil.userobjectid;
    }
}
