/*
 * Shows one guide page chosen by a "page" argument. The factory stores the index in the arguments
 * bundle, onCreate reads it back, and onCreateView inflates the layout and binds that page's
 * images, dots and button visibility. Clicks on close, skip and start trial go to the host.
 * onAttach requires the host to implement OnFragmentInteractionListener and throws otherwise.
 */
package app.ui.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import java.util.HashMap;

public final class GuideFragment extends Fragment {
    /**
     * Factory's constructor is private, so this shared field is the only Factory instance.
     */
    public static final Factory factory = new Factory();
    private HashMap cache;
    private OnFragmentInteractionListener listener;
    /**
     * Stays -1 when no arguments were set. bindPage then matches no case, leaving images and
     * visibility as the layout defines them, but it still wires the click listeners.
     */
    private int pageIndex = -1;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(View view);
    }

    public static final class Factory {
        private Factory() {
        }

        public GuideFragment newInstance(int page) {
            GuideFragment guideFragment = new GuideFragment();
            // The index goes into the arguments bundle rather than a field because the framework
            // keeps arguments when it recreates the fragment.
            Bundle bundle = new Bundle();
            bundle.putInt("page", page);
            guideFragment.setArguments(bundle);
            return guideFragment;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is missing, so a non-null bundle without "page"
            // shows the first page.
            this.pageIndex = arguments.getInt("page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_guide, viewGroup, false);
        bindPage(view, this.pageIndex);
        return view;
    }

    private void bindPage(View view, int page) {
        ImageView logo = view.findViewById(R.id.logo);
        ImageView message = view.findViewById(R.id.msg);
        TextView startTrial = view.findViewById(R.id.start_trail);
        ImageView close = view.findViewById(R.id.close);
        ImageView skip = view.findViewById(R.id.skip);
        ImageView dot1 = view.findViewById(R.id.dot1);
        ImageView dot2 = view.findViewById(R.id.dot2);
        ImageView dot3 = view.findViewById(R.id.dot3);
        // Pages 0 and 1 show skip and hide close, and page 2 swaps them. The dot for the current
        // page gets dot_blue1, and the others get dot_blue2.
        switch (page) {
            case 0:
                skip.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                dot1.setImageResource(R.drawable.dot_blue1);
                dot2.setImageResource(R.drawable.dot_blue2);
                dot3.setImageResource(R.drawable.dot_blue2);
                logo.setImageResource(R.drawable.guide1);
                message.setImageResource(R.drawable.guide_msg1);
                break;
            case 1:
                skip.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                dot1.setImageResource(R.drawable.dot_blue2);
                dot2.setImageResource(R.drawable.dot_blue1);
                dot3.setImageResource(R.drawable.dot_blue2);
                logo.setImageResource(R.drawable.guide2);
                message.setImageResource(R.drawable.guide_msg2);
                break;
            case 2:
                skip.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                dot1.setImageResource(R.drawable.dot_blue2);
                dot2.setImageResource(R.drawable.dot_blue2);
                dot3.setImageResource(R.drawable.dot_blue1);
                logo.setImageResource(R.drawable.guide3);
                message.setImageResource(R.drawable.guide_msg3);
                break;
        }
        // All three buttons share handleClick, and the host tells them apart by view id.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
        startTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
    }

    public void handleClick(View view) {
        // listener is null before onAttach and after onDetach() clears it, and clicks in that window are
        // dropped.
        if (listener != null) {
            listener.onFragmentInteraction(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host as the listener. With GuideActivity as the host, the context passed here
        // is that activity.
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
            return;
        }
        // Failing at attach makes a wrong host visible at once instead of dropping every click.
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to its former host.
        this.listener = null;
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
