/*
 * Lists map commands, pairing each string name with a numeric code from 1 to 26 in declaration
 * order. Each string equals the constant's own name, so getCodeName and name() give the same text
 * for every constant.
 */
package com.meltara.map.protocol;

public enum XLXMapJSAPIType {
    center("center",1),
    zoom("zoom",2),
    requestMapInfo("requestMapInfo",3),
    mapResume("mapResume",4),
    mapPause("mapPause",5),
    addMarker("addMarker",6),
    setMarker("setMarker",7),
    delMarker("delMarker",8),
    addPolyline("addPolyline",9),
    setPolyline("setPolyline",10),
    delPolyline("delPolyline",11),
    addCircle("addCircle",12),
    setCircle("setCircle",13),
    delCircle("delCircle",14),
    addFence("addFence",15),
    updateFence("updateFence",16),
    delFence("delFence",17),
    setDeviceAnimData("setDeviceAnimData",18),
    deviceAnimPlay("deviceAnimPlay",19),
    deviceAnimPause("deviceAnimPause",20),
    deviceAnimReplay("deviceAnimReplay",21),
    deviceAnimReset("deviceAnimReset",22),
    deviceAnimAccelerate("deviceAnimAccelerate",23),
    deviceAnimSlowDown("deviceAnimSlowDown",24),
    setDeviceAnimMark("setDeviceAnimMark",25),
    deviceAnimSeek("deviceAnimSeek",26),
    ;
    private String value="";
    private int code=0;
    XLXMapJSAPIType(String aValue,int aCode){
         value=aValue ;
         code=aCode;
    }
    public String getCodeName(){
        return value;
    }
    /**
     * Despite its name, this returns the numeric code; getCodeName returns the string.
     */
    public int getValue(){
        return code;
    }
}
