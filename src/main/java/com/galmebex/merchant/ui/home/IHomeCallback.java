package com.galmebex.merchant.ui.home;

import androidx.appcompat.widget.Toolbar;

import com.galmebex.merchant.R;
import com.galmebex.merchant.dao.model.user.BranchDetail;

/**
 * Implemented by the home activity for the fragments it hosts. A Java interface, so Kotlin callers
 * may read the branch detail as a property and call the one-argument toggle.
 */
public interface IHomeCallback {

    BranchDetail getBranchDetail();

    void setupDrawerToggle(Toolbar toolbar, int titleResId);

    default void setupDrawerToggle(Toolbar toolbar) {
        setupDrawerToggle(toolbar, R.string.app_name);
    }
}
