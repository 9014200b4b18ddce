/*
 * Drives the cache-cleaning screen through a fixed cycle: scan, clean, then reset. The scan button
 * starts a CacheSizeCalculator in the background. When the calculator reports back, the callback
 * fills in a size for each of five categories plus a total and shows the clean button.
 * CleanClickListener handles the clean button and reads this fragment's fields directly, and after
 * cleaning the share button returns every view to its starting state. Tapping a category row
 * toggles its checkbox, and an interstitial ad is loaded once the view exists and reloaded each
 * time it is dismissed.
 */
package com.quanonia.wchathelper.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.d.SizeCallback;
import com.quanonia.wchathelper.f.CacheSizeCalculator;
import com.quanonia.wchathelper.f.CleanManager;

public class CleanFragment extends Fragment {

    /**
     * Shown in the idle state and hidden while results are on screen.
     */
    ImageView broomImage;

    /**
     * Per-category icons, visible only while a scan or clean is running.
     */
    ImageView wechatImage;
    ImageView friendImage;
    ImageView emojiImage;
    ImageView imageImage;
    ImageView videoImage;

    TextView findRubbish;
    TextView rubbishTotals;

    /**
     * Size labels for each category, filled from the scanner and hidden again on reset.
     */
    TextView wechatText;
    TextView friendText;
    TextView emojiText;
    TextView imageText;
    TextView videoText;

    /**
     * The five category boxes. Their states are saved to preferences before cleaning and decide
     * which sizes drop to zero.
     */
    CheckBox wechatCheck;
    CheckBox friendCheck;
    CheckBox emojiCheck;
    CheckBox imageCheck;
    CheckBox videoCheck;

    /**
     * Whole rows that toggle the matching checkbox when tapped.
     */
    LinearLayout wechatLayout;
    LinearLayout friendLayout;
    LinearLayout emojiLayout;
    LinearLayout imageLayout;
    LinearLayout videoLayout;

    /**
     * The scan button's label and clickability track the cycle: scanning, then scanned and
     * unclickable, then cleaned, until share resets it.
     */
    Button scanButton;
    Button cleanButton;
    Button shareButton;

    /**
     * Set on each scan click and read again after cleaning for the selected total.
     */
    CacheSizeCalculator scanner;
    CleanManager cleaner;

    /**
     * True until the first clean completes. CleanClickListener then clears it, so the ad block
     * runs once per fragment instance.
     */
    boolean adPending = true;

