/*
 * Routes this fragment's permission-gated actions: each entry method checks one permission against
 * the host activity and, if it is held, calls the BaseFragment hook directly; otherwise it asks
 * through the fragment itself. The result comes back to BaseFragment.onRequestPermissionsResult,
 * which calls into this class.
 */
package com.bramezo.ui.base;

import permissions.dispatcher.PermissionUtils;

final class BaseFragmentPermissionsDispatcher {

  private static final String[] PERMISSION_WRITEEXTENALSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Codes 5 to 7 stay clear of the activity dispatcher's 0 to 4.
   */
  private static final int REQUEST_WRITEEXTENALSTORAGE = 7;

  private static final String[] PERMISSION_READPHONESTATE = new String[] {"android.permission.READ_PHONE_STATE"};

  private static final int REQUEST_READPHONESTATE = 6;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static final int REQUEST_CALLPHONE = 5;

  private BaseFragmentPermissionsDispatcher() {
  }

  static void writeExtenalStorageWithPermissionCheck(BaseFragment target) {
    // target.getActivity() must be non-null here, so the fragment must be attached.
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_WRITEEXTENALSTORAGE)) {
      target.writeExtenalStorage();
    } else {
      // Asking through the fragment, not the activity, is what sends the result back to this
      // fragment.
      target.requestPermissions(PERMISSION_WRITEEXTENALSTORAGE, REQUEST_WRITEEXTENALSTORAGE);
    }
  }

  static void readPhoneStateWithPermissionCheck(BaseFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_READPHONESTATE)) {
      target.readPhoneState();
    } else {
      target.requestPermissions(PERMISSION_READPHONESTATE, REQUEST_READPHONESTATE);
    }
  }

  static void callPhoneWithPermissionCheck(BaseFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CALLPHONE)) {
      target.callPhone();
    } else {
      target.requestPermissions(PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(BaseFragment target, int requestCode,
      int[] grantResults) {
    // Only grants are handled; a refusal calls no hook for any of the three permissions.
    switch (requestCode) {
      case REQUEST_WRITEEXTENALSTORAGE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.writeExtenalStorage();
        }
        break;
      case REQUEST_READPHONESTATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.readPhoneState();
        }
        break;
      case REQUEST_CALLPHONE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.callPhone();
        }
        break;
      default:
        break;
    }
  }
}
