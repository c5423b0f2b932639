/*
 * Shows a dialog whose text embeds a reward value read from the launching intent. onCreate finds
 * the views, reads the extra and then binds the text and close handler; bindContent depends on the
 * first two steps having set both fields.
 */
package um.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;

public class RewardActivity extends BaseActivity {
    private TextView okButton;
    private TextView contentText;
    private String rewardValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        findViews();
        readIntent();
        bindContent();
    }

    private void bindContent() {
        okButton.setOnClickListener(this::close);
        contentText.setText(getString(R.string.reward_content,rewardValue));
    }

    private void close(View v) {
        finish();
    }

    /**
     * Only a missing intent falls back to "30 minutes"; an intent without the "reward" extra
     * leaves rewardValue null, and that null is formatted into the text.
     */
    private void readIntent() {
        Intent intent=getIntent();
        if(intent!=null){
            rewardValue=intent.getStringExtra("reward");
        }else{
            rewardValue="30 minutes";
        }
    }

    private void findViews() {
        okButton=findViewById(R.id.sign_in_ok);
        contentText=findViewById(R.id.reward_content);

    }
}
