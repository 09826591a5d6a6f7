package com.cyroza.engine.framework.fragment;

import android.app.Fragment;

/**
 * Root of the engine's fragments.
 */
public abstract class AbstractFragment extends Fragment {
}
