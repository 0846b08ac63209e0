/*
 * Routes the activity's permission-gated actions: each entry method checks one runtime permission
 * and, if it is held, calls the matching BaseActivity hook directly; otherwise it asks through
 * ActivityCompat with a fixed request code. When the answer comes back through
 * BaseActivity.onRequestPermissionsResult, the code is matched here and either the action hook or
 * its denied hook is called.
 */
package com.bramezo.ui.base;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BaseActivityPermissionsDispatcher {

  /**
   * Each permission group holds a single permission, so a grant result covers just that one.
   */
  private static final String[] PERMISSION_WRITEEXTENALSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * The activity codes run from 0 to 4 and do not overlap the fragment dispatcher's 5 to 7, so a
   * result never matches a case in the wrong dispatcher.
   */
  private static final int REQUEST_WRITEEXTENALSTORAGE = 4;

  private static final String[] PERMISSION_READPHONESTATE = new String[] {"android.permission.READ_PHONE_STATE"};

  private static final int REQUEST_READPHONESTATE = 3;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static final int REQUEST_CALLPHONE = 0;

  private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_OPENCAMERA = 1;

  private static final String[] PERMISSION_OPENMIC = new String[] {"android.permission.RECORD_AUDIO"};

  private static final int REQUEST_OPENMIC = 2;

  private BaseActivityPermissionsDispatcher() {
  }

  /**
   * When the permission is already held, the action runs synchronously and no result callback
   * follows.
   */
  static void writeExtenalStorageWithPermissionCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_WRITEEXTENALSTORAGE)) {
      target.writeExtenalStorage();
    } else {
      // Returns at once; the user's answer is delivered later to the activity's
      // onRequestPermissionsResult with code 4.
      ActivityCompat.requestPermissions(target, PERMISSION_WRITEEXTENALSTORAGE, REQUEST_WRITEEXTENALSTORAGE);
    }
  }

  static void readPhoneStateWithPermissionCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READPHONESTATE)) {
      target.readPhoneState();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_READPHONESTATE, REQUEST_READPHONESTATE);
    }
  }

  static void callPhoneWithPermissionCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void openCameraWithPermissionCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }

  static void openMicWithPermissionCheck(BaseActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENMIC)) {
      target.openMic();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENMIC, REQUEST_OPENMIC);
    }
  }

  static void onRequestPermissionsResult(BaseActivity target, int requestCode, int[] grantResults) {
    // Each case runs the action when verifyPermissions reports every entry granted, and otherwise
    // runs the matching denied hook.
    switch (requestCode) {
      case REQUEST_WRITEEXTENALSTORAGE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.writeExtenalStorage();
        } else {
          target.deniedWriteExtenalStorage();
        }
        break;
      case REQUEST_READPHONESTATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.readPhoneState();
        } else {
          target.deniedReadPhoneState();
        }
        break;
      case REQUEST_CALLPHONE:
        // This case has no denied branch, so a refusal of the phone-call permission calls no hook.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.callPhone();
        }
        break;
      case REQUEST_OPENCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
        } else {
          target.deniedCamera();
        }
        break;
      case REQUEST_OPENMIC:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openMic();
        } else {
          target.deniedMic();
        }
        break;
      // Any other code, including fragment codes routed to the activity, is ignored.
      default:
        break;
    }
  }
}
