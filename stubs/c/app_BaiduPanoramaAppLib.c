/* Stand-in for the Baidu panorama SDK's native library libapp_BaiduPanoramaAppLib: the
 * Java stand-in (com.baidu.lbsapi.panoramaview) needs nothing from it; it exists so that
 * System.loadLibrary("app_BaiduPanoramaAppLib") succeeds. */
