/*
 * Horizontal strip of portfolio thumbnails inside a scroll host, with an add button and an empty
 * placeholder that both forward to OnAddPortfolioListener. Each child of container is a
 * PortfolioImageView carrying a URI and an id; getNewUris treats id 0 as a new picture, and
 * getIds, getNewUris and getDeletedIds read this state back. Images load lazily when the host
 * redraws or shortly after setPicturesList, and the type field decides whether pictures can be
 * removed. Removing a picture either deletes it on the server or drops it from the edit fragment's
 * pending list, then records its id.
 */
package ru.dalvetix.screens.registration.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.registration.service.edit.PhotoDeleteCallback;
import app.core.screens.registration.details.service.edit.portfolio.ServiceEditPortfolioListener;
import app.ui.widget.PortfolioImageView;

import ru.dalvetix.model.Photo;
import ru.dalvetix.screens.ImageViewerActivity;
import ru.dalvetix.view.HorizontalScrollGalleryHost;
import ru.dalvetix.view.TransparentImageButton;

/**
 * View that contains fixed add picture button and
 * horizontally plain list of portfolio pictures.
 * <p/>
 * Use {@link #setPicturesList(List)} to display pictures.
 */
public class RegistrationPortfolioView extends RelativeLayout implements PortfolioImageView.OnRemoveListener, View.OnClickListener {

    public Context context;

    /* top view is horizontal scroll view */
    public HorizontalScrollGalleryHost galleryHost;
    public LinearLayout container;
    public TransparentImageButton addButton;

    /* display mode; 3 is read-only (no adding or removing) */
    public int type = 2;

    /* event listeners */
    public OnRemoveFromPortfolioListener removeListener;
    public OnAddPortfolioListener addListener;
    public View emptyView;
    /**
     * Ids of pictures removed since the last setPicturesList, in removal order; pictures never
     * uploaded add their id too, so 0 can appear.
     */
    public ArrayList<Integer> deletedIds = new ArrayList<>();

    public RegistrationPortfolioView(Context context) {
        super(context);
        initViews(context);
    }

