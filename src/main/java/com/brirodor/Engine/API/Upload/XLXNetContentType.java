/*
 * Content-type strings that XLXNetConfig matches to pick a body encoder and passes to
 * MediaType.parse.
 */
package com.brirodor.Engine.API.Upload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* HTTP 内容类型枚举类 */
@Retention(RetentionPolicy.SOURCE)
public @interface XLXNetContentType {
    String JSONEncoding     = "application/json;charset=utf-8;";
    String wwwFormUrlencoded= "application/x-www-form-urlencoded;charset=utf-8;";
    String MultipartForm    = "multipart/form-data;";
    String textHtml         = "text/html;charset=utf-8;";
}
