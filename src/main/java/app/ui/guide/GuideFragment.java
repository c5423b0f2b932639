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

/**
 * One onboarding page. Its index comes from the "page" argument, and its clicks are forwarded to
 * the host activity.
 */
public final class GuideFragment extends Fragment {
    public static final Factory factory = new Factory();
    private HashMap cache;
    private OnFragmentInteractionListener listener;
    /**
     * Stays -1 without arguments. bindPage has no case for -1, so that page keeps the layout's
     * default images and visibility, but its buttons still get listeners.
     */
    private int pageIndex = -1;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(View view);
    }

    public static final class Factory {
        private Factory() {
        }

        public final GuideFragment newInstance(int i) {
            GuideFragment guideFragment = new GuideFragment();
            // The index travels in a Bundle under "page", the same key read back into pageIndex.
            Bundle bundle = new Bundle();
            bundle.putInt("page", i);
            guideFragment.setArguments(bundle);
            return guideFragment;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.pageIndex = arguments.getInt("page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_guide, viewGroup, false);
        bindPage(inflate, this.pageIndex);
        return inflate;
    }

    private final void bindPage(View view, int i) {
        ImageView imageView = (ImageView) view.findViewById(R.id.logo);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.msg);
        TextView textView = (TextView) view.findViewById(R.id.start_trail);
        ImageView imageView3 = (ImageView) view.findViewById(R.id.close);
        ImageView imageView4 = (ImageView) view.findViewById(R.id.skip);
        ImageView imageView5 = (ImageView) view.findViewById(R.id.dot1);
        ImageView imageView6 = (ImageView) view.findViewById(R.id.dot2);
        ImageView imageView7 = (ImageView) view.findViewById(R.id.dot3);
        // Pages 0 and 1 show skip (0 is View.VISIBLE) and hide close (8 is View.GONE), and page 2
        // swaps them. The dot for the current page gets dot_blue1, and the others get dot_blue2.
        switch (i) {
            case 0:
                imageView4.setVisibility(0);
                imageView3.setVisibility(8);
                imageView5.setImageResource(R.drawable.dot_blue1);
                imageView6.setImageResource(R.drawable.dot_blue2);
                imageView7.setImageResource(R.drawable.dot_blue2);
                imageView.setImageResource(R.drawable.guide1);
                imageView2.setImageResource(R.drawable.guide_msg1);
                break;
            case 1:
                imageView4.setVisibility(0);
                imageView3.setVisibility(8);
                imageView5.setImageResource(R.drawable.dot_blue2);
                imageView6.setImageResource(R.drawable.dot_blue1);
                imageView7.setImageResource(R.drawable.dot_blue2);
                imageView.setImageResource(R.drawable.guide2);
                imageView2.setImageResource(R.drawable.guide_msg2);
                break;
            case 2:
                imageView4.setVisibility(8);
                imageView3.setVisibility(0);
                imageView5.setImageResource(R.drawable.dot_blue2);
                imageView6.setImageResource(R.drawable.dot_blue2);
                imageView7.setImageResource(R.drawable.dot_blue1);
                imageView.setImageResource(R.drawable.guide3);
                imageView2.setImageResource(R.drawable.guide_msg3);
                break;
        }
        // All three buttons go through handleClick. The activity tells them apart by view id, so
        // these ids must match its switch cases.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                handleClick(v);
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                handleClick(v);
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                handleClick(v);
            }
        });
    }

    public final void handleClick(View view) {
        OnFragmentInteractionListener onFragmentInteractionListener = this.listener;
        // listener is null before onAttach and after onDetach() clears it, and clicks in that window are
        // dropped.
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onFragmentInteraction(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails right away here instead of on the
        // first click.
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so this fragment no longer holds the activity.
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
