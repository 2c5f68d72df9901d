/*
 * Binds PicLocalActivity's four annotated view fields by finding each id in a source view and
 * casting it to the expected type. The one-argument constructor defaults that source to the
 * window's decor view. A missing required view makes the lookup fail with the field name in its
 * message. unbind then nulls each field once.
 */
package com.sydavex.iaaixzai.nagnpui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import tomato.beauty.camera.R;

public class PicLocalActivity_ViewBinding implements Unbinder {
  private PicLocalActivity target;

  public PicLocalActivity_ViewBinding(PicLocalActivity target) {
    // Delegates with the activity's decor view, so every bound id must exist somewhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  public PicLocalActivity_ViewBinding(PicLocalActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.list1 = Utils.findRequiredViewAsType(source, com.sydavex.iaaixzai.nagnpui.R.id.list1, "field 'list1'", RecyclerView.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", ImageView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PicLocalActivity target = this.target;
    // Guards against a second unbind, which would otherwise act on a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.list1 = null;
    target.empty_view = null;
    target.bannerView = null;
  }
}
