/*
 * Main screen that hosts the tabs fragment and a banner ad. It can also show an interstitial ad,
 * covering the screen with a progress overlay that blocks the add button while the ad loads. It
 * runs a two-step tap-target tutorial and shows an exit dialog on back. The floating button and
 * the menu items find the friend or chat-list fragment by simple class name and call addFriend or
 * addChat. PreferenceHelper keeps the tutorial-pending flag and an onCreate counter that triggers
 * a rating toast. The lifecycle callbacks pause, resume and destroy the banner and release the
 * handler and dialog.
 */
package com.telsalio.making.makingfame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.util.WeakHandler;
import com.telsalio.making.makingfame.view.ChatTabsFragment;
import com.telsalio.making.makingfame.view.ExitDialog;
import com.telsalio.making.makingfame.view.FragmentChatList;
import com.telsalio.making.makingfame.view.FragmentFriend;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class MainActivity extends AppCompatActivity implements Handler.Callback {

    private AdView adView;

    private InterstitialAd interstitialAd;
    private RelativeLayout progressLayout;

    /**
     * Cleared to null in onDestroy; handleMessage treats null as the activity being gone.
     */
    private WeakHandler<MainActivity> handler = new WeakHandler<>(MainActivity.this);

    public FloatingActionButton addButton;

    private ExitDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        progressLayout = (RelativeLayout) findViewById(R.id.rel_progress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
        }
        // After recreation the fragment manager restores the tabs fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            addTabsFragment();
        }


        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        adView.loadAd(adRequest);

        boolean canShowTest = !"no".equals("test");
        // The interstitial is requested only when the tutorial isn't pending, so it stays off the
        // first-run tutorial.
        if (canShowTest && !PreferenceHelper.isTapTargetMain(this)) {
            try {
                MobileAds.initialize(this, getString(R.string.ad_id));
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
                AdRequest adRequestNew = new AdRequest.Builder().build();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Shown as soon as it loads, unless the activity is finishing.
                        if (!isFinishing() && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing or failing both remove the overlay that was raised while
                        // loading.
                        hideProgress();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        hideProgress();
                    }
                });
                interstitialAd.loadAd(adRequestNew);

                // If any call above throws, this line is skipped and the overlay never appears.
                showProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        addButton = (FloatingActionButton) findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While the overlay is visible, taps do nothing.
                if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {

                } else {
                    // The friend fragment is checked first, and getUserVisibleHint picks the
                    // fragment on the visible tab; each find call rescans the fragment list.
                    if (findFriendFragment() != null && findFriendFragment().getUserVisibleHint()) {
                        findFriendFragment().addFriend();
                    } else if (findChatListFragment() != null && findChatListFragment().getUserVisibleHint()) {
                        findChatListFragment().addChat();
                    }
                }
            }
        });

        // Runs only while the tutorial flag is set, then chains to the chat tutorial.
        showFriendTutorial();

        if (exitDialog == null) {
            exitDialog = new ExitDialog(MainActivity.this);
            // Closing through the dialog finishes the activity.
            exitDialog.setExitListener(new ExitDialog.ExitListener() {
                @Override
                public void onExit() {
                    finish();
                }
            });
        }
        // Incremented on every onCreate, recreation included; onBackPressed shows the rating toast
        // when it equals 30.
        PreferenceHelper.setCloseDialogRate(MainActivity.this, PreferenceHelper.getCloseDialogRate(MainActivity.this) + 1);
    }

    private void addTabsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // showChatTutorial looks up this tag to reach the tabs fragment.
        transaction.add(R.id.sample_content_fragment, new ChatTabsFragment(), "SlidingTabsBasicFragment");
        transaction.commit();
    }

    private FragmentFriend findFriendFragment() {

        // The list or its entries may be null, so both are checked; the first fragment whose
        // simple class name matches is returned.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {

                Fragment fragment = fragments.get(i);
                if (fragment != null && TextUtils.equals(fragment.getClass().getSimpleName(), "FragmentFriend")) {
                    return (FragmentFriend) fragments.get(i);
                }

            }
        }
        return null;
    }

    private FragmentChatList findChatListFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {

                Fragment fragment = fragments.get(i);
                if (fragment != null && TextUtils.equals(fragment.getClass().getSimpleName(), "FragmentChatList")) {
                    return (FragmentChatList) fragments.get(i);
                }

            }
        }
        return null;
    }

    public void refreshChatList() {
        // Does nothing when finishing or when no chat-list fragment is attached.
        if (!isFinishing() && findChatListFragment() != null) {
            findChatListFragment().loadChatList();
        }
    }

    private void showFriendTutorial() {

        if (PreferenceHelper.isTapTargetMain(this)) {
            // Can't be cancelled; dismissing it moves on to the chat tutorial.
            TapTargetView.showFor(this, // activity
                    TapTarget.forView(findViewById(R.id.fab),
                            getString(R.string.taptarget_main_add_friend),
                            getString(R.string.taptarget_main_add_friend_1))
                            .cancelable(false)
                            .targetRadius(29),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetDismissed(TapTargetView tapTargetView, boolean longClick) {
                            showChatTutorial();
                        }
                    });
        }
    }

    private void showChatTutorial() {
        ChatTabsFragment chatTabsFragment = ((ChatTabsFragment) getSupportFragmentManager().findFragmentByTag("SlidingTabsBasicFragment"));
        if (chatTabsFragment != null) {
            // Switching tabs first makes the highlighted button act on the chat list.
            chatTabsFragment.selectChatTab();

            TapTargetView.showFor(this, // activity
                    TapTarget.forView(findViewById(R.id.fab),
                            getString(R.string.taptarget_main_add_chat),
                            getString(R.string.taptarget_main_add_chat_1))
                            .cancelable(false)
                            .targetRadius(29),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetDismissed(TapTargetView tapTargetView, boolean longClick) {
                            // Clearing the flag stops the tutorial and allows the interstitial on
                            // later launches; if the tabs fragment is missing, the flag stays set.
                            PreferenceHelper.setTapTargetMain(MainActivity.this, false);
                        }
                    });
        }
    }

    private void showProgress() {

        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // After onDestroy the handler is null, so late messages are ignored.
        if (handler == null || isFinishing()) {
            return false;
        }

        hideProgress();

        return false;
    }

    @Override
    protected void onDestroy() {

        if (handler != null) {
            // Drops pending messages with what 0 before releasing the reference.
            handler.removeMessages(0);
            handler = null;
        }

        if (adView != null) {
            // Releases the banner's resources and drops the reference.
            adView.destroy();
            adView = null;
        }
        if (exitDialog != null) {
            exitDialog.release();
            // Dismissed before the activity is destroyed so its window isn't left attached.
            exitDialog.dismiss();
            exitDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed() {

        if ("no".equals("test")) {
            super.onBackPressed();
        } else if (exitDialog != null) {
            exitDialog.show();
            // The toast appears only when the counter is exactly 30.
            if (PreferenceHelper.getCloseDialogRate(MainActivity.this) == 30) {
                Toast.makeText(MainActivity.this, getString(R.string.request_rate), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Settings is handled here and returns true; the add items call the fragment and then fall
        // through to the superclass result.
        if (item.getItemId() == R.id.setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            ret = true;
        } else {
            if (item.getItemId() == R.id.menu_person_add) {
                if (findFriendFragment() != null) {
                    findFriendFragment().addFriend();
                }
            } else if (item.getItemId() == R.id.menu_chat_add) {
                if (findChatListFragment() != null) {
                    findChatListFragment().addChat();
                }
            }

            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
