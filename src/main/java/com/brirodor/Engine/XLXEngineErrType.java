/*
 * Status codes sent to the JavaScript side by sendFailure as getCode's number. NoError and
 * PermissionOK share 0, so a code cannot always be mapped back to one constant. ErrMax is -1.
 */
package com.brirodor.Engine;

public enum XLXEngineErrType {
    NoError(0),
    PermissionOK(0),//权限获取成功
    InterfaceNotExist(1),//功能接口不存在或未找到
    ParaNotDictionary(2),//不是字典对象
    ParaMissing(3),//缺失参数
    ParaTypeInvalid(4),//参数类型错误
    DelegateInvalid(5),//代理类对象错误
    CallbackTypeError(6),
    NoInit(7),//操作对象或参数未初始化
    NoFile(100),
    SDKNoInit(101),
    OperateCancel(102),//用于需进入其他功能选择对应操作的返回说明(如支付宝支付)
    OperateTimeout(103),//适用于需要较长时间或耗时功能的返回说明

    OperateFailed(1000),//操作失败
    NoPermission(1001),//功能权限未获取
    ClosePermission(1002),//权限关闭,如再次获取相关功能弹窗用于引导权限开启
    Disabled(1003),//操作禁用
    UnInstall(1004),//权限获取失败或未安装相关软件(如支付宝支付)
    NoSupport(1005),//系统版本不支持
    PermissionNotDetermined(1006),

    ErrMax(-1);

    private int code = -1;
    XLXEngineErrType(int value){code = value;}

    public int getCode() {
        return code;
    }
}
