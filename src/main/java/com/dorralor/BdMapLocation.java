/*
 * Cordova plugin that takes a one-shot location request from JavaScript, runs it through the Baidu
 * location SDK and answers the JavaScript callback once. execute resets any previous run, builds a
 * fresh LocationService with the listener, merges the optional JSON settings into a CustOption and
 * the SDK option, then hands off to performAction. If runtime permissions are missing,
 * performAction requests them and onRequestPermissionResult resumes it on grant; otherwise it
 * starts the service. The listener turns the result into a JSON object or an error with a code,
 * then unregisters itself and stops the service. The callback, action name and option objects are
 * instance fields shared by these steps.
 */
package com.dorralor;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BdMapLocation extends CordovaPlugin {
    private static final String LOG_TAG = BdMapLocation.class.getSimpleName();
    /**
     * Recreated on every execute call; the listener also reads it to shut the service down after
     * answering.
     */
    private LocationService mLocationService;
    private LocationClientOption option;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionResult;
     * results with any other code are ignored.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    /**
     * Permissions still missing, filled by needRequestRuntimePermission and read by
     * requestRuntimePermission, so the check must run before the request.
     */
    ArrayList<String> permissions = new ArrayList<>();
    /**
     * Callback of the latest execute call; the listener and the permission result both answer
     * through it, so a newer call replaces the target of an older one.
     */
    public CallbackContext cbCtx = null;
    public String action; //调用的动作名称
    /**
     * Fresh defaults on each execute, so settings from an earlier call never carry over; the
     * listener reads its flags to choose which fields to return.
     */
    public CustOption custOption = null;

    @Override
    protected void pluginInitialize() {

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Saved so the same action can be replayed once the permission dialog is answered.
        this.action = action;
        cbCtx = callbackContext;
        //停止上一次调用未结束的定位服务
        if (mLocationService != null) {
            // The same listener object is reused, so it is removed from the old service before the
            // new service registers it.
            mLocationService.unregisterListener(mListener);
            mLocationService.stop();
        }
        //创建定位控制类
        mLocationService = new LocationService(webView.getContext());
        //获取定位设置默认属性
        option = mLocationService.getDefaultLocationClientOption();
        //注册定位监听器
        mLocationService.registerListener(mListener);
        custOption = new CustOption();
        //获取自定属性
        if (args.length() > 0) {
            // Only the first argument is read; without it the SDK's default option is used as is
            // and every custOption flag stays false, so the result holds only the base fields.
            setOption((JSONObject) args.get(0));
        }
        // The returned value is what execute reports to Cordova about whether the action was
        // handled.
        return this.performAction(action);
    }

    /**
     * Returns true when the action is handled now or deferred behind a permission request; only
     * signIn starts a location request, and any other action returns false so Cordova treats it as
     * unknown.
     */
    private boolean performAction(String action) {
        if (this.needRequestRuntimePermission()) {//请求Runtime Permission
            this.requestRuntimePermission();
            // The answer comes later through onRequestPermissionResult, which calls this method
            // again.
            return true;
        }
        if (action.equals("signIn")) {
            // The purpose is set after setOption has run, so the option is passed to the service
            // again with it included.
            option.setLocationPurpose(LocationClientOption.BDLocationPurpose.SignIn);
            mLocationService.setLocationOption(option);
            mLocationService.start();
            // The result arrives asynchronously in mListener, which answers cbCtx.
            mLocationService.requestLocation();
            return true;
        }
        return false;
    }

    /**
     * Copies only the keys present in the JSON over the CustOption defaults, then maps those
     * values onto the SDK option.
     */
    private void setOption(JSONObject option) throws JSONException {
        if (option.has("coorType")) {
            custOption.setCoorType(option.getString("coorType"));
        }
        if (option.has("locationMode")) {
            custOption.setLocationMode(option.getString("locationMode"));
        }
        if (option.has("address")) {
            custOption.setNeedAddress(option.getBoolean("address"));
        }
        if (option.has("locationDescribe")) {
            custOption.setNeedLocationDescribe(option.getBoolean("locationDescribe"));
        }
        if (option.has("direction")) {
            custOption.setNeedDeviceDirect(option.getBoolean("direction"));
        }
        if (option.has("needLocationPoiList")) {
            custOption.setNeedLocationPoiList(option.getBoolean("needLocationPoiList"));
        }

        // Coordinate type matches case-sensitively and falls back to bd09ll: "GCJ02" does not
        // equal "gcj02" and so yields bd09ll.
        if (custOption.getCoorType().equals("gcj02")) {
            this.option.setCoorType("gcj02");
        } else if (custOption.getCoorType().equals("bd09")) {
            this.option.setCoorType("bd09");
        } else {
            this.option.setCoorType("bd09ll");
        }

        // Mode matches ignoring case, so "battery_saving" selects Battery_Saving; any other text,
        // including the default "HIGHT_ACCURACY", selects Hight_Accuracy.
        if (custOption.getLocationMode().equalsIgnoreCase("BATTERY_SAVING")) {
            this.option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        } else if (custOption.getLocationMode().equalsIgnoreCase("DEVICE_SENSORS")) {
            this.option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        } else {
            this.option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        }

        this.option.setIsNeedAddress(custOption.isNeedAddress());
        this.option.setIsNeedLocationDescribe(custOption.isNeedLocationDescribe());//可选，设置是否需要地址描述
        this.option.setNeedDeviceDirect(custOption.isNeedDeviceDirect());//设置是否需要设备方向结果
        this.option.setIsNeedLocationPoiList(custOption.isNeedLocationPoiList());

        // Applied here and again in performAction once the purpose is set.
        mLocationService.setLocationOption(this.option);

    }

    /**
     * 定位接口监听类,用于接收异步返回的定位结果，参数是BDLocation类型参数
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Server errors, offline failures and criteria exceptions go to the error branch with
            // the raw locType as code; a null location goes there with code -1.
            if (null != location && location.getLocType() != BDLocation.TypeServerError && location.getLocType() != BDLocation.TypeOffLineLocationFail && location.getLocType() != BDLocation.TypeCriteriaException) {
                try {

                    JSONObject jo = new JSONObject();
                    jo.put("time", location.getTime());//获取定位时间
                    jo.put("locType", location.getLocType());//获取定位类型
                    jo.put("locTypeDescription", location.getLocTypeDescription());//获取定位类型描述
                    jo.put("latitude", location.getLatitude());    //获取纬度信息
                    jo.put("longitude", location.getLongitude());    //获取经度信息

                    //地址词条，详情
                    if (custOption.isNeedAddress()) {
                        jo.put("address", location.getAddrStr());
                    }
                    if (custOption.isNeedLocationDescribe()) {
                        jo.put("locationDescribe", location.getLocationDescribe());
                    }
                    if (custOption.isNeedLocationPoiList()) {//获取POI多个参数
                        // When the flag is set, poiList is always present, as an empty array if
                        // the SDK returned no POIs.
                        JSONArray poiList = new JSONArray();
                        if (null != location.getPoiList() && !location.getPoiList().isEmpty()) {
                            for (int i = 0; i < location.getPoiList().size(); i++) {
                                JSONObject poi = new JSONObject();
                                Poi p = location.getPoiList().get(i);
                                poi.put("poiName", p.getName());
                                poi.put("poiTag", p.getTags());
                                poiList.put(poi);
                            }
                        }
                        jo.put("poiList", poiList);
                    }
                    if (custOption.isNeedDeviceDirect()) {
                        jo.put("direction", location.getDirection());
                    }
                    cbCtx.success(jo);

                } catch (JSONException e) {
                    // A JSON build failure is reported with code -1 and the exception message; a
                    // null location below also uses -1 but carries no message.
                    JSONObject err = new JSONObject();
                    try {
                        err.put("code", -1);
                        err.put("message", e.getMessage());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    cbCtx.error(err);
                }
            } else {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", null != location ? location.getLocType() : -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cbCtx.error(err);

            }

            // Runs after success and after every error branch, so each request answers the
            // callback once and then stops the service.
            if (mLocationService != null) {
                //注销掉监听
                mLocationService.unregisterListener(mListener);
                //停止定位服务
                mLocationService.stop();
            }
        }


    };

    /**
     * 动态权限申请
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean needRequestRuntimePermission() {
        // Rebuilt on each check so requestRuntimePermission asks only for the permissions still missing.
        // Below API 23 the list stays empty and no request is made.
        permissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Storage write access is required along with both location permissions before
            // locating continues.
            if (!cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (permissions.size() > 0) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestRuntimePermission() {
        // Asks only for the permissions gathered by the last needRequestRuntimePermission call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.size() > 0) {
            cordova.requestPermissions(this, SDK_PERMISSION_REQUEST, permissions.toArray(new String[permissions.size()]));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Without a callback there is no request from execute to resume or answer.
        if (cbCtx == null) return;//没有回调时不处理
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                boolean hasPermissionDismiss = grantResults.length == 0;
                // A single denied permission fails the whole call with code 999. An empty
                // grantResults is a cancelled request, which fails it too.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true;
                        break;
                    }
                }
                // On grant, the saved action is replayed through performAction, which rechecks
                // permissions and asks again if any are still missing.
                if (hasPermissionDismiss) {//如果有没有被允许的权限
                    JSONObject err = new JSONObject();
                    err.put("code", 999);
                    err.put("message", "权限请求失败");
                    LOG.e(LOG_TAG, "权限请求被拒绝");
                    cbCtx.error(err);
                } else {
                    //继续操作
                    performAction(this.action);
                }
                break;
            default:
                break;
        }
    }
}
