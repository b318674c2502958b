package com.evralix.lmsq.api.bean;

import java.io.Serializable;

public class AppConfig implements Serializable {
    /**
     * Null when the response has no admoney key, as Gson leaves absent fields null.
     */
    public AdMoney admoney;

    /**
     * The promoted app on the AdMoney page.
     */
    public static class AdMoney implements Serializable {
        public String name;
        public String poster;
        public String apk;
        public String pkg;
    }
}
