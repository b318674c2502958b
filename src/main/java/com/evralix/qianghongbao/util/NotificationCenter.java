/*
 * Keeps one process-wide list of IWXAuthentication listeners and relays a string result to each
 * through fireMessage, which maps "success", "failure" and "cancel" to the matching callback.
 */
package com.evralix.qianghongbao.util;

import com.evralix.qianghongbao.interf.IWXAuthentication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationCenter {
    public static final int MSG_TYPE_WX_AUTHENTICATION = 1;
    /**
     * Created lazily on the first subscribe and null until then.
     */
    private static List<IWXAuthentication> authenticationList;

    public static void subscribeWXAuthentication(IWXAuthentication iwxauth) {
        if (authenticationList == null)
            authenticationList = new ArrayList<>();

        // The duplicate check uses equals, so equal listeners are added at most once.
        boolean toAdd = true;
        for (IWXAuthentication iauth : authenticationList) {
            if (iauth.equals(iwxauth))
                toAdd = false;
        }

        if (toAdd)
            authenticationList.add(iwxauth);
    }

    public static void unSubscribeWXAuthentication(IWXAuthentication iwxauth) {
        // nothing has subscribed yet
        if (authenticationList == null)
            return;

        // Removes every entry equal to the argument, using the iterator so removal during
        // traversal is allowed.
        for (Iterator<IWXAuthentication> iter = authenticationList.iterator(); iter.hasNext();) {
            if (iter.next().equals(iwxauth)) {
                iter.remove();
            }
        }
    }

    public static void fireMessage(int type, Object msg) {
        if (authenticationList != null) {
            switch (type) {
                case MSG_TYPE_WX_AUTHENTICATION:
                    // msg must be a non-null String; any text other than the three handled values
                    // is ignored.
                    String strMsg = (String)msg;
                    for (IWXAuthentication iauth : authenticationList) {
                        if (iauth != null && strMsg.equals("success"))
                            iauth.onSuccess();
                        else if (iauth != null && strMsg.equals("failure"))
                            iauth.onFailure();
                        else if (iauth != null && strMsg.equals("cancel"))
                            iauth.onCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
