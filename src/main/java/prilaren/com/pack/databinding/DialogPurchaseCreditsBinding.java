/*
 * Binds the dialog_purchase_credits layout to typed fields. inflate builds the view tree from the
 * layout resource, adds it to a parent if asked, then passes it to bind. bind looks up each of the
 * twenty child views by id and constructs the binding only once every one is found. The private
 * constructor sets each field once, so an instance stays tied to the single view tree it was bound
 * to; callers reach the views through the public final fields and get the layout root from
 * getRoot.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.AutoPollRecyclerView;

/**
 * Holds the views of the dialog_purchase_credits layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class DialogPurchaseCreditsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a LinearLayout rather than a Button, so a click listener set by a caller applies to
   * the whole container.
   */
  @NonNull
  public final LinearLayout btnBuy10Credits;

  @NonNull
  public final LinearLayout btnBuy25Credits;

  @NonNull
  public final LinearLayout btnBuy50Credits;

  @NonNull
  public final TextView btnBuyMore;

  @NonNull
  public final TextView btnClose;

  /**
   * Also a LinearLayout container, like the three btnBuy fields, not a button widget.
   */
  @NonNull
  public final LinearLayout btnConfirmUse;

  @NonNull
  public final TextView btnGoProBuy;

  @NonNull
  public final TextView btnGoProUse;

  @NonNull
  public final ImageView ivPreview;

  /**
   * Held together with layoutGoPro and layoutUseCredits in the same tree; nothing here sets which
   * of them is visible.
   */
  @NonNull
  public final LinearLayout layoutBuyCredits;

  @NonNull
  public final LinearLayout layoutGoPro;

  @NonNull
  public final LinearLayout layoutUseCredits;

  /**
   * The lookup result is cast by generic inference to AutoPollRecyclerView, so the layout element
   * must be that class or a subclass, or bind fails with a ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final AutoPollRecyclerView rvPreview;

  @NonNull
  public final TextView tvCreditsBalance;

  @NonNull
  public final TextView tvCreditsCost;

  @NonNull
  public final TextView tvHighPrice;

  @NonNull
  public final TextView tvLowPrice;

  @NonNull
  public final TextView tvMidPrice;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWhatAreCredits;

  /**
   * Only bind calls this, and only after checking that each of the twenty arguments is non-null.
   */
  private DialogPurchaseCreditsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnBuy10Credits, @NonNull LinearLayout btnBuy25Credits,
      @NonNull LinearLayout btnBuy50Credits, @NonNull TextView btnBuyMore,
      @NonNull TextView btnClose, @NonNull LinearLayout btnConfirmUse,
      @NonNull TextView btnGoProBuy, @NonNull TextView btnGoProUse, @NonNull ImageView ivPreview,
      @NonNull LinearLayout layoutBuyCredits, @NonNull LinearLayout layoutGoPro,
      @NonNull LinearLayout layoutUseCredits, @NonNull AutoPollRecyclerView rvPreview,
      @NonNull TextView tvCreditsBalance, @NonNull TextView tvCreditsCost,
      @NonNull TextView tvHighPrice, @NonNull TextView tvLowPrice, @NonNull TextView tvMidPrice,
      @NonNull TextView tvTitle, @NonNull TextView tvWhatAreCredits) {
    this.rootView = rootView;
    this.btnBuy10Credits = btnBuy10Credits;
    this.btnBuy25Credits = btnBuy25Credits;
    this.btnBuy50Credits = btnBuy50Credits;
    this.btnBuyMore = btnBuyMore;
    this.btnClose = btnClose;
    this.btnConfirmUse = btnConfirmUse;
    this.btnGoProBuy = btnGoProBuy;
    this.btnGoProUse = btnGoProUse;
    this.ivPreview = ivPreview;
    this.layoutBuyCredits = layoutBuyCredits;
    this.layoutGoPro = layoutGoPro;
    this.layoutUseCredits = layoutUseCredits;
    this.rvPreview = rvPreview;
    this.tvCreditsBalance = tvCreditsBalance;
    this.tvCreditsCost = tvCreditsCost;
    this.tvHighPrice = tvHighPrice;
    this.tvLowPrice = tvLowPrice;
    this.tvMidPrice = tvMidPrice;
    this.tvTitle = tvTitle;
    this.tvWhatAreCredits = tvWhatAreCredits;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPurchaseCreditsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater has no parent to build layout params from, so the root's
    // layout_ attributes in the XML are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogPurchaseCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false still lets the inflater build LayoutParams for the root
    // from its layout_ attributes.
    View root = inflater.inflate(R.layout.dialog_purchase_credits, parent, false);
    if (attachToParent) {
      // With a null parent and attachToParent true, this throws a NullPointerException before bind
      // runs. If bind later throws, the root stays added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere; findViewById searches rootView and all its
   * descendants, including rootView itself.
   */
  @NonNull
  public static DialogPurchaseCreditsBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    // Checks run in field order, so when several views are absent only the first one in this
    // sequence is reported.
    missingId: {
      // The id is stored before each lookup so that a break leaves it holding the id that failed.
      id = R.id.btnBuy10Credits;
      LinearLayout btnBuy10Credits = rootView.findViewById(id);
      if (btnBuy10Credits == null) {
        break missingId;
      }

      id = R.id.btnBuy25Credits;
      LinearLayout btnBuy25Credits = rootView.findViewById(id);
      if (btnBuy25Credits == null) {
        break missingId;
      }

      id = R.id.btnBuy50Credits;
      LinearLayout btnBuy50Credits = rootView.findViewById(id);
      if (btnBuy50Credits == null) {
        break missingId;
      }

      id = R.id.btnBuyMore;
      TextView btnBuyMore = rootView.findViewById(id);
      if (btnBuyMore == null) {
        break missingId;
      }

      id = R.id.btnClose;
      TextView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnConfirmUse;
      LinearLayout btnConfirmUse = rootView.findViewById(id);
      if (btnConfirmUse == null) {
        break missingId;
      }

      id = R.id.btnGoProBuy;
      TextView btnGoProBuy = rootView.findViewById(id);
      if (btnGoProBuy == null) {
        break missingId;
      }

      id = R.id.btnGoProUse;
      TextView btnGoProUse = rootView.findViewById(id);
      if (btnGoProUse == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = rootView.findViewById(id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.layoutBuyCredits;
      LinearLayout layoutBuyCredits = rootView.findViewById(id);
      if (layoutBuyCredits == null) {
        break missingId;
      }

      id = R.id.layoutGoPro;
      LinearLayout layoutGoPro = rootView.findViewById(id);
      if (layoutGoPro == null) {
        break missingId;
      }

      id = R.id.layoutUseCredits;
      LinearLayout layoutUseCredits = rootView.findViewById(id);
      if (layoutUseCredits == null) {
        break missingId;
      }

      id = R.id.rvPreview;
      AutoPollRecyclerView rvPreview = rootView.findViewById(id);
      if (rvPreview == null) {
        break missingId;
      }

      id = R.id.tvCreditsBalance;
      TextView tvCreditsBalance = rootView.findViewById(id);
      if (tvCreditsBalance == null) {
        break missingId;
      }

      id = R.id.tvCreditsCost;
      TextView tvCreditsCost = rootView.findViewById(id);
      if (tvCreditsCost == null) {
        break missingId;
      }

      id = R.id.tvHighPrice;
      TextView tvHighPrice = rootView.findViewById(id);
      if (tvHighPrice == null) {
        break missingId;
      }

      id = R.id.tvLowPrice;
      TextView tvLowPrice = rootView.findViewById(id);
      if (tvLowPrice == null) {
        break missingId;
      }

      id = R.id.tvMidPrice;
      TextView tvMidPrice = rootView.findViewById(id);
      if (tvMidPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // This is the last check; passing it means all twenty views were found.
      id = R.id.tvWhatAreCredits;
      TextView tvWhatAreCredits = rootView.findViewById(id);
      if (tvWhatAreCredits == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new DialogPurchaseCreditsBinding((LinearLayout) rootView, btnBuy10Credits,
          btnBuy25Credits, btnBuy50Credits, btnBuyMore, btnClose, btnConfirmUse, btnGoProBuy,
          btnGoProUse, ivPreview, layoutBuyCredits, layoutGoPro, layoutUseCredits, rvPreview,
          tvCreditsBalance, tvCreditsCost, tvHighPrice, tvLowPrice, tvMidPrice, tvTitle,
          tvWhatAreCredits);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry; a
    // missing tvTitle, for example, ends in id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException raised after inflation, so callers must catch that
    // type and cannot rely on an inflation exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
