/*
 * Runs the clean step for a CleanFragment when its clean button is pressed. onClick switches the
 * fragment's views into the in-progress state, writes which of the five categories are checked to
 * shared preferences, then starts a CleanManager in the background. On completion the callback
 * swaps the clean button for the share button and shows zero for each cleaned category. It also
 * refreshes the total from the fragment's scanner and, on the first completion only, shows or
 * requests the interstitial ad. It reads and writes the fragment's package-visible fields
 * directly.
 */
package com.quanonia.wchathelper.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.quanonia.wchathelper.d.CleanCallback;
import com.quanonia.wchathelper.f.CleanManager;

class CleanClickListener implements View.OnClickListener{

    final CleanFragment fragment;

    CleanClickListener(CleanFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.scanButton.setText("正在清理");

        fragment.setCheckBoxesVisible(false);
        fragment.setImagesVisible(true);

        // The categories are written before cleanAsync starts, so what is stored matches the
        // boxes. If saving throws, cleaning still runs with whatever was stored before.
        try {
            saveCheckStates();
        }catch(Exception e){
            e.printStackTrace();
        }

        // A new manager is created per click and kept on the fragment.
        fragment.cleaner = new CleanManager(fragment.getContext());
        fragment.cleaner.cleanAsync(new CleanCallback() {
            @Override
            public void onCleaned() {
                // The clean button stays hidden and unclickable until the share button resets the
                // screen.
                fragment.cleanButton.setVisibility(View.GONE);
                fragment.cleanButton.setClickable(false);
                fragment.shareButton.setVisibility(View.VISIBLE);
                zeroCheckedSizes();
                fragment.setCheckBoxesVisible(true);
                fragment.setImagesVisible(false);
                fragment.scanButton.setText("已清理");
                try {
                    // If scanner is null or getSelectedSize throws, the exception is caught and
                    // the total keeps its previous text.
                    fragment.rubbishTotals.setText(fragment.scanner.getSelectedSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 插屏广告只在第一次清理完成后处理
                if (fragment.adPending) {
                    if (fragment.interstitialAd.isAdReady()) {
                        fragment.interstitialAd.showAd(fragment.getActivity());
                    } else {
                        fragment.interstitialAd.loadAd();
                    }
                    // The flag is cleared whether the ad was shown or only requested, so later
                    // cleans skip this block.
                    fragment.adPending = false;
                }
            }
        });
    }

    /**
     * Only checked categories drop to 0 B, and unchecked rows keep their scanned size.
     */
    void zeroCheckedSizes(){
        if(fragment.wechatCheck.isChecked()){fragment.wechatText.setText("0 B");}
        if(fragment.friendCheck.isChecked()){fragment.friendText.setText("0 B");}
        if(fragment.emojiCheck.isChecked()){fragment.emojiText.setText("0 B");}
        if(fragment.imageCheck.isChecked()){fragment.imageText.setText("0 B");}
        if(fragment.videoCheck.isChecked()){fragment.videoText.setText("0 B");}
    }

    // 保存要清理的类别，供清理时读取
    private void saveCheckStates() {

        // Each apply below writes every value put on this editor so far. After the last one, all
        // five keys hold the current box states.
        SharedPreferences.Editor editor = fragment.getActivity().getApplicationContext().getSharedPreferences(CleanManager.KEY_CLEAN_TYPE, Context.MODE_PRIVATE).edit();
        if (fragment.wechatCheck.isChecked()) {
            editor.putBoolean(CleanManager.KEY_CLEAN_WX, true);
            editor.apply();
        } else {
            editor.putBoolean(CleanManager.KEY_CLEAN_WX, false);
            editor.apply();
        }
        if (fragment.friendCheck.isChecked()) {
            editor.putBoolean(CleanManager.KEY_CLEAN_FRIEND, true);
            editor.apply();
        } else {
            editor.putBoolean(CleanManager.KEY_CLEAN_FRIEND, false);
            editor.apply();
        }
        if (fragment.emojiCheck.isChecked()) {
            editor.putBoolean(CleanManager.KEY_CLEAN_ES, true);
            editor.apply();
        } else {
            editor.putBoolean(CleanManager.KEY_CLEAN_ES, false);
            editor.apply();
        }
        if (fragment.imageCheck.isChecked()) {
            editor.putBoolean(CleanManager.KEY_CLEAN_IMG, true);
            editor.apply();
        } else {
            editor.putBoolean(CleanManager.KEY_CLEAN_IMG, false);
            editor.apply();
        }
        if (fragment.videoCheck.isChecked()) {
            editor.putBoolean(CleanManager.KEY_CLEAN_VIDEO, true);
            editor.apply();
        } else {
            editor.putBoolean(CleanManager.KEY_CLEAN_VIDEO, false);
            editor.apply();
        }
    }
}
