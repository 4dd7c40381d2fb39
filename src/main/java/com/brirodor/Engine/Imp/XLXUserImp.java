/*
 * Declares one XLXEMethod-annotated callback, confirmAgreement, that takes an XLXEngineBridge.
 */
package com.brirodor.Engine.Imp;

import com.brirodor.Engine.XLXEMethod;
import com.brirodor.Engine.XLXEngineBridge;

public interface XLXUserImp {
    @XLXEMethod
    void confirmAgreement(XLXEngineBridge bridge);
}
