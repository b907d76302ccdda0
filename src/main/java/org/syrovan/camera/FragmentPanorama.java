/*
 * Fragment that shows a grid of camera images, starting at the configured panorama camera index.
 * onCreateView picks the grid shape, layout and image-view ids from the configured column count.
 * onActivityCreated then calls displayContent with the request set earlier through
 * setFragmentRequest. displayContent sizes each cell from the request's root size, draws the
 * camera's bitmap or a black cell, and passes clicks to the host, which must implement
 * OnResponseListener.
 */
package org.syrovan.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.syrovan.camera.fragments.FragmentAbstractBaseAX;
import org.syrovan.camera.fragments.FragmentRequest;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.PanoramaCameras;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PanoramaUtils;
import org.syrovan.utils.ViewUtils;

public class FragmentPanorama extends FragmentAbstractBaseAX {

    private static final String TAG = FragmentPanorama.class.getSimpleName();

    private FragmentRequest fragmentRequest;

    /**
     * Grid shape, set in onCreateView; columnCount is the divisor for each cell's row and column.
     */
    private int rowCount;
    private int columnCount;

    private OnResponseListener onResponseListener = null;

    /**
     * Empty until onCreateView runs, so an earlier displayContent loops zero times and never
     * divides by columnCount.
     */
    private Integer[] imageViewArray = {};

    private PanoramaCameras panoramaCameras = null;

    @Override
    public void setFragmentRequest(FragmentRequest fragmentRequest) {
        Logger.debug(TAG, "setFragmentRequest");
        this.fragmentRequest = fragmentRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        if (savedInstanceState != null) {
            Logger.debug(TAG, "onCreate : " + savedInstanceState.getString(QUERY_STRING));
        }
        // The camera source is created before the base onCreate, so it exists by the time any
        // content is displayed.
        panoramaCameras = new PanoramaCameras();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(TAG, "onAttach Activity");
        super.onAttach(activity);
        // Both onAttach overloads make the same cast; a host that lacks the listener fails at once
        // with a message naming it.
        try {
            onResponseListener = (OnResponseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnResponseListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(TAG, "onAttach Context");
        super.onAttach(context);
        try {
            onResponseListener = (OnResponseListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnResponseListener");
        }
    }

    @Override
    public void displayContent(final FragmentRequest fragmentRequest) {
        Logger.debug(TAG, "displayContent");
        if (fragmentRequest == null) {
            Logger.debug(TAG, "displayContent fragmentRequest is null");
            return;
        }
        // Cells are filled in row-major order: with 3 columns, num 4 is row 1, column 1, and shows
        // the camera at the start index plus 4.
        for (int num = 0; num < imageViewArray.length; num++) {
            // Kept final so each click listener captures the index of its own cell.
            final int cameraIndex = Config.getInstancePanoramaCameraIndex() + num;
            int row = num / this.columnCount;
            int column = num % this.columnCount;
            Logger.debug(TAG, "displayContent cameraIndex : " + cameraIndex);

            int cellWidth = PanoramaUtils.computeCellWidth(fragmentRequest.getRootWidth(), this.columnCount, false);
            // Only half of the root height is split among the rows, while the full root width is
            // split among the columns.
            int cellHeight = PanoramaUtils.computeCellHeight(fragmentRequest.getRootHeight() / 2, this.rowCount, false);

            // The view is looked up in the activity's hierarchy rather than in the fragment's own
            // root view.
            final PhotoImageView imageView = (PhotoImageView) getActivity().findViewById(imageViewArray[num]);
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.debug(TAG, "onClick :" + cameraIndex);
                        onResponseListener.onFragmentClick(view, cameraIndex);
                    }
                });
                imageView.getLayoutParams().width = cellWidth;
                imageView.getLayoutParams().height = cellHeight;

                // The source rectangle covers one full cell from its top-left corner.
                Rect srcRect = new Rect();
                srcRect.top = 0;
                srcRect.left = 0;
                srcRect.right = cellWidth;
                srcRect.bottom = cellHeight;

                Camera camera = panoramaCameras.getCamera(cameraIndex);
                // A missing camera or one with no bitmap yet gets a black cell of the same size.
                if ((camera != null) && (camera.getBitmap() != null)) {
                    ViewUtils.displayBitmapInImageView(getActivity(), imageView, srcRect, camera.getBitmap());
                } else {
                    Rect blackRect = new Rect(0, 0, cellWidth, cellHeight);
                    ViewUtils.displayBlackInImageView(getActivity(), imageView, blackRect);
                }
            } else {
                Logger.debug(TAG, "imageView is null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Maps the setting to a grid: 1 gives 1 by 2, 2 gives 2 by 2, 3 gives 2 by 3, and 4 or any
        // other value gives 2 by 4.
        int columns = Config.getInstancePanoramaColumns();
        View rootView;
        if (columns == 1) {
            rowCount = 1;
            columnCount = 2;
            imageViewArray = PanoramaViewsIds.IMAGE_VIEWS_1;
            rootView = inflater.inflate(R.layout.activity_panorama_cast_remote_display12, container, false);
        } else if (columns == 2) {
            rowCount = 2;
            columnCount = 2;
            imageViewArray = PanoramaViewsIds.IMAGE_VIEW_2;
            rootView = inflater.inflate(R.layout.activity_panorama_cast_remote_display22, container, false);
        } else if (columns == 3) {
            rowCount = 2;
            columnCount = 3;
            imageViewArray = PanoramaViewsIds.IMAGE_VIEWS_3;
            rootView = inflater.inflate(R.layout.activity_panorama_cast_remote_display23, container, false);
        } else if (columns == 4) {
            rowCount = 2;
            columnCount = 4;
            imageViewArray = PanoramaViewsIds.IMAGE_VIEW_4;
            rootView = inflater.inflate(R.layout.activity_panorama_cast_remote_display24, container, false);
        } else {
            rowCount = 2;
            columnCount = 4;
            imageViewArray = PanoramaViewsIds.IMAGE_VIEW_4;
            rootView = inflater.inflate(R.layout.activity_panorama_cast_remote_display24, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Logger.debug(TAG, "onActivityCreated : " + savedInstanceState.getString(QUERY_STRING));
        }
        // If setFragmentRequest was never called, the request is null and displayContent returns
        // without drawing.
        displayContent(fragmentRequest);
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.debug(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }
}
