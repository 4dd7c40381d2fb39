/*
 * HTTP method names that XLXNetConfig.applyMethod compares with equals to choose the OkHttp
 * builder call.
 */
package com.brirodor.Engine.API.Upload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* HTTP 访问类型枚举类 */
@Retention(RetentionPolicy.SOURCE)
public @interface XLXNetHTTPMethod {
    String GET    = "GET";
    String POST   = "POST";
    String DELETE = "DELETE";
    String PUT    = "PUT";
    String PATCH  = "PATCH";
}
