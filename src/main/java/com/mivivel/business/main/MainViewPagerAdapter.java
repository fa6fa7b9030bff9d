/*
 * Supplies the four main tab fragments to the ViewPager by position, with one instance of each
 * created up front. It exposes the home, voice-package and mine fragments to MainActivity.
 * instantiateItem overwrites the cached fields with whichever instance the fragment manager
 * actually attaches. Because of this, the getters return the fragment the pager is showing, not
 * necessarily the one built in the field initializers.
 */
package com.mivivel.business.main;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivivel.business.dub.DubFragment;
import com.mivivel.business.home.HomeFragment;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.voicepackage.VoicePackageFragment;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGER_COUNT = 4;
    private HomeFragment homeFragment = new HomeFragment();
    private MineFragment mineFragment = new MineFragment();
    private VoicePackageFragment voicePackageFragment = new VoicePackageFragment();
    private DubFragment dubFragment = new DubFragment();

    public MainViewPagerAdapter(FragmentManager fm) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages at STARTED, so only the
        // visible tab is resumed.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = homeFragment;
                break;
            case 1:
                fragment = voicePackageFragment;
                break;
            case 2:
                fragment = dubFragment;
                break;
            case 3:
                fragment = mineFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super first looks for an existing fragment by its tag and calls getItem only when none
        // is found.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After recreation the manager may hand back restored fragments, so track those.
        switch (position) {
            case 0:
                homeFragment = (HomeFragment) fragment;
                break;
            case 1:
                voicePackageFragment = (VoicePackageFragment) fragment;
                break;
            case 2:
                dubFragment = (DubFragment) fragment;
                break;
            case 3:
                mineFragment = (MineFragment) fragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    public VoicePackageFragment getVoicePackageFragment() {
        return voicePackageFragment;
    }

    public MineFragment getMineFragment() {
        return mineFragment;
    }
    public HomeFragment getHomeFragment(){
        return homeFragment;
    }

    @Override
    public int getCount() {
        // Must match the four cases handled in getItem and instantiateItem.
        return PAGER_COUNT;
    }
}
