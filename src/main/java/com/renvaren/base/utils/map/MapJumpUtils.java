/*
 * Opens an installed map app with a route to a destination, or the Amap web page as a fallback.
 * Each jump method first asks isAvailable whether that app's package is installed, then builds the
 * app's own URI scheme and starts it. It returns true only when startActivity returned without
 * throwing. jump picks one app by a numeric code, while jumpMap tries Amap, Baidu and Tencent in
 * that order and stops at the first that launches. No state is kept, so every check re-reads the
 * installed package list.
 */
package com.renvaren.base.utils.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.elvatra.mvpframework.utils.XToastUtil;
import com.renvaren.base.utils.IntentUtils;

import java.util.List;

/**
 * 地图导航跳转
 */
public class MapJumpUtils {
    //导航
    //1高德 2百度 3腾讯
    @Deprecated
    public static void jump(Context context, int mapType, String lat, String lon, String name, String address){
        // Codes other than 1, 2 or 3 do nothing, and the boolean results are dropped, so a missing
        // app is silent here. For Amap, address is passed as the destination label and type is
        // null, so route type 0 is used.
        if(mapType == 1){
            jumpGD(context, lat, lon, address, null);
        }else if(mapType == 2){
            jumpBD(context, lat, lon, name, address);
        }else if(mapType == 3){
            jumpTX(context, lat, lon, name, address);
        }
    }

    //不知道安装哪个自动调用，如果都没有，提示没有
    @Deprecated
    public static void jumpMap(Context context, String lat, String lon, String name, String address){
        // Each call returns false both when the app is absent and when launching throws, so either
        // case falls through to the next app.
        if(jumpGD(context, lat, lon, address, null)){
            return;
        }
        if(jumpBD(context, lat, lon, name, address)){
            return;
        }
        if(jumpTX(context, lat, lon, name, address)){
            return;
        }

        // Reached only when none of the three apps launched.
        XToastUtil.showToast("未安装或不支持的导航软件");
    }

    //高德  地图打点的导航
    @Deprecated
    public static boolean jumpGDDH(Context context, String lat, String lon, String name){
        if(!isAvailable(context, "com.autonavi.minimap")){
            return false;
        }

        try{
            // Only the name is URI-encoded, so lat and lon must already be plain numeric strings;
            // a URI that Intent.getIntent cannot parse throws, is caught below and gives false.
            Intent intent = Intent.getIntent("androidamap://navi?"
                    + "sourceApplication="+context.getPackageName()
                    + "&poiname="+Uri.encode(name)
                    + "&lat="+lat
                    + "&lon="+lon
                    + "&dev=0");
            context.startActivity(intent);

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    //高德  自由规划
    //type 为空时使用 t=0
    public static boolean jumpGD(Context context, String lat, String lon, String name, String type){
        if(!isAvailableGD(context)){
            return false;
        }

        try{
            // Only destination fields are set in this route-plan URI; name is encoded, coordinates
            // are inserted as given.
            Intent intent = Intent.getIntent("amapuri://route/plan/?"
                    +"sourceApplication="+context.getPackageName()
                    +"&dname="+Uri.encode(name)
                    + "&dlat=" + lat
                    + "&dlon=" + lon
                    +"&dev=0"
                    + (!TextUtils.isEmpty(type) ? "&t=" + type : "&t=0")
            );

            context.startActivity(intent);

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    //高德  自由规划，未安装高德时打开网页版
    public static boolean jumpGDOrBrowser(Context context, String slat, String slon, String name, String type, String elat, String elon){
        // With the app installed, only slat, slon, name and type are used, and slat and slon
        // become the Amap destination; elat and elon are ignored on this path.
        if(isAvailableGD(context)){//android
            return jumpGD(context, slat, slon, name, type);
        }
        //h5
        String url = "https://m.amap.com/navigation/carmap/" +
                "saddr="+slon+","+slat+","+"我的位置" +
                "&daddr="+elon+","+elat+","+"对方位置" +
                "&saddr_lonlat=" +
                "&daddr_lonlat=" +
                "&saddr_typecode=" +
                "&daddr_typecode=" +
                "&saddr_poiid=" +
                "&daddr_poiid=" +
                "&maddr=" +
                "&sort=" +
                "&addPassing=remove";
        // In the web URL each address is longitude first, then latitude, then a fixed label, with
        // slon,slat as the start and elon,elat as the destination; the result is whatever
        // IntentUtils.openBrowser reports.
        return IntentUtils.openBrowser(context, url);
    }

    //高德 是否安装高德
    public static boolean isAvailableGD(Context context){
        return isAvailable(context, "com.autonavi.minimap");
    }

    //百度地图 自由规划
    //mode=transit（公交）、driving（驾车）、navi（导航）、walking（步行）、riding（骑行）
    public static boolean jumpBD(Context context, String lat, String lon, String name, String src){
        if(!isAvailableBD(context)){
            return false;
        }

        try{
            // The intent: URI carries the bdapp scheme and the Baidu package in its fragment, so
            // Intent.getIntent builds an intent aimed at that package; coordinates are declared as
            // gcj02 and src is encoded like the name.
            Intent intent = Intent.getIntent("intent://map/direction?" +
                    "destination=latlng:"+lat+","+lon+"|name:"+Uri.encode(name)+   //终点
                    "&mode=driving"+          //导航路线方式
                    "&coord_type=gcj02"+      //gcj02 高德
                    "&src="+Uri.encode(src)+
                    "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            context.startActivity(intent);

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    //百度地图 是否安装百度地图
    public static boolean isAvailableBD(Context context){
        return isAvailable(context, "com.baidu.BaiduMap");
    }

    //腾讯地图 自由规划
    //type=drive 交通方式drive（驾车）
    //tocoord 终点的经纬度
    //referer 来源，使用当前包名
    public static boolean jumpTX(Context context, String lat, String lon, String name, String referer){
        if(!isAvailableTx(context)){
            return false;
        }

        try{
            // tocoord is written lat,lon and the referer value is the package name wrapped in
            // braces.
            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive" +
                    "&to=" + Uri.encode(name) +
                    "&tocoord=" + lat + "," + lon +

                    "&referer=" + "{" + context.getPackageName() + "}");
            // The intent has data but no action or package, so the system resolves it through the
            // qqmap scheme.
            Intent intent = new Intent();
            intent.setData(uri);
            context.startActivity(intent);

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    //腾讯地图 是否安装腾讯地图
    public static boolean isAvailableTx(Context context){
        return isAvailable(context, "com.tencent.map");
    }

    /**
     * 高德、百度、腾讯  是否安装
     * @param context
     * @param pkgName   包名
     * 高德：com.autonavi.minimap
     * 百度：com.baidu.BaiduMap
     * 腾讯：com.tencent.map
     * @return
     */
    public static boolean isAvailable(Context context, String pkgName){
        try{
            // Flag 0 asks for no extra package detail, since only packageName is compared in a
            // linear scan; any exception from the package manager gives false.
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for(int i = 0; i < packageInfoList.size(); i++){
                if(TextUtils.equals(packageInfoList.get(i).packageName, pkgName)){
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
