/*
 * Gives typed access to the views of the fragment_project layout. Callers get an instance from
 * inflate, which inflates the layout, optionally appends it to a parent and then calls bind. They
 * can also call bind directly on a view inflated elsewhere. bind looks up each required child by
 * id in a fixed order and fails on the first absent one. Only then does it call the private
 * constructor, so a returned object always holds all ten child views as final references set once.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the fragment_project layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class FragmentProjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnGoHome;

  @NonNull
  public final TextView btnSettings;

  @NonNull
  public final TextView btnVip;

  @NonNull
  public final FrameLayout containerView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTabDesign;

  @NonNull
  public final TextView tvTabMockup;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so the only way to build an instance is through bind, after every lookup has returned
   * a non-null view.
   */
  private FragmentProjectBinding(@NonNull LinearLayout rootView, @NonNull TextView btnGoHome,
      @NonNull TextView btnSettings, @NonNull TextView btnVip, @NonNull FrameLayout containerView,
      @NonNull LinearLayout emptyView, @NonNull LinearLayout tabBar, @NonNull TextView tvHint,
      @NonNull TextView tvTabDesign, @NonNull TextView tvTabMockup, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnGoHome = btnGoHome;
    this.btnSettings = btnSettings;
    this.btnVip = btnVip;
    this.containerView = containerView;
    this.emptyView = emptyView;
    this.tabBar = tabBar;
    this.tvHint = tvHint;
    this.tvTabDesign = tvTabDesign;
    this.tvTabMockup = tvTabMockup;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // When inflate was called with attachToParent true, this view already has a parent, and adding
    // it to another view group throws IllegalStateException.
    return rootView;
  }

  @NonNull
  public static FragmentProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's
    // layout_width and layout_height are not applied until a caller adds it with params of its
    // own.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static FragmentProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_project, parent, false);
    if (attachToParent) {
      // addView appends the root after the parent's existing children, keeping the layout params
      // the inflater generated from parent.
      parent.addView(root);
    }
    // If bind throws here, the root stays attached to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static FragmentProjectBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id of the view that
      // was not found.
      id = R.id.btnGoHome;
      // The generic findViewById result is cast to the declared variable type, so a view of a
      // different class under this id throws ClassCastException instead of breaking out.
      TextView btnGoHome = rootView.findViewById(id);
      if (btnGoHome == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      TextView btnSettings = rootView.findViewById(id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnVip;
      TextView btnVip = rootView.findViewById(id);
      if (btnVip == null) {
        break missingId;
      }

      id = R.id.containerView;
      FrameLayout containerView = rootView.findViewById(id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.tabBar;
      LinearLayout tabBar = rootView.findViewById(id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvTabDesign;
      TextView tvTabDesign = rootView.findViewById(id);
      if (tvTabDesign == null) {
        break missingId;
      }

      id = R.id.tvTabMockup;
      TextView tvTabMockup = rootView.findViewById(id);
      if (tvTabMockup == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new FragmentProjectBinding((LinearLayout) rootView, btnGoHome, btnSettings, btnVip,
          containerView, emptyView, tabBar, tvHint, tvTabDesign, tvTabMockup, tvTitle);
    }
    // getResourceName gives the full package:type/entry name, so the message names the absent view
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
