/*
 * Serializable response holding request start and end times, a code, a message, a request id and a
 * list of MofeedsNews as data.
 */
package com.evralix.lmsq.api.resp;

import com.evralix.lmsq.api.bean.MofeedsNews;

import java.io.Serializable;
import java.util.List;

public class MofeedsNewsResp implements Serializable {
    public long requestStartTime;
    public long requestEndTime;
    public String code;
    public String message;
    public String requestId;
    public List<MofeedsNews> data;


}
