/*
 * Gives typed access to every view in the activity_vip layout, so callers use fields instead of
 * repeated id lookups. A caller either calls inflate, which inflates the layout detached,
 * optionally adds it to a parent and hands the root to bind, or calls bind on a view it inflated
 * itself. bind looks up all 27 required ids in a fixed order and builds the binding only when each
 * one is found. Otherwise it throws, naming the first id it could not find. A built instance only
 * holds the view references and has no other state.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.AutoPollRecyclerView;
import prilaren.com.pack.view.SizedVideoView;

/**
 * Holds the views of the activity_vip layout. Every field is non-null, because bind() throws before
 * constructing if any view is absent.
 */
public final class ActivityVipBinding implements ViewBinding {
  /**
   * The same object bind received, cast to LinearLayout. getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Custom view type. The layout must declare this exact class (or a subclass) under this id, or
   * the implicit cast on the findViewById result in bind throws ClassCastException.
   */
  @NonNull
  public final AutoPollRecyclerView autoPollRecyclerView;

  @NonNull
  public final TextView btnPurchase;

  @NonNull
  public final ImageView ivVideoCover;

  /**
   * The two version containers have different types, LinearLayout and FrameLayout. Changing either
   * tag in the layout XML without changing the field type breaks bind at runtime, not at compile
   * time.
   */
  @NonNull
  public final LinearLayout layoutVersionA;

  @NonNull
  public final FrameLayout layoutVersionB;

  @NonNull
  public final View monthlyBg;

  @NonNull
  public final LinearLayout monthlyPriceTipsTag;

  @NonNull
  public final View onetimeBg;

  @NonNull
  public final LinearLayout onetimePriceTipsTag;

  /**
   * The three tab containers are FrameLayouts, while their matching *Bg fields are plain Views.
   * bind only checks that they exist and casts them; it attaches no behaviour.
   */
  @NonNull
  public final FrameLayout tabMonthly;

  @NonNull
  public final FrameLayout tabOnetime;

  @NonNull
  public final FrameLayout tabYearly;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvMonthlyPriceTips;

  @NonNull
  public final TextView tvOnetimePrice;

  @NonNull
  public final TextView tvOnetimePriceTips;

  @NonNull
  public final TextView tvProfessionMsg;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvYearlyMonthPrice;

  @NonNull
  public final TextView tvYearlyPrice;

  @NonNull
  public final TextView tvYearlyPriceTips;

  @NonNull
  public final TextView tvYearlyThenPrice;

  @NonNull
  public final TextView tvYearlyTips;

  /**
   * Like autoPollRecyclerView, this needs the custom class in the layout for the lookup cast to
   * succeed.
   */
  @NonNull
  public final SizedVideoView videoView;

  @NonNull
  public final View yearlyBg;

  @NonNull
  public final TextView yearlySelectedTag;

