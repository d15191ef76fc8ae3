/*
 * Shows a horizontally scrolling strip of picture thumbnails with an add button and an empty-state
 * text, both of which forward taps to the add listener. Pictures enter through setPicturesList,
 * addPicture or replacePicture and leave through a thumbnail's remove callback or removePicture,
 * both of which record ids in deletedIds. Thumbnail images load lazily: on each gallery redraw for
 * children on screen, and once 200 ms after a full list is set. The type field switches behaviour:
 * 3 hides the add button and attaches no remove listener, while 2 in addPicture and 4 in
 * setPicturesList hide the remove button.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.widget.PortfolioImageView;

import ru.dalvetix.model.Photo;
import ru.dalvetix.screens.ImageViewerActivity;

public class PortfolioView extends RelativeLayout implements PortfolioImageView.OnRemoveListener, View.OnClickListener
{
    /**
     * Kept from init and used both to create thumbnails and to start the viewer activity.
     */
    public Context context;

    public LinearLayout container;
    public TextView emptyView;

    public TransparentImageButton addButton;

    public OnPictureRemovedListener removeListener;
    public OnAddPictureListener addListener;

    public HorizontalScrollGalleryHost gallery;

    /**
     * Ids of removed pictures collected since the last setPicturesList, which clears it.
     */
    public ArrayList<Integer> deletedIds = new ArrayList<>();

    /**
     * Must be set before pictures are added, because thumbnails already in the container are not
     * updated when it changes.
     */
    public int type;

    /**
     * Applied by removePicture when the last picture goes, while onRemove and setPicturesList
     * always use the fixed placeholder instead.
     */
    public int emptyBackgroundResource = R.drawable.bg_add_photo_placeholder;

    public PortfolioView(Context context) {
        super(context);
        init(context);
    }

    public PortfolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PortfolioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; the inflated layout must contain the container, gallery,
     * add button and empty-view ids looked up below, since each result is used without a null
     * check.
     */
    public final void init(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.view_portfolio, this, true);

        container = (LinearLayout) view.findViewById(R.id.portfolio_container);

        gallery = (HorizontalScrollGalleryHost) view.findViewById(com.facebook.R.id.scrollView);
        // On every gallery redraw, each child is asked whether any part of it is visible and only
        // those images load; every child must be a PortfolioImageView or the cast throws.
        gallery.setListener(new HorizontalScrollGalleryHost.ScrollRedrawListener() {
            @Override
            public void onRedraw() {
                Rect rect = new Rect();
                for (int i = 0; i < container.getChildCount(); i++) {
                    gallery.getHitRect(rect);
                    PortfolioImageView child = (PortfolioImageView) container.getChildAt(i);
                    if (child.getLocalVisibleRect(rect)) {
                        child.loadImage();
                    }
                }
            }
        });

        addButton = (TransparentImageButton) view.findViewById(R.id.portfolio_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onAddClicked();
                }
            }
        });
        // Mirrors the add button's icon horizontally in right-to-left layouts.
        if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            addButton.setScaleX(-1);
        }

        emptyView = (TextView) view.findViewById(R.id.portfolio_empty_view);
        // The empty state doubles as an add control, so the first picture can be added while the
        // real button is hidden.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onAddClicked();
                }
            }
        });
    }


    /**
     * Only hides the add button for type 3; nothing here shows it again for other types.
     */
    public void setType(int type) {
        this.type = type;

        // Type 3 has no add button
        if (type == 3) {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * The drawable is applied at once, whether or not the strip is currently empty.
     */
    public void setEmptyBackgroundResource(int resId) {
        emptyBackgroundResource = resId;
        setBackground(getResources().getDrawable(resId));
    }

    /**
     * Called by a thumbnail's remove button. The position search runs before removal, so the
     * listener gets the index the thumbnail had; if the view is not a child, the loop ends with
     * position equal to the child count.
     */
    @Override
    public void onRemove(PortfolioImageView portfolioImageView) {

        if (removeListener != null) {
            int position;

            for (position = 0; position < container.getChildCount(); position++) {
                if (container.getChildAt(position).equals(portfolioImageView)) {
                    break;
                }
            }

            removeListener.onRemoved(position, portfolioImageView.getPictureId(), portfolioImageView.getPictureUri());
        }

        // Recorded even when no listener is set, and without the TEMPORARY_ID check that
        // removePicture applies.
        deletedIds.add(portfolioImageView.getPictureId());

        container.removeView(portfolioImageView);

        // Show the empty state once the last picture is gone
        if (container.getChildCount() == 0) {
            addButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            setBackground(getResources().getDrawable(R.drawable.bg_add_photo_placeholder));
        }
    }

    /**
     * Inserts one thumbnail and starts its image load at once instead of waiting for a redraw. An
     * out-of-range position falls back to the front: with 3 children, position 3 appends at the
     * end, while 5 or -1 inserts at index 0.
     */
    public void addPicture(Photo photo, int position) {

        PortfolioImageView imageView = new PortfolioImageView(context);
        imageView.setPicture(photo.getPhotoUrl(), photo.photo, photo.id);
        imageView.loadImage();
        if (type == 2) {
            imageView.hideRemoveButton();
        } else if (type != 3) {
            imageView.setOnRemoveListener(PortfolioView.this);
        }

        imageView.setOnClickListener(this);

        if (position >= 0 && position <= container.getChildCount()) {
            container.addView(imageView, position);
        } else {
            container.addView(imageView, 0);
        }

        // After an add the strip is never empty, so the empty state and placeholder background are
        // cleared below.
        if (type != 3) {
            addButton.setVisibility(View.VISIBLE);
        }

        emptyView.setVisibility(View.GONE);
        container.postInvalidate();
        setBackground(null);
    }

    /**
     * Replaces all thumbnails and resets deletedIds. Each picture is inserted at index 0, so the
     * strip shows the list reversed: [A, B, C] becomes C, B, A.
     */
    public void setPicturesList(List<Photo> pictures) {
        deletedIds.clear();
        container.removeAllViews();

        for (Photo picture : pictures) {
            int id = picture.id;
            String uri = picture.getPhotoUrl();

            PortfolioImageView imageView = new PortfolioImageView(context);
            imageView.setPicture(uri, picture.photo, id);

            if (type == 4) {
                imageView.hideRemoveButton();
            } else if (type != 3) {
                imageView.setOnRemoveListener(this);
            }

            imageView.setOnClickListener(this);
            container.addView(imageView, 0);
        }

        // With type 3 the empty state never shows, even for an empty list.
        if (type != 3) {
            if (container.getChildCount() == 0) {
                addButton.setVisibility(View.GONE);
                emptyView.setVisibility(VISIBLE);
                setBackground(getResources().getDrawable(R.drawable.bg_add_photo_placeholder));
            } else {
                addButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(GONE);
                setBackground(null);
            }
        } else {
            addButton.setVisibility(View.GONE);
            emptyView.setVisibility(GONE);
            setBackground(null);
        }

        // After 200 ms, loads up to five thumbnails from the one at the current scroll offset,
        // treating each as portfolio_height wide: scrollX 300 with a height of 150 gives start 2
        // and end min(count, 7), so indices 2 to 6 load.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                float portfolioHeight = getResources().getDimension(R.dimen.portfolio_height);

                int start = (int) (gallery.getScrollX() / portfolioHeight);
                float end = Math.min(container.getChildCount(), (gallery.getScrollX() / portfolioHeight + 5));

                for (int i = start; i < end; i++) {
                    PortfolioImageView child = (PortfolioImageView) container.getChildAt(i);
                    child.loadImage();
                }
            }
        }, 200);
    }

    /**
     * Removes only the first thumbnail matching both id and URI; no match changes nothing. Unlike
     * onRemove, it does not notify removeListener.
     */
    public void removePicture(Photo picture) {

        for (int i = 0; i < container.getChildCount(); i++) {
            PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(i);
            if (imageView.getPictureId() == picture.id && imageView.getPictureUri().equals(picture.getPhotoUrl())) {
                container.removeViewAt(i);
                container.postInvalidate();

                // Pictures with the temporary id are left out of deletedIds.
                if (picture.id != Photo.TEMPORARY_ID) {
                    deletedIds.add(picture.id);
                }

                // Show the empty state once the last picture is gone
                if (container.getChildCount() == 0) {
                    addButton.setVisibility(View.GONE);

                    emptyView.setVisibility(VISIBLE);
                    setBackground(getResources().getDrawable(emptyBackgroundResource));
                }

                break;
            }
        }
    }

    /**
     * The replacement goes into the freed index; i is at most the new child count, so addPicture
     * never falls back to the front here, and it also shows the add button unless type is 3.
     */
    public void replacePicture(Photo oldPicture, Photo newPicture) {
        for (int i = 0; i < container.getChildCount(); i++) {
            PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(i);
            if (imageView.getPictureId() == oldPicture.id && imageView.getPictureUri().equals(oldPicture.getPhotoUrl())) {
                container.removeViewAt(i);

                addPicture(newPicture, i);

                break;
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so changes made by callers show in later reads.
     */
    public ArrayList<Integer> getDeletedIds() {
        return deletedIds;
    }

    /**
     * Ids in strip order, index 0 first.
     */
    public ArrayList<Integer> getIds() {
        ArrayList<Integer> ids = new ArrayList<>(container.getChildCount());

        for (int i = 0; i < container.getChildCount(); i++) {
            PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(i);
            ids.add(imageView.getPictureId());
        }

        return ids;
    }

    /**
     * URIs of thumbnails whose id is 0, in strip order.
     */
    public ArrayList<String> getNewUris() {
        ArrayList<String> uris = new ArrayList<>();

        for (int i = 0; i < container.getChildCount(); i++) {
            PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(i);
            if (imageView.getPictureId() == 0) {
                uris.add(imageView.getPictureUri());
            }
        }

        return uris;

    }

    public int getPicturesCount() {
        return container.getChildCount();
    }

    /**
     * Shared click handler for every thumbnail: collects the full-size URI of all thumbnails and
     * the index of the tapped one, which stays 0 if the view is not found.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, ImageViewerActivity.class);

        ArrayList<String> uris = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            PortfolioImageView imageView = (PortfolioImageView) container.getChildAt(i);

            if (imageView.equals(v)) {
                position = i;
            }

            uris.add(imageView.getFullPictureUri());
        }

        intent.putExtra("position", position);
        intent.putExtra("uri", uris);

        context.startActivity(intent);
    }




    public void setOnRemoveFromPortfolioListener(OnPictureRemovedListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setOnAddPortfolioListener(OnAddPictureListener addListener) {
        this.addListener = addListener;
    }

    public interface OnAddPictureListener {
        void onAddClicked();
    }

    /**
     * The position is the thumbnail's index before it was removed.
     */
    public interface OnPictureRemovedListener {
        void onRemoved(int position, int id, String uri);
    }

    @Override
    public void onDraw (Canvas canvas) {
        super.onDraw(canvas);

    }
}
