/*
 * An empty fragment type that adds nothing to BaseFragment.
 */
package com.obsazo.ui.fragment;

public class LiveFragment extends BaseFragment {

}