  @NonNull
  public final LinearLayout yearlyTipsTag;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed a
   * null check there.
   */
  private ActivityVipBinding(@NonNull LinearLayout rootView,
      @NonNull AutoPollRecyclerView autoPollRecyclerView, @NonNull TextView btnPurchase,
      @NonNull ImageView ivVideoCover, @NonNull LinearLayout layoutVersionA,
      @NonNull FrameLayout layoutVersionB, @NonNull View monthlyBg,
      @NonNull LinearLayout monthlyPriceTipsTag, @NonNull View onetimeBg,
      @NonNull LinearLayout onetimePriceTipsTag, @NonNull FrameLayout tabMonthly,
      @NonNull FrameLayout tabOnetime, @NonNull FrameLayout tabYearly,
      @NonNull TextView tvMonthlyPrice, @NonNull TextView tvMonthlyPriceTips,
      @NonNull TextView tvOnetimePrice, @NonNull TextView tvOnetimePriceTips,
      @NonNull TextView tvProfessionMsg, @NonNull TextView tvTips,
      @NonNull TextView tvYearlyMonthPrice, @NonNull TextView tvYearlyPrice,
      @NonNull TextView tvYearlyPriceTips, @NonNull TextView tvYearlyThenPrice,
      @NonNull TextView tvYearlyTips, @NonNull SizedVideoView videoView, @NonNull View yearlyBg,
      @NonNull TextView yearlySelectedTag, @NonNull LinearLayout yearlyTipsTag) {
    this.rootView = rootView;
    this.autoPollRecyclerView = autoPollRecyclerView;
    this.btnPurchase = btnPurchase;
    this.ivVideoCover = ivVideoCover;
    this.layoutVersionA = layoutVersionA;
    this.layoutVersionB = layoutVersionB;
    this.monthlyBg = monthlyBg;
    this.monthlyPriceTipsTag = monthlyPriceTipsTag;
    this.onetimeBg = onetimeBg;
    this.onetimePriceTipsTag = onetimePriceTipsTag;
    this.tabMonthly = tabMonthly;
    this.tabOnetime = tabOnetime;
    this.tabYearly = tabYearly;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvMonthlyPriceTips = tvMonthlyPriceTips;
    this.tvOnetimePrice = tvOnetimePrice;
    this.tvOnetimePriceTips = tvOnetimePriceTips;
    this.tvProfessionMsg = tvProfessionMsg;
    this.tvTips = tvTips;
    this.tvYearlyMonthPrice = tvYearlyMonthPrice;
    this.tvYearlyPrice = tvYearlyPrice;
    this.tvYearlyPriceTips = tvYearlyPriceTips;
    this.tvYearlyThenPrice = tvYearlyThenPrice;
    this.tvYearlyTips = tvYearlyTips;
    this.videoView = videoView;
    this.yearlyBg = yearlyBg;
    this.yearlySelectedTag = yearlySelectedTag;
    this.yearlyTipsTag = yearlyTipsTag;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers get the concrete root type
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_ attributes have no parent to produce layout params
   * from.
   */
  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false. A true value would make inflate return parent
    // instead of the layout root, and bind would then search parent's subtree and cast parent to
    // LinearLayout.
    View root = inflater.inflate(R.layout.activity_vip, parent, false);
    if (attachToParent) {
      // Adding the view after inflation keeps the layout params that were generated from parent. A
      // null parent here throws NullPointerException.
      parent.addView(root);
    }
    // A layout that lacks any required view fails here, so a caller never gets a partly filled
    // binding.
    return bind(root);
  }