    InterstitialAd interstitialAd;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_clear, container, false);

        // Must run before the listener setup below, which reads the fields it fills; those fields
        // would otherwise still be null.
        findViews();

        bindCheckListeners();

        // A failure here is only printed, which leaves the buttons without listeners while the
        // view is still returned.
        try {
            setButtonListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loadAd at the end of this method starts fetching an ad before any clean can
        // complete.
        interstitialAd = new InterstitialAd(getContext(), "3113270");
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                Log.i("InterstitialAd", "onAdReady");
            }

            @Override
            public void onAdPresent() {
                Log.i("InterstitialAd", "onAdPresent");
            }

            @Override
            public void onAdClick(InterstitialAd ad) {
                Log.i("InterstitialAd", "onAdClick");
            }

            @Override
            public void onAdDismissed() {
                Log.i("InterstitialAd", "onAdDismissed");
                // Reloads after each dismissal, so a later isAdReady check can find an ad ready.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdFailed(String s) {
                Log.i("InterstitialAd", "onAdFailed");
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Each row click flips its checkbox, so tapping anywhere in the row works like tapping the
     * box.
     */
    private void bindCheckListeners() {
        wechatLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                wechatCheck.setChecked(!wechatCheck.isChecked());
            }
        });
        friendLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                friendCheck.setChecked(!friendCheck.isChecked());
            }
        });
        emojiLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                emojiCheck.setChecked(!emojiCheck.isChecked());
            }
        });
        imageLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                imageCheck.setChecked(!imageCheck.isChecked());
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                videoCheck.setChecked(!videoCheck.isChecked());
            }
        });
    }

    /**
     * Looks up every view by id from rootView. All other methods assume these fields are set.
     */
    private void findViews(){
        scanButton = (Button) rootView.findViewById(R.id.scan_btn);
        broomImage = (ImageView) rootView.findViewById(R.id.broom_img);

        findRubbish = (TextView) rootView.findViewById(R.id.find_rubbish);
        rubbishTotals = (TextView) rootView.findViewById(R.id.rubbish_totals);

        wechatText = (TextView) rootView.findViewById(R.id.txt_wx);
        friendText = (TextView) rootView.findViewById(R.id.txt_fd);
        emojiText = (TextView) rootView.findViewById(R.id.txt_es);
        imageText = (TextView) rootView.findViewById(R.id.txt_img);
        videoText = (TextView) rootView.findViewById(R.id.txt_video);

        wechatCheck = (CheckBox) rootView.findViewById(R.id.checkbox_wx);
        friendCheck = (CheckBox) rootView.findViewById(R.id.checkbox_fd);
        emojiCheck = (CheckBox) rootView.findViewById(R.id.checkbox_es);
        imageCheck = (CheckBox) rootView.findViewById(R.id.checkbox_img);
        videoCheck = (CheckBox) rootView.findViewById(R.id.checkbox_video);

        wechatImage = (ImageView) rootView.findViewById(R.id.img_wx);
        friendImage = (ImageView) rootView.findViewById(R.id.img_fd);
        emojiImage = (ImageView) rootView.findViewById(R.id.img_es);
        imageImage = (ImageView) rootView.findViewById(R.id.img_img);
        videoImage = (ImageView) rootView.findViewById(R.id.img_video);

        cleanButton = (Button) rootView.findViewById(R.id.clean);
        shareButton = (Button) rootView.findViewById(R.id.share);

        wechatLayout = (LinearLayout) rootView.findViewById(R.id.ll_weixin);
        friendLayout = (LinearLayout) rootView.findViewById(R.id.ll_friend);
        emojiLayout = (LinearLayout) rootView.findViewById(R.id.ll_es);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_img);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.ll_video);
    }

    private void setButtonListeners(){
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enters the scanning state: boxes are hidden, category icons are shown, and the
                // broom is swapped for the result texts.
                scanButton.setText("正在扫描");

                setCheckBoxesVisible(false);
                setImagesVisible(true);

                broomImage.setVisibility(View.GONE);
                findRubbish.setVisibility(View.VISIBLE);
                rubbishTotals.setVisibility(View.VISIBLE);
                // A new calculator on every scan, stored so CleanClickListener can read the
                // selected size later.
                scanner = new CacheSizeCalculator(getActivity().getApplicationContext());
                scanner.calculateAsync(new SizeCallback() {
                    @Override
                    public void onSizeCalculated() {
                        // Runs when the scan finishes: it shows the clean button, brings the boxes
                        // back and fills each label.
                        scanButton.setText("扫描完成");
                        cleanButton.setVisibility(View.VISIBLE);
                        setCheckBoxesVisible(true);
                        setImagesVisible(false);
                        setSizeTextsVisible(true);
                        // If a compute call throws, labels set before it keep their new text and
                        // the rest keep their old text.
                        try {
                            wechatText.setText(scanner.computeCacheSize());
                            friendText.setText(scanner.computeSnsSize());
                            emojiText.setText(scanner.computeFavoriteSize());
                            imageText.setText(scanner.computeImageSize());
                            videoText.setText(scanner.computeMusicSize());
                            rubbishTotals.setText(scanner.computeTotalSize());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Scanning stays disabled until the share button's reset.
                        scanButton.setClickable(false);
                    }
                });
            }
        });
        // Cleaning lives in its own listener class, which reaches into this fragment's fields.
        cleanButton.setOnClickListener(new CleanClickListener(this));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every view to the idle state so the scan, clean, share cycle can start
                // again, and makes both scan and clean clickable again.
                findRubbish.setVisibility(View.GONE);
                rubbishTotals.setVisibility(View.GONE);
                broomImage.setVisibility(View.VISIBLE);
                scanButton.setText("扫描");
                scanButton.setClickable(true);
                cleanButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                cleanButton.setClickable(true);
                setSizeTextsVisible(false);
            }
        });
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing. True shows
     * all five boxes, and false removes them from the layout with GONE.
     */
    protected void setCheckBoxesVisible(Boolean visible){
        if(visible) {
            wechatCheck.setVisibility(View.VISIBLE);
            friendCheck.setVisibility(View.VISIBLE);
            emojiCheck.setVisibility(View.VISIBLE);
            imageCheck.setVisibility(View.VISIBLE);
            videoCheck.setVisibility(View.VISIBLE);
        }
        else{
            wechatCheck.setVisibility(View.GONE);
            friendCheck.setVisibility(View.GONE);
            emojiCheck.setVisibility(View.GONE);
            imageCheck.setVisibility(View.GONE);
            videoCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same pattern for the size labels. Only the scan callback and the share reset
     * call this.
     */
    private void setSizeTextsVisible(Boolean visible){
        if(visible) {
            wechatText.setVisibility(View.VISIBLE);
            friendText.setVisibility(View.VISIBLE);
            emojiText.setVisibility(View.VISIBLE);
            imageText.setVisibility(View.VISIBLE);
            videoText.setVisibility(View.VISIBLE);
        }
        else{
            wechatText.setVisibility(View.GONE);
            friendText.setVisibility(View.GONE);
            emojiText.setVisibility(View.GONE);
            imageText.setVisibility(View.GONE);
            videoText.setVisibility(View.GONE);
        }
    }

    /**
     * Category icons are shown while scanning or cleaning and hidden when either finishes. A null
     * argument also throws on unboxing.
     */
    final void setImagesVisible(Boolean visible){
        if(visible){
            wechatImage.setVisibility(View.VISIBLE);
            friendImage.setVisibility(View.VISIBLE);
            emojiImage.setVisibility(View.VISIBLE);
            imageImage.setVisibility(View.VISIBLE);
            videoImage.setVisibility(View.VISIBLE);
        }
        else{
            wechatImage.setVisibility(View.GONE);
            friendImage.setVisibility(View.GONE);
            emojiImage.setVisibility(View.GONE);
            imageImage.setVisibility(View.GONE);
            videoImage.setVisibility(View.GONE);
        }
    }

}
