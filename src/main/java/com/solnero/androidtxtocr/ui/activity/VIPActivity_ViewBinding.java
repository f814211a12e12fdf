/*
 * Connects VIPActivity's annotated fields to views found under a root view and routes the seven
 * clickable views to onClickListener. The constructor looks up every view once, failing with its
 * description string when a required id is absent. Each click is wrapped in a
 * DebouncingOnClickListener, which drops rapid repeat taps. The ...Click fields keep their own
 * references, including backView and payButton, which have no activity field, so unbind can detach
 * every listener. unbind may run only once: it clears the activity fields and listeners, and a
 * second call throws.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnero.androidtxtocr.R;

public class VIPActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind. A null value marks the bindings as already
   * cleared.
   */
  private VIPActivity target;

  private View setOutView1Click;
  private View setOutView2Click;
  private View setOutView3Click;
  private View weChatView1Click;
  private View alyView1Click;
  private View backViewClick;
  private View payButtonClick;

  @UiThread
  public VIPActivity_ViewBinding(VIPActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set; VIPActivity
    // calls setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VIPActivity_ViewBinding(final VIPActivity target, View source) {
    this.target = target;

    target.my_logo = Utils.findRequiredViewAsType(source, R.id.my_logo, "field 'my_logo'", ImageView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", ImageView.class);
    target.my_loginName = Utils.findRequiredViewAsType(source, R.id.my_loginName, "field 'my_loginName'", TextView.class);
    target.img_vip = Utils.findRequiredViewAsType(source, R.id.img_vip, "field 'img_vip'", ImageView.class);
    // Reused for each clickable view; it feeds both the activity field and the matching ...Click
    // reference.
    View view;
    view = Utils.findRequiredView(source, R.id.setOutView1, "field 'setOutView1' and method 'onClickListener'");
    target.setOutView1 = view;
    setOutView1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.setSelectView1 = Utils.findRequiredView(source, R.id.setSelectView1, "field 'setSelectView1'");
    view = Utils.findRequiredView(source, R.id.setOutView2, "field 'setOutView2' and method 'onClickListener'");
    target.setOutView2 = view;
    setOutView2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.setSelectView2 = Utils.findRequiredView(source, R.id.setSelectView2, "field 'setSelectView2'");
    view = Utils.findRequiredView(source, R.id.setOutView3, "field 'setOutView3' and method 'onClickListener'");
    target.setOutView3 = view;
    setOutView3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.setSelectView3 = Utils.findRequiredView(source, R.id.setSelectView3, "field 'setSelectView3'");
    view = Utils.findRequiredView(source, R.id.weChatView1, "field 'weChatView1' and method 'onClickListener'");
    target.weChatView1 = view;
    weChatView1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.alyView1, "field 'alyView1' and method 'onClickListener'");
    target.alyView1 = view;
    alyView1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.paySelected2 = Utils.findRequiredViewAsType(source, R.id.paySelected2, "field 'paySelected2'", ImageView.class);
    target.paySelected1 = Utils.findRequiredViewAsType(source, R.id.paySelected1, "field 'paySelected1'", ImageView.class);
    // backView and payButton are looked up only for their clicks; no activity field receives them.
    view = Utils.findRequiredView(source, R.id.backView, "method 'onClickListener'");
    backViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.payButton, "method 'onClickListener'");
    payButtonClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VIPActivity target = this.target;
    // A second unbind fails at once instead of touching references that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.my_logo = null;
    target.userStatus = null;
    target.my_loginName = null;
    target.img_vip = null;
    target.setOutView1 = null;
    target.setSelectView1 = null;
    target.setOutView2 = null;
    target.setSelectView2 = null;
    target.setOutView3 = null;
    target.setSelectView3 = null;
    target.weChatView1 = null;
    target.alyView1 = null;
    target.paySelected2 = null;
    target.paySelected1 = null;

    // Listeners are removed through the saved references, because the activity fields were just
    // nulled.
    setOutView1Click.setOnClickListener(null);
    setOutView1Click = null;
    setOutView2Click.setOnClickListener(null);
    setOutView2Click = null;
    setOutView3Click.setOnClickListener(null);
    setOutView3Click = null;
    weChatView1Click.setOnClickListener(null);
    weChatView1Click = null;
    alyView1Click.setOnClickListener(null);
    alyView1Click = null;
    backViewClick.setOnClickListener(null);
    backViewClick = null;
    payButtonClick.setOnClickListener(null);
    payButtonClick = null;
  }
}