  /**
   * findViewById searches rootView and all of its descendants, so a required view may sit at any
   * depth. The lookup order only decides which id is reported when several are missing. For
   * example, if tabMonthly and videoView are both absent, the message names tabMonthly, because it
   * is checked first.
   */
  @NonNull
  public static ActivityVipBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    // The only way past this block without returning is a break. So reaching the code after the
    // block means id holds a view that was not found.
    missingId: {
      // id is assigned before each lookup, so when a break happens it still holds the id that
      // failed.
      id = R.id.autoPollRecyclerView;
      AutoPollRecyclerView autoPollRecyclerView = rootView.findViewById(id);
      if (autoPollRecyclerView == null) {
        break missingId;
      }

      id = R.id.btnPurchase;
      TextView btnPurchase = rootView.findViewById(id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.ivVideoCover;
      ImageView ivVideoCover = rootView.findViewById(id);
      if (ivVideoCover == null) {
        break missingId;
      }

      id = R.id.layoutVersionA;
      LinearLayout layoutVersionA = rootView.findViewById(id);
      if (layoutVersionA == null) {
        break missingId;
      }

      id = R.id.layoutVersionB;
      FrameLayout layoutVersionB = rootView.findViewById(id);
      if (layoutVersionB == null) {
        break missingId;
      }

      id = R.id.monthlyBg;
      View monthlyBg = rootView.findViewById(id);
      if (monthlyBg == null) {
        break missingId;
      }

      id = R.id.monthlyPriceTipsTag;
      LinearLayout monthlyPriceTipsTag = rootView.findViewById(id);
      if (monthlyPriceTipsTag == null) {
        break missingId;
      }

      id = R.id.onetimeBg;
      View onetimeBg = rootView.findViewById(id);
      if (onetimeBg == null) {
        break missingId;
      }

      id = R.id.onetimePriceTipsTag;
      LinearLayout onetimePriceTipsTag = rootView.findViewById(id);
      if (onetimePriceTipsTag == null) {
        break missingId;
      }

      id = R.id.tabMonthly;
      FrameLayout tabMonthly = rootView.findViewById(id);
      if (tabMonthly == null) {
        break missingId;
      }

      id = R.id.tabOnetime;
      FrameLayout tabOnetime = rootView.findViewById(id);
      if (tabOnetime == null) {
        break missingId;
      }

      id = R.id.tabYearly;
      FrameLayout tabYearly = rootView.findViewById(id);
      if (tabYearly == null) {
        break missingId;
      }

      id = R.id.tvMonthlyPrice;
      TextView tvMonthlyPrice = rootView.findViewById(id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tvMonthlyPriceTips;
      TextView tvMonthlyPriceTips = rootView.findViewById(id);
      if (tvMonthlyPriceTips == null) {
        break missingId;
      }

      id = R.id.tvOnetimePrice;
      TextView tvOnetimePrice = rootView.findViewById(id);
      if (tvOnetimePrice == null) {
        break missingId;
      }

      id = R.id.tvOnetimePriceTips;
      TextView tvOnetimePriceTips = rootView.findViewById(id);
      if (tvOnetimePriceTips == null) {
        break missingId;
      }

      id = R.id.tvProfessionMsg;
      TextView tvProfessionMsg = rootView.findViewById(id);
      if (tvProfessionMsg == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvYearlyMonthPrice;
      TextView tvYearlyMonthPrice = rootView.findViewById(id);
      if (tvYearlyMonthPrice == null) {
        break missingId;
      }

      id = R.id.tvYearlyPrice;
      TextView tvYearlyPrice = rootView.findViewById(id);
      if (tvYearlyPrice == null) {
        break missingId;
      }

      id = R.id.tvYearlyPriceTips;
      TextView tvYearlyPriceTips = rootView.findViewById(id);
      if (tvYearlyPriceTips == null) {
        break missingId;
      }

      id = R.id.tvYearlyThenPrice;
      TextView tvYearlyThenPrice = rootView.findViewById(id);
      if (tvYearlyThenPrice == null) {
        break missingId;
      }

      id = R.id.tvYearlyTips;
      TextView tvYearlyTips = rootView.findViewById(id);
      if (tvYearlyTips == null) {
        break missingId;
      }

      id = R.id.videoView;
      SizedVideoView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.yearlyBg;
      View yearlyBg = rootView.findViewById(id);
      if (yearlyBg == null) {
        break missingId;
      }

      id = R.id.yearlySelectedTag;
      TextView yearlySelectedTag = rootView.findViewById(id);
      if (yearlySelectedTag == null) {
        break missingId;
      }

      // This is the last check. The root cast and the constructor run only after all 27 lookups
      // have succeeded.
      id = R.id.yearlyTipsTag;
      LinearLayout yearlyTipsTag = rootView.findViewById(id);
      if (yearlyTipsTag == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new ActivityVipBinding((LinearLayout) rootView, autoPollRecyclerView, btnPurchase,
          ivVideoCover, layoutVersionA, layoutVersionB, monthlyBg, monthlyPriceTipsTag, onetimeBg,
          onetimePriceTipsTag, tabMonthly, tabOnetime, tabYearly, tvMonthlyPrice,
          tvMonthlyPriceTips, tvOnetimePrice, tvOnetimePriceTips, tvProfessionMsg, tvTips,
          tvYearlyMonthPrice, tvYearlyPrice, tvYearlyPriceTips, tvYearlyThenPrice, tvYearlyTips,
          videoView, yearlyBg, yearlySelectedTag, yearlyTipsTag);
    }
    // Converts the numeric id into its package:type/entry name, for example ending in
    // id/yearlyTipsTag, so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying that resource name. No binding with null
    // fields is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
