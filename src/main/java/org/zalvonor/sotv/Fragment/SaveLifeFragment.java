/*
 * Shows save_life.htm through PageFragment using the fragment_st_save_life layout, and adds no
 * state or behaviour of its own.
 */
package org.zalvonor.sotv.Fragment;

import org.zalvonor.sotv.R;

/**
 * 三退保平安页：显示 assets 里的 save_life.htm
 */
public class SaveLifeFragment extends PageFragment {

    public static SaveLifeFragment newInstance() {
        return new SaveLifeFragment();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_st_save_life;
    }

    @Override
    String getPageUrl() {
        return "file:///android_asset/save_life.htm";
    }
}
