package com.tordaria.ingosdk.android.listener

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.tordaria.ingosdk.android.R
import com.tordaria.ingosdk.android.manager.InstanceManager
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog
import com.karumi.dexter.DexterActivity
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class ConfigurablePermissionListener constructor(
  /**
   * Function that is invoked on granted response.
   */
  val onGranted: (PermissionGrantedResponse?) -> Unit,

  /**
   * Activity or Fragment context on which this PermissionListener is used.
   */
  val context: Context,
  /**
   * The title of the configurable permission dialog which appears when the permission is denied.
   */
  val deniedTitle: String,
  /**
   * The message of the configurable permission dialog which appears when the permission is denied.
   */
  val deniedMessage: String,
  /**
   * String Res ID for the primary button of the configurable permission dialog which appears when the permission is denied.
   */
  val primaryButtonTextId: Int,
  /**
   * Functionality to be invoked after the primary button of the configurable permission dialog which appears when the permission is denied, is tapped.
   */
  val primaryButtonAction: () -> Unit,
  /**
   * Whether to show an action to go to settings when the permission is permanently denied.
   */
  val showSettingsButtonIfPermanentlyDisabled: Boolean
): PermissionListener {
  override fun onPermissionDenied(response: PermissionDeniedResponse?) {
    val dialog: AlertDialog
    // A null response counts as not permanently denied and gets the dialog without a settings
    // button.
    if (showSettingsButtonIfPermanentlyDisabled && response?.isPermanentlyDenied == true) {
      dialog = ShowAlertDialog.showAlertDialog(context, DexterActivity::class.java, deniedTitle, deniedMessage, primaryButtonTextId, { _, _ ->
        primaryButtonAction.invoke()
      }, R.string.ingo_open_settings, { _, _ ->
        val intent = Intent()
        // Opens this app's system settings page, where a permanently denied permission can still
        // be granted.
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        context.startActivity(intent)
      }, R.string.ingo_view_privacy_policy, { _, _ ->
        // No-op
      })
    } else {
      // -1 and null leave out the negative button.
      dialog = ShowAlertDialog
              .showAlertDialog(context, DexterActivity::class.java, deniedTitle, deniedMessage, primaryButtonTextId, { _, _ -> primaryButtonAction.invoke() }, -1, null,
                      R.string.ingo_view_privacy_policy, { _, _ ->
                // No-op
              })
    }
    // Overriding the button's own listener replaces the no-op handler and stops the dialog closing
    // by itself on tap; getButton only returns a button once the dialog is shown.
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { launchPrivacyPolicyOrDismiss(dialog) }
  }

  private fun launchPrivacyPolicyOrDismiss(dialog: AlertDialog) {
    // Dialogs shown from a non-Activity context just close instead of launching the policy screen.
    if (context is Activity) {
      showPrivacyPolicyActivity()
    } else {
      dialog.dismiss()
    }
  }

  override fun onPermissionGranted(response: PermissionGrantedResponse?) {
    onGranted.invoke(response)
  }

  override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
    val dialog = ShowAlertDialog.showAlertDialog(context, DexterActivity::class.java,
            InstanceManager.getBuildConfigs().permissionExplanationTitle,
            getMessageForPermissionRationale(permission?.name ?: ""),
            R.string.ingo_next, { _, _ ->
      token?.continuePermissionRequest()
    }, R.string.cancel, { _, _ ->
      token?.cancelPermissionRequest()
    }, R.string.ingo_view_privacy_policy, { _, _ -> token?.cancelPermissionRequest() })
    // This replaces the neutral handler above, so tapping it opens the privacy policy rather than
    // cancelling the request, leaving the token pending.
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { launchPrivacyPolicyOrDismiss(dialog) }
  }

  private fun showPrivacyPolicyActivity() {
    val intent = Intent(context, PrivacyPolicyActivity::class.java)
    intent.putExtra("com.tordaria.ingosdk.android.extra.show.accept.decline.terms.options", false)
    context.startActivity(intent)
  }

  private fun getMessageForPermissionRationale(permissionName: String): String {
    // Permissions other than camera and location, and a missing request name, get an empty
    // message.
    return when (permissionName) {
      Manifest.permission.CAMERA -> InstanceManager.getBuildConfigs().permissionExplanationCamera
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION -> InstanceManager.getBuildConfigs().permissionExplanationLocation
      else -> ""
    }
  }
}
