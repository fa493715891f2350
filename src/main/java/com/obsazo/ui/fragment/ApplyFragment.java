package com.obsazo.ui.fragment;

/**
 * The menu's "apply to be a star" entry: NaviFragment sends the application itself, so this only
 * names the entry.
 */
public class ApplyFragment extends BaseFragment {

}
