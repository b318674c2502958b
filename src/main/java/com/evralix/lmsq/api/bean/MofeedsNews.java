package com.evralix.lmsq.api.bean;

import java.io.Serializable;

/**
 * One item of the Mofeeds news feed (MofeedsNewsResp.data); no field of it is read yet.
 */
public class MofeedsNews implements Serializable {
}
