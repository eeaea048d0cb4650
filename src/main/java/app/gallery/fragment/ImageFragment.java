/*
 * Shows one image in a zoomable PhotoView and carries the lock flag of the host activity's
 * HackyViewPager across state saves. onCreateView inflates the layout, finds the pager in the
 * activity, restores the saved "isLocked" flag when both a saved bundle and the pager exist, then
 * asks the loader's strategy to fill the photo view. setImageLoader has to be called before the
 * view is created, or nothing loads.
 */
package app.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.gallerylib.adapters.HackyViewPager;

import imageloader.ImageStrategy;
import imageloader.LoaderHolder;

public class ImageFragment extends Fragment {
    private LoaderHolder imageLoader;
    private PhotoView photoView;
    private HackyViewPager viewPager;


    private boolean hasViewPager() {
        return viewPager != null;
    }

    private void loadImage() {
        if (imageLoader != null)
            imageLoader.getStrategy().load(getActivity(), photoView, new ImageStrategy.Callback() {
                @Override
                public void complete() {

                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (hasViewPager()) {
            outState.putBoolean("isLocked", viewPager.isLocked());
        }

        super.onSaveInstanceState(outState);
    }

    public void setImageLoader(LoaderHolder imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = inflater.inflate(R.layout.image_fragment, container, false);

        photoView = (PhotoView) rootView.findViewById(R.id.photoView);
        // The pager is looked up in the activity's view tree, not this fragment's, so it stays
        // null when the activity layout has no viewPager.
        viewPager = (HackyViewPager) getActivity().findViewById(R.id.viewPager);

        if (savedInstanceState != null) {
            // Defaults to false when the flag was never saved because no pager existed then.
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);


            if (hasViewPager())
                viewPager.setLocked(isLocked);
        }

        loadImage();
        return rootView;
    }
}
