package com.bramezo.ui.base;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public abstract class CubeFragment extends Fragment {
}