    public RegistrationPortfolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RegistrationPortfolioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Initialize views that comprise the layout.
     *
     * @param context global context
     */
    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_portfolio_registration, this, true);
        container = view.findViewById(R.id.portfolio_container);

        galleryHost = view.findViewById(com.facebook.R.id.scrollView);
        galleryHost.setListener(new HorizontalScrollGalleryHost.ScrollRedrawListener() {
            @Override
            public void onRedraw() {
                // getLocalVisibleRect overwrites the rect with the child's own visible area, so
                // the host's hit rect is fetched again for each child; every child must be a
                // PortfolioImageView.
                Rect scrollBounds = new Rect();
                for (int i = 0; i < container.getChildCount(); i++) {
                    galleryHost.getHitRect(scrollBounds);
                    PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(i);
                    if (imageView.getLocalVisibleRect(scrollBounds)) {
                        imageView.loadImage();
                    }
                }
            }
        });

        addButton = view.findViewById(R.id.portfolio_add_button);
        // The add button and the empty placeholder both ask the listener to add pictures; nothing
        // happens without one.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onAddClicked();
                }
            }
        });

        emptyView = view.findViewById(R.id.portfolio_empty_view);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addListener != null) {
                    addListener.onAddClicked();
                }
            }
        });
    }

    /**
     * Only type 3 hides the add button here, and removal handling is chosen as each picture is
     * added, so set the type before adding pictures.
     */
    public void setType(int type) {
        this.type = type;
        if (this.type == 3) {
            addButton.setVisibility(GONE);
        }
    }

    /**
     * Add single picture at the given position, or at the start of the list
     * when the position is out of range.
     *
     * @param photo    picture to add
     * @param position index in the list
     */
    public void addPhoto(Photo photo, int position) {
        // Unlike setPicturesList, this loads the image at once.
        PortfolioImageView imageView = new PortfolioImageView(context);
        imageView.setPicture(photo.getPhotoUrl(), photo.photo, photo.id);
        imageView.loadImage();

        if (type == 4) {
            imageView.hideRemoveButton();
        } else if (type != 3) {
            imageView.setOnRemoveListener(this);
        }
        imageView.setOnClickListener(this);
        // Valid positions run from 0 to the child count; with three pictures, position 3 appends,
        // and position 5 or -1 inserts at index 0.
        if (position >= 0 && position <= container.getChildCount()) container.addView(imageView, position);
        else container.addView(imageView, 0);
        if (type != 3)
            addButton.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        container.postInvalidate();
        setBackground(null);
    }

    /**
     * Replace the displayed pictures with the given photos.
     *
     * @param pictures photos to show.
     */
    public void setPicturesList(List<Photo> pictures) {
        deletedIds.clear();
        container.removeAllViews();
        for (Photo c : pictures) {
            final int id = c.id;
            String url = c.getPhotoUrl();
            PortfolioImageView imageView = new PortfolioImageView(context);
            imageView.setPicture(url, c.photo, id);

            if (type == 4)
                imageView.hideRemoveButton();
            else if (type != 3)
                imageView.setOnRemoveListener(this);
            imageView.setOnClickListener(this);
            // Each picture goes to index 0, so the strip shows the list reversed: A, B, C display
            // as C, B, A.
            container.addView(imageView, 0);
        }
        // An empty, editable strip shows the placeholder background and empty view instead of the
        // add button; read-only type 3 shows neither.
        if (type != 3)
            if (container.getChildCount() == 0) {
                addButton.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
                setBackground(getResources().getDrawable(R.drawable.bg_add_photo_placeholder));
            } else {
                addButton.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                setBackground(null);
            }
        else {
            addButton.setVisibility(GONE);
            emptyView.setVisibility(GONE);
            setBackground(null);
        }

        // After 200 ms, loads images from the item at the scroll offset through four more,
        // treating each item as portfolio_height wide; with scrollX 300 and width 100 that is
        // positions 3 to 7, capped by the child count.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                float elementWidth = getResources().getDimension(R.dimen.portfolio_height);
                int from = (int) (galleryHost.getScrollX() / elementWidth);
                for (int position = from; position < Math.min(container.getChildCount(), galleryHost.getScrollX() / elementWidth + 5); position++) {
                    PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(position);
                    imageView.loadImage();
                }
            }
        }, 200);
    }

    @Override
    public void onRemove(final PortfolioImageView view) {
        if (removeListener != null) {
            // Finds the child index of the removed view. That index is assumed to match its index
            // in newPhotos, and removeListener must be a ServiceEditPortfolioListener.
            int position = 0;
            while (position < container.getChildCount() && !container.getChildAt(position).equals(view))
                position++;
            ServiceEditPortfolioListener listener = (ServiceEditPortfolioListener) removeListener;
            int pictureId = view.getPictureId();
            view.getPictureUri();
            // uploaded pictures are deleted on the server, new ones are dropped from the pending list
            if (pictureId > 0) {
                RequestManager.getInstance().deleteMasterGallery(pictureId, new PhotoDeleteCallback(listener.fragment, pictureId));
            } else if (position < listener.fragment.newPhotos.size()) {
                listener.fragment.newPhotos.remove(position);
            }
        }
        // Runs even without a listener, so every removal is recorded and leaves the strip.
        deletedIds.add(view.getPictureId());
        container.removeView(view);
        // The last removal shows the placeholder again.
        if (container.getChildCount() == 0) {
            addButton.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            setBackground(getResources().getDrawable(R.drawable.bg_add_photo_placeholder));
        }
    }

    /**
     * Only children with id 0 count as new; order follows the display.
     */
    public ArrayList<String> getNewUris() {
        ArrayList<String> uris = new ArrayList<>();
        for (int index = 0; index < container.getChildCount(); index++) {
            PortfolioImageView child = (PortfolioImageView) container.getChildAt(index);
            if (child.getPictureId() == 0)
                uris.add(child.getPictureUri());
        }
        return uris;
    }

    /**
     * Every child's id in display order, including 0 for new pictures.
     */
    public ArrayList<Integer> getIds() {
        ArrayList<Integer> ids = new ArrayList<>(container.getChildCount());
        for (int index = 0; index < container.getChildCount(); index++) {
            PortfolioImageView child = (PortfolioImageView) container.getChildAt(index);
            ids.add(child.getPictureId());
        }
        return ids;
    }

    /**
     * @return number of pictures that the view contains.
     */
    public int getPicturesCount() {
        return container.getChildCount();
    }

    @Override
    public void onClick(View clickedView) {
        Intent intent = new Intent(context, ImageViewerActivity.class);

        // Stays 0 when the clicked view is not a child, so the viewer opens at the first picture.
        int index = 0;

        ArrayList<String> picturesFullUri = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(i);
            if (imageView.equals(clickedView)) {
                index = i;
            }
            picturesFullUri.add(imageView.getFullPictureUri());
        }

        intent.putExtra("position", index);
        // All full URIs are sent in display order along with the clicked index, so the viewer can
        // page through the whole strip.
        intent.putExtra("uri", picturesFullUri);
        context.startActivity(intent);
    }

    public void setOnRemoveFromPortfolioListener(OnRemoveFromPortfolioListener listener) {
        this.removeListener = listener;
    }

    public void setOnAddPortfolioListener(OnAddPortfolioListener listener) {
        this.addListener = listener;
    }

    public ArrayList<Integer> getDeletedIds() {
        return deletedIds;
    }

    public interface OnAddPortfolioListener {
        void onAddClicked();
    }

    /**
     * Carries no methods; setting any listener turns on the server and pending-list handling in
     * onRemove.
     */
    public interface OnRemoveFromPortfolioListener {
    }
}
