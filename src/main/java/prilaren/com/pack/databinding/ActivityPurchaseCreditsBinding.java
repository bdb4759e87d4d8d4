/*
 * Holds typed references to the twenty-three child views of the activity_purchase_credits layout
 * under a RelativeLayout root: images, a title row, a scroll view, an AutoPollRecyclerView, three
 * ConstraintLayout tabs with their price and type texts, and further count, access, content and
 * tip texts. Callers use either inflate overload or call bind on an existing view; every path ends
 * in bind, which looks up each view by id in field order and throws on the first absent one, so a
 * returned binding never holds a null field.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.AutoPollRecyclerView;

public final class ActivityPurchaseCreditsBinding implements ViewBinding {
  /**
   * Returned by getRoot and is the same view bind received, cast to RelativeLayout, so the
   * layout's top element must be that type or bind throws ClassCastException after all lookups
   * succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView ivCommercial;

  @NonNull
  public final ImageView ivHighBg;

  @NonNull
  public final ImageView ivLowBg;

  @NonNull
  public final ImageView ivMidBg;

  @NonNull
  public final LinearLayout ivTitle;

  /**
   * Typed as the project's AutoPollRecyclerView, so the layout must declare that class under this
   * id; any other view type there fails the cast when bind assigns the lookup result.
   */
  @NonNull
  public final AutoPollRecyclerView rvAutoPoll;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout tabBottom;

  @NonNull
  public final ConstraintLayout tabHigh;

  @NonNull
  public final ConstraintLayout tabLow;

  @NonNull
  public final ConstraintLayout tabMid;

  @NonNull
  public final TextView tvAccess;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvCreditsCount;

  @NonNull
  public final TextView tvHighPrice;

  @NonNull
  public final TextView tvHighType;

  @NonNull
  public final TextView tvLowPrice;

  @NonNull
  public final TextView tvLowType;

  @NonNull
  public final TextView tvMidPrice;

  @NonNull
  public final TextView tvMidType;

  @NonNull
  public final TextView tvTips1;

  @NonNull
  public final TextView tvTips2;

  /**
   * Private, so bind is the only caller; eleven parameters are TextViews and five are ImageViews,
   * so swapping two of the same type here or in bind's call still compiles but wires, say,
   * tvHighPrice to the view found for tvHighType.
   */
  private ActivityPurchaseCreditsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnClose, @NonNull ImageView ivCommercial, @NonNull ImageView ivHighBg,
      @NonNull ImageView ivLowBg, @NonNull ImageView ivMidBg, @NonNull LinearLayout ivTitle,
      @NonNull AutoPollRecyclerView rvAutoPoll, @NonNull ScrollView scrollView,
      @NonNull LinearLayout tabBottom, @NonNull ConstraintLayout tabHigh,
      @NonNull ConstraintLayout tabLow, @NonNull ConstraintLayout tabMid,
      @NonNull TextView tvAccess, @NonNull TextView tvContent, @NonNull TextView tvCreditsCount,
      @NonNull TextView tvHighPrice, @NonNull TextView tvHighType, @NonNull TextView tvLowPrice,
      @NonNull TextView tvLowType, @NonNull TextView tvMidPrice, @NonNull TextView tvMidType,
      @NonNull TextView tvTips1, @NonNull TextView tvTips2) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivCommercial = ivCommercial;
    this.ivHighBg = ivHighBg;
    this.ivLowBg = ivLowBg;
    this.ivMidBg = ivMidBg;
    this.ivTitle = ivTitle;
    this.rvAutoPoll = rvAutoPoll;
    this.scrollView = scrollView;
    this.tabBottom = tabBottom;
    this.tabHigh = tabHigh;
    this.tabLow = tabLow;
    this.tabMid = tabMid;
    this.tvAccess = tvAccess;
    this.tvContent = tvContent;
    this.tvCreditsCount = tvCreditsCount;
    this.tvHighPrice = tvHighPrice;
    this.tvHighType = tvHighType;
    this.tvLowPrice = tvLowPrice;
    this.tvLowType = tvLowType;
    this.tvMidPrice = tvMidPrice;
    this.tvMidType = tvMidType;
    this.tvTips1 = tvTips1;
    this.tvTips2 = tvTips2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseCreditsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to take layout params from, so a caller that
    // later adds the root to a parent supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is done by the explicit addView so
    // bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.activity_purchase_credits, parent, false);
    // A null parent with attachToParent true throws NullPointerException here, before any lookup.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseCreditsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // If the layout lacks only tvMidPrice, the nineteen lookups before it succeed, id is left as
    // R.id.tvMidPrice and the break skips the constructor call, so the message ends with that
    // view's resource name; tvMidType, tvTips1 and tvTips2 are never searched, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.ivCommercial;
      ImageView ivCommercial = rootView.findViewById(id);
      if (ivCommercial == null) {
        break missingId;
      }

      id = R.id.ivHighBg;
      ImageView ivHighBg = rootView.findViewById(id);
      if (ivHighBg == null) {
        break missingId;
      }

      id = R.id.ivLowBg;
      ImageView ivLowBg = rootView.findViewById(id);
      if (ivLowBg == null) {
        break missingId;
      }

      id = R.id.ivMidBg;
      ImageView ivMidBg = rootView.findViewById(id);
      if (ivMidBg == null) {
        break missingId;
      }

      id = R.id.ivTitle;
      LinearLayout ivTitle = rootView.findViewById(id);
      if (ivTitle == null) {
        break missingId;
      }

      id = R.id.rvAutoPoll;
      AutoPollRecyclerView rvAutoPoll = rootView.findViewById(id);
      if (rvAutoPoll == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tabBottom;
      LinearLayout tabBottom = rootView.findViewById(id);
      if (tabBottom == null) {
        break missingId;
      }

      id = R.id.tabHigh;
      ConstraintLayout tabHigh = rootView.findViewById(id);
      if (tabHigh == null) {
        break missingId;
      }

      id = R.id.tabLow;
      ConstraintLayout tabLow = rootView.findViewById(id);
      if (tabLow == null) {
        break missingId;
      }

      id = R.id.tabMid;
      ConstraintLayout tabMid = rootView.findViewById(id);
      if (tabMid == null) {
        break missingId;
      }

      id = R.id.tvAccess;
      TextView tvAccess = rootView.findViewById(id);
      if (tvAccess == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvCreditsCount;
      TextView tvCreditsCount = rootView.findViewById(id);
      if (tvCreditsCount == null) {
        break missingId;
      }

      id = R.id.tvHighPrice;
      TextView tvHighPrice = rootView.findViewById(id);
      if (tvHighPrice == null) {
        break missingId;
      }

      id = R.id.tvHighType;
      TextView tvHighType = rootView.findViewById(id);
      if (tvHighType == null) {
        break missingId;
      }

      id = R.id.tvLowPrice;
      TextView tvLowPrice = rootView.findViewById(id);
      if (tvLowPrice == null) {
        break missingId;
      }

      id = R.id.tvLowType;
      TextView tvLowType = rootView.findViewById(id);
      if (tvLowType == null) {
        break missingId;
      }

      id = R.id.tvMidPrice;
      TextView tvMidPrice = rootView.findViewById(id);
      if (tvMidPrice == null) {
        break missingId;
      }

      id = R.id.tvMidType;
      TextView tvMidType = rootView.findViewById(id);
      if (tvMidType == null) {
        break missingId;
      }

      id = R.id.tvTips1;
      TextView tvTips1 = rootView.findViewById(id);
      if (tvTips1 == null) {
        break missingId;
      }

      id = R.id.tvTips2;
      TextView tvTips2 = rootView.findViewById(id);
      if (tvTips2 == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly, and this line runs only after
      // all twenty-three lookups returned non-null.
      return new ActivityPurchaseCreditsBinding((RelativeLayout) rootView, btnClose, ivCommercial,
          ivHighBg, ivLowBg, ivMidBg, ivTitle, rvAutoPoll, scrollView, tabBottom, tabHigh, tabLow,
          tabMid, tvAccess, tvContent, tvCreditsCount, tvHighPrice, tvHighType, tvLowPrice,
          tvLowType, tvMidPrice, tvMidType, tvTips1, tvTips2);
    }
    // Reached only through a break, so id still holds the id of the lookup that failed; the
    // exception is thrown instead of returning a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
