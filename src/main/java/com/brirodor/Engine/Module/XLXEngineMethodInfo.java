/*
 * Mutable holder for a method name, a string params list and arbitrary data, all null until set.
 */
package com.brirodor.Engine.Module;

import java.util.ArrayList;

public class XLXEngineMethodInfo {

    public String methodName = null;
    public ArrayList<String> params = null;
    public Object data = null;

}
