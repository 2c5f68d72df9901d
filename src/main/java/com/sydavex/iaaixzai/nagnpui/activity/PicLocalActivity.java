/*
 * Shows the device's pictures, as loaded by MediaUtils.loadPictures, in a three-column grid on the
 * same layout as PicActivity. The loader's callback replaces localPictures, updates the empty view
 * and hands the list to the adapter. Tapping a cell opens a full-screen preview of that picture's
 * path. Nothing is saved; the list lives only while the activity does.
 */
package com.sydavex.iaaixzai.nagnpui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cc.shinichi.library.ImagePreview;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity;
import com.sydavex.iaaixzai.nagnpui.adapter.PicLocalAdapter;
import com.sydavex.iaaixzai.nagnpui.decoration.GridSpaceItemDecoration;
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel;
import com.sydavex.iaaixzai.nagnpui.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import tomato.beauty.camera.R;

public class PicLocalActivity extends AdActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(com.sydavex.iaaixzai.nagnpui.R.id.list1)
    RecyclerView list1;
    @BindView(R.id.empty_view)
    ImageView empty_view;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    private PicLocalAdapter picLocalAdapter;
    /**
     * Starts as an empty list, so showEmpty can run before the loader has reported, without a null
     * check.
     */
    private List<MediaModel> localPictures = new ArrayList<>();

    @Override
    protected void init() {
        topBar.setTitle("本地相册");
        list1.setLayoutManager(new GridLayoutManager(mContext,3));
        list1.addItemDecoration(new GridSpaceItemDecoration(3, QMUIDisplayHelper.dp2px(mContext,10),QMUIDisplayHelper.dp2px(mContext,10)));
        picLocalAdapter = new PicLocalAdapter();
        list1.setAdapter(picLocalAdapter);
        topBar.addLeftImageButton(com.sydavex.iaaixzai.nagnpui.R.mipmap.icon_back, com.sydavex.iaaixzai.nagnpui.R.id.top_bar_left_image).setOnClickListener(v -> finish());

        // Loaded pictures arrive through the callback, which replaces the list, not through a
        // return value.
        MediaUtils.loadPictures(mActivity, new MediaUtils.LoadMediaCallback() {
            @Override
            public void callback(ArrayList<MediaModel> mediaModels) {
                // Takes over the list the loader passed in, and the adapter is then given that
                // same list.
                localPictures = mediaModels;
                showEmpty();
                picLocalAdapter.setNewInstance(localPictures);
            }
        });
        // Runs as soon as loadPictures returns. If the callback has not run yet the list is still
        // empty, so the empty view shows until the callback calls showEmpty again.
        showEmpty();

        picLocalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MediaModel item = picLocalAdapter.getItem(position);
                // Previews the tapped picture's media path, with a close button and no download
                // button.
                ImagePreview
                        .getInstance()
                        .setContext(mActivity)
                        .setImage(item.getPath())
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        // 开启预览
                        .start();

            }
        });
    }

    private void showEmpty() {
        // Hides the empty view only when at least one picture is held.
        if (localPictures.size() > 0){
            empty_view.setVisibility(View.GONE);
        }else {
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContentViewId() {
        return com.sydavex.iaaixzai.nagnpui.R.layout.activity_pic;
    }
}
