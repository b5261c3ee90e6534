/*
 * Lists physical stores in a RecyclerView. onBundleReceived shows a loading indicator and asks
 * StoreListPresenter to load, and showStores either fills the adapter or shows an empty-state
 * view. Each row is bound by an anonymous SimpleAdapter that sets name, phone and address and
 * splits the picture field into a grid of thumbnails that open a preview. It also tags the phone
 * and address rows with their Store, so the activity's onClick can open the dialer or copy the
 * address. While a fling is settling, the Fresco pipeline is paused.
 */
package com.veldavio.standard.module.me.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.previewpicture.util.PicturePreviewHelper;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.widget.FullGridView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.DividerDecoration;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.Store;
import com.veldavio.standard.module.me.presenter.StoreListPresenter;
import com.veldavio.standard.module.me.view.callback.StoreListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * 涉及功能:实体店门店
 */
public class StoreActivity extends BaseActivity  implements StoreListView{

    // 日志TAG
    private static final String  TAG = StoreActivity.class.getSimpleName();
    /**
     * Created with an empty list in setupAdapter and filled later by showStores.
     */
    private SimpleAdapter<Store> storeAdapter;
    private RecyclerView recyclerView;
    private LinearLayout noDataView;

    @Override
    protected BasePresenter createPresenter() {
        // The store presenter is later cast back in onBundleReceived to start loading.
        return createStorePresenter();
    }

    protected StoreListPresenter createStorePresenter(){
        return new StoreListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // setupAdapter ends by attaching the adapter to recyclerView, so recyclerView must already
        // be assigned by initView when this line runs.
        setupAdapter();
    }

    @Override
    protected void onBundleReceived(Bundle savedInstanceState) {
        // The loading indicator stays until showStores calls hideLoading, whether or not any
        // stores came back.
        showLoadingWithMessage("");
        ((StoreListPresenter) presenter).loadStores();
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setTitle("实体店铺");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The pipeline is paused only in SCROLL_STATE_SETTLING, while a fling coasts. Both
                // idle and dragging resume it, so images requested during the fling load once it
                // ends.
                super.onScrollStateChanged(recyclerView, newState);

                // 惯性滚动时暂停加载图片
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //fresco
                    Fresco.getImagePipeline().pause();
                }else{
                    // fresco 解决滚动图片闪烁卡顿问题
                    Fresco.getImagePipeline().resume();
                }
            }
        });

        noDataView = findViewById(R.id.llNoData);

        ImageView ivNoData = findViewById(R.id.ivNoData);
        ivNoData.setImageResource(R.drawable.shop_bg_none);
        TextView tvTips = noDataView.findViewById(R.id.tvTips);
        tvTips.setText("店铺紧张准备中，敬请期待");
        // One divider decoration in the split-line colour with size 10 separates the rows.
        DividerDecoration divider = new DividerDecoration(this,1);
        divider.setColor(R.color.line_split_color);
        // 设置分割线宽度
        divider.setSize(10);
        recyclerView.addItemDecoration(divider);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    protected void initData() {
    }

    private void setupAdapter() {
        // convert runs for every bound row, including reused ones, so each view it touches is set
        // on every path. For example, the grid is made visible or gone in both branches.
        storeAdapter =  new SimpleAdapter<Store>(this, R.layout.rv_item_store, new ArrayList<Store>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Store store, int position) {
                //店铺名
                holder.setText(R.id.tvStore, store.getName());
                holder.setText(R.id.tvPhone,store.getPhoneNumber());
                holder.setText(R.id.tvAddress,store.getAddress());

                // 店铺图片
                final FullGridView gridView = (FullGridView) holder.getView(R.id.gvPicture);
                //分号分隔
                String pictures =store.getPicture();
                // The picture field holds URLs separated by semicolons, so a;b gives two cells. A
                // value made only of separators, such as a single semicolon, splits to an empty
                // array, and the grid is then hidden.
                String[] imageUrls = null;
                if(!StringUtil.isEmpty(pictures)){
                    imageUrls = pictures.split(";");
                }

                if(imageUrls != null && imageUrls.length > 0){
                    gridView.setVisibility(View.VISIBLE);
                    final String[] listArray = imageUrls;
                    // A new picture adapter is built on every bind, holding this store's URL array
                    // for the preview. Each cell is fixed at 100 dp square.
                    final CommonAdapter<String> pictureAdapter = new CommonAdapter<String>(StoreActivity.this, new ArrayList<String>(), R.layout.gv_item_picture) {
                        @Override
                        public void convert(final ViewHolder holder,final String url) {
                            final ImageCacheView imageView = (ImageCacheView) holder.getView(R.id.ivPicture);
                            imageView.getLayoutParams().width = DensityUtils.dp2px(StoreActivity.this,100);
                            imageView.getLayoutParams().height = DensityUtils.dp2px(StoreActivity.this,100);
                            imageView.setImageSrc(url);
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The preview gets the full URL list and the tapped cell's
                                    // position, so it opens on that image.
                                    PicturePreviewHelper.startPreview(StoreActivity.this,imageView,Arrays.asList(listArray),
                                            holder.getPosition(), DensityUtils.dp2px(StoreActivity.this,6),0,3,true,false);
                                }
                            });
                        }
                    };
                    gridView.setAdapter(pictureAdapter);
                    pictureAdapter.setData(Arrays.asList(imageUrls));
                    pictureAdapter.notifyDataSetChanged();
                }else{
                    gridView.setVisibility(View.GONE);
                }

                //打电话
                LinearLayout llPhone = (LinearLayout) holder.getView(R.id.llPhone);
                // The Store is kept as the view tag so that onClick, shared by all rows, knows
                // which store was tapped. The tag is reset on every bind because rows are reused.
                llPhone.setOnClickListener(StoreActivity.this);
                llPhone.setTag(store);

                // 地址
                LinearLayout llAddress = (LinearLayout) holder.getView(R.id.llAddress);
                llAddress.setOnClickListener(StoreActivity.this);
                llAddress.setTag(store);

            }
        };

        recyclerView.setAdapter(storeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPhone: {
                // ACTION_DIAL opens the dialer with the number filled in without placing a call.
                // Any exception from starting it is ignored.
                Store store = (Store) v.getTag();
                try {
                    String uri = "tel:" + store.getPhoneNumber();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception ex ) {
                }
            }
            break;
            case R.id.llAddress: {
                Store store = (Store) v.getTag();
                // Only a non-empty address is copied, and the toast comes from copyToClipboard.
                if(!StringUtil.isEmpty(store.getAddress())){
                    copyToClipboard(store.getAddress());
                }
            }
            break;
        }
    }

    private void copyToClipboard(String content) {
        // 获取系统剪贴板
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clipData = ClipData.newPlainText(null,content);
// 把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clipData);
// 从剪贴板管理器中获得数据
        if (clipboard.hasPrimaryClip()) {
            ClipData data = clipboard.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            CharSequence content2 = item.getText();
        }
        showShortToast("成功复制到剪切板");
    }

    @Override
    public void showStores(List<Store> result) {
        hideLoading();
        // A null or empty result hides the list and shows the empty-state view, whose image and
        // tip were set in initView.
        if(!CollectionUtils.isEmpty(result)){
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            storeAdapter.setData(result);
            storeAdapter.notifyDataSetChanged();
        }else{
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }
}
