/*
 * Lets the user pick a location on an AMap 2D map and then either saves it as the shop address or
 * hands it back to the calling screen. A single high-accuracy location fix at startup centres the
 * map, drops a marker and fills the province, city, district, street, lon and lat fields. Tapping
 * the map, or choosing a tip or keyword from InputTipsActivity, starts reverse geocoding, and
 * onRegeocodeSearched overwrites those same fields. The confirm button reads the fields last
 * written. In mode 0 it posts them with the detail text to the server. In any other mode it
 * returns them with result code 22. The HTTP callback runs off the UI thread, so it reports back
 * through the handler using message codes 0, 1 and 2.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the location callback, the map's location source, the info-window
 * adapter, the map and marker click listener, and the target for both geocode and POI search
 * results.
 */
public class InitMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    private TextView titleText;
    private TextView rightText;
    private LinearLayout searchLayout;
    private TextView cityText;
    private EditText searchEdit;
    private EditText detailEdit;
    private LinearLayout titleBackLayout;
    private LoadingDialog loadingDialog;
    /**
     * Stays true until the first successful fix, so the camera move, marker, listener forward and
     * toast in onLocationChanged happen only once.
     */
    private boolean firstLocation = true;
    private MapView mapView;
    private AMap aMap;
    private Marker marker;
    /**
     * The marker from the most recent map tap; onRegeocodeSearched sets its title only when the
     * answer's query point matches this marker's position.
     */
    private Marker mapClickMarker;
    private GeocodeSearch geocodeSearch;
    /**
     * Set by activate and cleared by deactivate; the first fix is forwarded to it so the map draws
     * its own location layer.
     */
    private OnLocationChangedListener mListener;
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 1;// 当前页码
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * The last formatted address from reverse geocoding, shown in cityText; the parameter of
     * updateShopAddress hides this field inside that method.
     */
    private String address;
    // 定位需要的声明
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private String shopId;
    private String token;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_init_map);
        mapView = (MapView) this.findViewById(R.id.map_view);
        // The MapView must receive every lifecycle call; onResume, onPause, onSaveInstanceState
        // and onDestroy below forward the rest.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings mUiSettings = aMap.getUiSettings();
            aMap.setOnMapClickListener(this);
            aMap.setLocationSource(this);// 设置定位监听
            mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }
        // The geocoder must exist before any map tap or picker result, because onMapClick and
        // onActivityResult both call it.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // initViews must run after aMap is assigned, since it registers the marker click listener
        // and info-window adapter on it, and it opens the loading dialog that onLocationChanged
        // later dismisses.
        initViews();
        initLocation();
        bindListeners();
    }

    /**
     * Places the address icon at the fix; the title joins country, province, city, district,
     * street and number with no separators, and getInfoWindow shows it.
     */
    private MarkerOptions createLocationMarkerOptions(AMapLocation location) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.address));
        markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        StringBuffer buffer = new StringBuffer().append(location.getCountry() + location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet() + location.getStreetNum());
        markerOptions.title(buffer.toString());
        markerOptions.snippet("这里");
        markerOptions.period(60);
        return markerOptions;
    }

    private void initViews() {
        titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("位置");
        cityText = (TextView) findViewById(R.id.tv_city);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search_shop);
        searchLayout.setVisibility(View.VISIBLE);
        searchEdit = (EditText) findViewById(R.id.et_search_shop);
        searchEdit.setOnClickListener(this);
        titleText.setVisibility(View.GONE);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("确定");
        detailEdit = (EditText) findViewById(R.id.et_detail);
        showLoading();
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        rightText.setOnClickListener(this);
        // The extra "key" selects the mode: 0 (also the default when no extras are given) shows
        // the detail field and saves to the server, and any other value hides it and returns the
        // result to the caller.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("key", 0);
        }
        if (mode == 0) {
            detailEdit.setVisibility(View.VISIBLE);
        } else {
            detailEdit.setVisibility(View.GONE);
        }
        searchEdit.setHint("请输入搜索地址");
    }

    /**
     * Adds a fresh marker for the tip; the camera moves to zoom 17 only when the tip carries a
     * point, while the title and snippet are always set from its name and address.
     */
    private void showTipOnMap(Tip tip) {
        if (tip != null) {
            marker = aMap.addMarker(new MarkerOptions());
            LatLonPoint latLonPoint = tip.getPoint();
            if (latLonPoint != null) {
                LatLng markerPosition = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                marker.setPosition(markerPosition);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 17));
            }
            marker.setTitle(tip.getName());
            marker.setSnippet(tip.getAddress());
        }
    }

    /**
     * Builds one text line per suggested city, holding its name, city code and ad code, under a
     * header line.
     */
    private void showCitySuggestions(List<SuggestionCity> sugCities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < sugCities.size(); i++) {
            infomation += "城市名称:" + sugCities.get(i).getCityName() + "城市区号:"
                    + sugCities.get(i).getCityCode() + "城市编码:"
                    + sugCities.get(i).getAdCode() + "\n";
        }
    }

    private void initLocation() {
        // The shop id and token are read once here and later sent by updateShopAddress.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        locationClient.setLocationListener(this);
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 只是为了获取当前位置，所以设置为单次定位
        mLocationOption.setOnceLocation(true);
        // 获取一次定位结果：
        mLocationOption.setOnceLocationLatest(true);
        // 设置定位间隔
        mLocationOption.setInterval(1000);
        // 设置返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否允许模拟软件Mock位置结果，多为模拟GPS定位结果，设置为false。
        mLocationOption.setMockEnable(false);
        // 设置是否开启wifi扫描
        mLocationOption.setWifiActiveScan(true);
        // 设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        // 设置是否开启定位缓存
        mLocationOption.setLocationCacheEnable(true);
        // 将定位参数设置给定位客户端
        locationClient.setLocationOption(mLocationOption);
        // 开始定位
        locationClient.startLocation();
    }

    /**
     * 0 means save to the server on confirm; any other value means return the picked location to
     * the caller.
     */
    int mode = 0;
    /**
     * Reused on every confirm, so each put replaces the previous value under the same key.
     */
    Bundle resultBundle = new Bundle();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101 && data != null) {
            aMap.clear();// 清理之前的图标
            Tip tip = data.getParcelableExtra("ExtraTip");
            // Reverse-geocodes the tip's point within a 200-metre radius, so the address fields
            // follow the chosen tip and not the earlier fix.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(tip.getPoint(), 200,
                    GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
            // A tip without a POI id, whether null or empty, is searched again by its name; a tip
            // that has one is marked directly.
            if (tip.getPoiID() == null || tip.getPoiID().equals("")) {
                searchPoi(tip.getName());
            } else {
                showTipOnMap(tip);
            }
            searchEdit.setText(tip.getName());
            if (!tip.getName().equals("")) {
            }
        } else if (resultCode == 102 && data != null) {
            aMap.clear();// 清理之前的图标
            String keyword = data.getStringExtra("KeyWord");
            if (keyword != null && !keyword.equals("")) {
                searchPoi(keyword);
            }
            searchEdit.setText(keyword);
        }

    }

    /**
     * Each call builds a new query and stores it in the field, so onPoiSearched can drop results
     * from any older search by comparing the two; it asks for page 1 with 10 items and leaves type
     * and city empty.
     */
    protected void searchPoi(String keyword) {
        currentPage = 1;
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
        query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    // 激活定位
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;

    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(
                R.layout.poikeywordsearch_uri, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(marker.getTitle());
        TextView snippet = (TextView) view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());
        return view;

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        hideLoading();
        cityText.setText(amapLocation.getAddress());
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                double mLat = amapLocation.getLatitude();//获取纬度
                double mLon = amapLocation.getLongitude();//获取经度
                float aMapLocationAccuracy = amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                String format = mFormat.format(date);
                String address = amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                String mCountry = amapLocation.getCountry();//国家信息
                province = amapLocation.getProvince();//省信息
                String city = amapLocation.getCity();//城市信息
                String district = amapLocation.getDistrict();//城区信息
                String street = amapLocation.getStreet();//街道信息
                String streetNumber = amapLocation.getStreetNum();//街道门牌号信息
                String cityCode = amapLocation.getCityCode();//城市编码
                String adCode = amapLocation.getAdCode();//地区编码
                province = amapLocation.getProvince();
                // The coordinates are stored as decimal strings, so for example 116.397 becomes
                // "116.397".
                lon = mLon + "";
                lat = mLat + "";
                this.city = amapLocation.getCity();
                this.district = amapLocation.getDistrict();
                this.street = amapLocation.getStreet()+amapLocation.getStreetNum();

                // The zoom is set to 17 first and then the camera is centred on the fix, so the
                // view lands close in on the user.
                if (firstLocation) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));

                    mListener.onLocationChanged(amapLocation);
                    aMap.addMarker(createLocationMarkerOptions(amapLocation));

                    StringBuffer buffer = new StringBuffer().append(amapLocation.getCountry() + amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum());

                    Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_LONG).show();
                    firstLocation = false;
                }

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The tapped point is reverse-geocoded asynchronously. The marker title is filled in by
        // onRegeocodeSearched when the answer for this point arrives.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.address));
        markerOptions.position(latLng);
        StringBuffer buffer = new StringBuffer();
        markerOptions.title(buffer.toString());
        markerOptions.snippet("这里");
        markerOptions.period(60);
        // Clearing removes every earlier marker and any POI overlay before the new tap marker is
        // added; its title stays empty until the reverse-geocode answer arrives.
        aMap.clear();
        mapClickMarker = aMap.addMarker(markerOptions);
        latLng.describeContents();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                if (mode == 0) {
                    updateShopAddress(detailEdit.getText().toString().trim());
                } else {
                    Intent intent = new Intent(this, RebuildShopActivity.class);
                    resultBundle.putString("mProvince", province);
                    resultBundle.putString("mCity", city);
                    resultBundle.putString("mDistrict", district);
                    resultBundle.putString("mAddress", street);
                    resultBundle.putString("mLon", lon);
                    resultBundle.putString("mLat", lat);
                    intent.putExtras(resultBundle);
                    setResult(22, intent);
                    finish();
                }
                break;
            case R.id.et_search_shop:
                // Request code 100; the picker replies with result code 101 for a tip or 102 for a
                // keyword.
                startActivityForResult(new Intent(this, InputTipsActivity.class), 100);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        locationClient.onDestroy();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字1开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    if (poiItems != null && poiItems.size() > 0) {
                        aMap.clear();// 清理之前的图标
                        PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();

                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showCitySuggestions(suggestionCities);
                    } else {
                        Toast.makeText(InitMapActivity.this, "对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(InitMapActivity.this, "对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(InitMapActivity.this, "对不起，搜素错误", Toast.LENGTH_SHORT).show();
        }

    }

    private String lon = "";
    private String lat = "";
    private String city = "";
    private String province = "";
    private String district = "";
    private String street = "";

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null
                    && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                address = result.getRegeocodeAddress().getFormatAddress();
                cityText.setText(address);
                LatLonPoint queryPoint = result.getRegeocodeQuery().getPoint();
                if (mapClickMarker != null
                        && mapClickMarker.getPosition().latitude == queryPoint.getLatitude()
                        && mapClickMarker.getPosition().longitude == queryPoint.getLongitude()) {
                    mapClickMarker.setTitle(address);
                }
                province = result.getRegeocodeAddress().getProvince();
                // The coordinates come from the query point, meaning the tapped or chosen spot,
                // not from the returned address.
                double mLon = result.getRegeocodeQuery().getPoint().getLongitude();
                double mLat = result.getRegeocodeQuery().getPoint().getLatitude();
                lon = mLon + "";
                lat = mLat + "";

                city = result.getRegeocodeAddress().getCity();
                district = result.getRegeocodeAddress().getDistrict();
                // The street name and house number are joined with no separator, just as
                // onLocationChanged does.
                street = result.getRegeocodeAddress().getStreetNumber().getStreet() + result.getRegeocodeAddress().getStreetNumber().getNumber();
            } else {
                Toast.makeText(this, "无位置", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any code other than 1000 is shown as its raw number.
            Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Created on the main thread, so handleMessage runs there: 0 is a network failure, 1 is
     * success and closes the screen, and 2 is a rejected or unreadable reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://网络失败
                    hideLoading();
                    ToastUtils.showNetworkError(InitMapActivity.this);
                    break;
                case 1://修改成功
                    hideLoading();
                    Toast.makeText(InitMapActivity.this, "修改店铺地址成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 2://修改失败
                    hideLoading();
                    Toast.makeText(InitMapActivity.this, "修改店铺地址失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 修改地址
     */
    private void updateShopAddress(String address) {
        // The same millisecond string is sent as "time" and used in the signature, so the two
        // always match.
        String time = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.shopserver.example/index/index", new FormEncodingBuilder()
                        .add("job", "ixvetor.shop.address.update")
                        .add("shop_id", shopId)
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", token)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.shop.address.update", time))
                        .add("province", province)
                        .add("city", city)
                        .add("lon", lon)
                        .add("lat", lat)
                        .add("district", district)
                        .add("address", street + address)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // Any exception while reading or parsing is printed and reported
                            // as a failed update.
                            String res = response.body().string();
                            Log.e("TAG", res);
                            handleUpdateResponse(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    /**
     * Parses the reply into BaseBean; a code of "1" posts success, and any other code posts
     * failure. If the reply cannot be parsed, or the code is null, the exception reaches
     * onResponse, which reports it as failure.
     */
    private void handleUpdateResponse(String res) {
        Gson gson = new Gson();
        BaseBean bean = gson.fromJson(res, BaseBean.class);
        if (bean.getCode().equals("1")) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }


    private void bindListeners() {
        titleBackLayout.setOnClickListener(this);
    }

    /**
     * Creates the dialog lazily; because hideLoading discards it, each later call builds a new
     * one.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Dismisses and then forgets the dialog, so repeated calls do nothing once it is null.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
