/*
 * Binds the end-user licence layout, whose root must be a ConstraintLayout, to typed fields:
 * accept and decline buttons, a WebView body and a progress bar. inflate builds the view tree and
 * then hands the root to bind. bind looks up each child by id in a fixed order and throws on the
 * first one it cannot find, and the constructor only stores the results.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.hlthassm.R;

public final class EndUserLicenseBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnDecline;

  @NonNull
  public final WebView licenseBody;

  @NonNull
  public final ProgressBar loadingLicense;

  private EndUserLicenseBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnDecline, @NonNull WebView licenseBody,
      @NonNull ProgressBar loadingLicense) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.licenseBody = licenseBody;
    this.loadingLicense = loadingLicense;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndUserLicenseBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id names the view that was not found, and the code after the block turns it into
    // a resource name ending in, for example, id/license_body for the exception text.
    missingId: {
      id = R.id.btn_accept;
      Button btnAccept = rootView.findViewById(id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_decline;
      Button btnDecline = rootView.findViewById(id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.license_body;
      WebView licenseBody = rootView.findViewById(id);
      if (licenseBody == null) {
        break missingId;
      }

      id = R.id.loading_license;
      ProgressBar loadingLicense = rootView.findViewById(id);
      if (loadingLicense == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded, so a missing child is
      // reported before a wrong root type.
      return new EndUserLicenseBinding((ConstraintLayout) rootView, btnAccept, btnDecline,
          licenseBody, loadingLicense);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static EndUserLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater give the root the parent's
    // layout params without adding it. addView below attaches it only on request, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_end_user_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
