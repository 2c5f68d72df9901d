/*
 * Shows the pictures stored under one folder name in a three-column grid and lets the user add
 * more from a media picker. The folder name comes from the "title" extra and is both the top bar
 * title and the LitePal query key used by findPic. findPic must run before showEmpty and before
 * the adapter is filled, since both read pictureModels. A pick result is saved as new PictureModel
 * rows, then the folder is queried again and the whole list is handed to the adapter. Tapping a
 * cell opens a full-screen preview of its stored path.
 */
package com.sydavex.iaaixzai.nagnpui.activity;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cc.shinichi.library.ImagePreview;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sydavex.iaaixzai.nagnpui.ad.AdActivity;
import com.sydavex.iaaixzai.nagnpui.adapter.PictureAdapter;
import com.sydavex.iaaixzai.nagnpui.decoration.GridSpaceItemDecoration;
import com.sydavex.iaaixzai.nagnpui.entity.MediaModel;
import com.sydavex.iaaixzai.nagnpui.entity.PickerMediaParameter;
import com.sydavex.iaaixzai.nagnpui.entity.PictureModel;
import com.sydavex.iaaixzai.nagnpui.view.PickerMediaContract;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import tomato.beauty.camera.R;

public class PicActivity extends AdActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(com.sydavex.iaaixzai.nagnpui.R.id.list1)
    RecyclerView list1;
    @BindView(R.id.empty_view)
    ImageView empty_view;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    /**
     * Rows for the current folder. findPic replaces the whole list each time, so the adapter must
     * be given the new list after every query.
     */
    private List<PictureModel> pictureModels;
    private List<MediaModel> mediaModels;
    /**
     * Collects the path of each picked picture across all picks while the activity lives. It is
     * never cleared.
     */
    private List<String>picPaths = new ArrayList<>();
    private PictureAdapter pictureAdapter;
    /**
     * The "title" extra, used both as the top bar text and as the folderName saved on and queried
     * from each row.
     */
    private String title;
    private ActivityResultLauncher<PickerMediaParameter> pickerMedia;

    @Override
    protected void init() {
        title = getIntent().getStringExtra("title");

        topBar.setTitle(title);
        findPic();
        showEmpty();
        list1.setLayoutManager(new GridLayoutManager(mContext,3));
        // The spacing values are given in dp and turned into pixels for this screen's density. The
        // span count of 3 matches the GridLayoutManager above.
        list1.addItemDecoration(new GridSpaceItemDecoration(3, QMUIDisplayHelper.dp2px(mContext,10),QMUIDisplayHelper.dp2px(mContext,10)));
        pictureAdapter = new PictureAdapter();
        list1.setAdapter(pictureAdapter);
        // Fills the grid with the rows found by the findPic call earlier in init.
        pictureAdapter.setNewInstance(pictureModels);
        topBar.addLeftImageButton(com.sydavex.iaaixzai.nagnpui.R.mipmap.icon_back, com.sydavex.iaaixzai.nagnpui.R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Activity result launchers must be registered before the activity reaches STARTED, so
        // this belongs in setup and not in the add button handler.
        pickerMedia = registerForActivityResult(new PickerMediaContract(), result -> {
            // 选中的图片保存到当前相册后刷新列表
            if (result.isPicker() && result.getRequestCode() == 1) {
                mediaModels = result.getResultData();
                if (mediaModels.size() > 0) {
                    empty_view.setVisibility(View.GONE);
                    for (MediaModel model : mediaModels) {
                        PictureModel pictureModel = new PictureModel();
                        picPaths.add(model.getPath());
                        pictureModel.setFolderName(title);
                        pictureModel.setPicPath(model.getPath());
                        // Each picked path is inserted as its own row tagged with this folder.
                        // Picking the same path twice stores two rows.
                        pictureModel.save();
                        setResult(RESULT_OK);
                    }
                    Log.d("TAG", "init1: " +picPaths.size());
                    // Queries the folder again so the list holds the older rows plus the ones just
                    // saved.
                    findPic();
                    Log.d("TAG", "pictureModels: "+pictureModels.size());
                    pictureAdapter.setNewInstance(pictureModels);
                }else {
                    // An empty selection makes the empty view visible.
                    empty_view.setVisibility(View.VISIBLE);
                }


            }
        });
        Log.d("TAG", "init: " +picPaths.size());


        pictureAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                PictureModel item = pictureAdapter.getItem(position);
                // Previews the tapped row's saved path, with a close button and no download
                // button.
                ImagePreview
                        .getInstance()
                        .setContext(mActivity)
                        .setImage(item.getPicPath())
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        // 开启预览
                        .start();
            }
        });
        topBar.addRightImageButton(com.sydavex.iaaixzai.nagnpui.R.mipmap.ic_add,com.sydavex.iaaixzai.nagnpui.R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limits the picker to pictures, at most 100 per pick, and tags the request with
                // code 1 for the result check.
                pickerMedia.launch(new PickerMediaParameter()
                        .picture()
                        .max(100)
                        .requestCode(1));
            }
        });
    }

    private void findPic() {
        // Returns every PictureModel row whose folderName equals title, in the order LitePal
        // returns them.
        pictureModels = LitePal.where("folderName=?",title).find(PictureModel.class);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showEmpty() {
        // Reads pictureModels, so it must be called after findPic has set the list.
        if (pictureModels.size() > 0){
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
