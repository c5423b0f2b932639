/*
 * Shows a dialog whose text embeds a remaining-days string from the launching intent, and starts
 * loading an interstitial ad as soon as the content is bound. The ad object is kept in a field so
 * onDestroy can release it, and the load callback shows the ad on its own.
 */
package um.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.uniteman.ad.InterstitialAd;

import um.ui.base.BaseActivity;
import um.util.AdUtils;

public class SignInSuccessDialogActivity extends BaseActivity {
    private TextView okButton;
    private TextView contentText;
    private String remainDays;
    private InterstitialAd adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_dialog);
        findViews();
        readIntent();
        setupContent();
    }

    private void setupContent() {
        contentText.setText(getString(R.string.sign_in_content,remainDays));
        okButton.setOnClickListener(this::close);
        // Loading starts during onCreate, so the ad appears as soon as it is ready, without
        // waiting for any user action.
        showAd();
    }

    private void close(View v) {
        finish();
    }

    private void showAd() {
        adLoader = new InterstitialAd();
        // Only onAdLoaded acts, showing the ad it receives; failure, open, click and close events
        // are ignored.
        adLoader.load(AdUtils.getContext(), "", new InterstitialAd.Listener() {
            @Override
            public void onAdFailed(InterstitialAd interstitialAd, String s) {

            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd) {

            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {

            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd) {

            }

        });

    }

    private void readIntent() {
        Intent intent=getIntent();
        // Without a "remain_days" extra, remainDays stays null and goes into the text as is.
        if(intent!=null){
            remainDays=intent.getStringExtra("remain_days");
        }
    }

    private void findViews() {
        contentText=findViewById(R.id.sign_in_content);
        okButton=findViewById(R.id.sign_in_ok);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where showAd never ran, leaving adLoader null.
        if (adLoader != null) {
            adLoader.destroy();
        }
    }
}
