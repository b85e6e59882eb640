/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the common type of the requests that
 * IWXAPI.sendReq takes. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
