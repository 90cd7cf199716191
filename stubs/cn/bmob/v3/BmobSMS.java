// Stand-in for the Bmob SDK's BmobSMS: the code goes to the log (tag "BmobSMS") instead of an SMS gateway.
package cn.bmob.v3;

import cn.bmob.v3.listener.QueryListener;

public class BmobSMS {
    /** Makes a 6-digit code for this phone and answers an sms id; the template name is not used. */
    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        BmobStore.requestCode(phone, listener);
    }
}
