/*
 * Shows a single store location on a Baidu map. initView sets zoom 18, reads latitude and
 * longitude extras and starts a reverse geocode on them. On success the listener clears the map,
 * centres it on the returned location and adds one marker. The marker icon is a bitmap rendered
 * from an inflated label layout that shows the address. The lifecycle overrides forward resume,
 * pause and destroy to the MapView, and onDestroy also releases the geocoder.
 */
package com.veldavio.standard.module.me.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.standard.R;

public class StoreMapActivity extends BaseActivity {

    private static final String TAG = StoreMapActivity.class.getSimpleName();
    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    /**
     * Filled from intent extras; missing extras give 0, and that point is still geocoded.
     */
    private double longitude,latitude;
    /**
     * Kept as a field so onDestroy can release it.
     */
    private GeoCoder  geoCoder;

    @Override
    protected BasePresenter buildPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_map);
    }
    @Override
    protected void initView() {

        setTitleBarColor(R.color.white);
        showBackButton(true);
        setTitleText("店铺地址");

        mapView = findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        // Zoom is set before the location is known; the geocode callback later moves the centre
        // with newLatLng.
        MapStatus mapStatus = new MapStatus.Builder().zoom(18f).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        latitude = getIntent().getDoubleExtra("latitude",0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        Log.e(TAG,"latitude"+latitude+"longitude"+longitude);
       reverseGeocode(latitude, longitude);
    }

    /**
     * The listener is registered before reverseGeoCode is called, so the answer has a receiver
     * when it arrives.
     */
    private void reverseGeocode(double latitude, double longitude) {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Only logs; this screen never issues a forward geocode request.
                Log.e(TAG,"geoCodeResult"+geoCodeResult.toString());
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null result or any error code shows a toast and leaves the map unchanged.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(StoreMapActivity.this, "找不到地址", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Clearing first removes earlier overlays, so only the newest marker stays on
                    // the map.
                    baiduMap.clear();
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(reverseGeoCodeResult.getLocation()));
                    //在地图加标记
                    View markerView = View.inflate(StoreMapActivity.this, R.layout.location, null);
                    TextView tvLocation = markerView.findViewById(R.id.tvLocation);
                    // Three spaces on each side of the address add room around the text inside the
                    // label.
                    tvLocation.setText("   " + reverseGeoCodeResult.getAddress() + "   ");
                    MarkerOptions options = new MarkerOptions().position(reverseGeoCodeResult.getLocation())
                            .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(markerView)));
                    baiduMap.addOverlay(options);
                }
            }
        });

        LatLng latLng = new LatLng(latitude,longitude);

        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

    }

    /**
     * The inflated view is never attached to a window. It is measured with UNSPECIFIED specs to
     * get its natural size, laid out at that size, and then its drawing cache is copied into a new
     * Bitmap.
     */
    private Bitmap viewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        return bitmap;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mapView !=null)
        mapView.onDestroy();
        // The geocoder is released too, so a late answer never reaches the destroyed map.
        if(geoCoder !=null)
        geoCoder.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mapView !=null)
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mapView !=null)
        mapView.onPause();
    }

}
