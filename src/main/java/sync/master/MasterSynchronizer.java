/*
 * Uploads queued changes to the Master profile, together with new avatar and cover photo images.
 * For each record it finds the avatar and cover_photo field changes, turns their values into Uris
 * and sends the rebuilt master with both images in one request. A 422 response or a missing image
 * file is tolerated. The record is deleted after success or a tolerated failure.
 */
package sync.master;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.util.List;

import app.api.callbacks.RequestManager;

import l.a.n.reflect.sync.ChangeHandler;

import retrofit.RetrofitError;

import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.Master;

public class MasterSynchronizer implements ChangeHandler<Master> {
    public static boolean isAvatarChange(EntityChanges.FieldChange field) {
        return field.fieldName.equals("avatar");
    }

    //cover_photo
    public static boolean isCoverPhotoChange(EntityChanges.FieldChange field) {
        return field.fieldName.equals("cover_photo");
    }

    @Override
    public void onChanges(List<EntityChanges> changes) {
        for (EntityChanges entityChanges : changes) {
            // Only the first matching field change is used, and a change list with no avatar entry
            // leaves the Uri null.
            EntityChanges.FieldChange avatar = null;
            if (entityChanges.changes != null) {
                for (Object change : entityChanges.changes) {
                    if (isAvatarChange((EntityChanges.FieldChange) change)) {
                        avatar = (EntityChanges.FieldChange) change;
                        break;
                    }
                }
            }
            EntityChanges.FieldChange coverPhoto = null;
            if (entityChanges.changes != null) {
                for (Object change : entityChanges.changes) {
                    if (isCoverPhotoChange((EntityChanges.FieldChange) change)) {
                        coverPhoto = (EntityChanges.FieldChange) change;
                        break;
                    }
                }
            }
            Uri avatarUri = null;
            Uri coverPhotoUri = null;

            // Example: changes for name and avatar give an avatarUri parsed from the avatar
            // value's string and a null coverPhotoUri. A matching change whose value is null also
            // yields null.
            if (avatar != null && avatar.value != null) {
                avatarUri = Uri.parse(avatar.value.toString());
            }

            //cover photo
            if (coverPhoto != null && coverPhoto.value != null) {
                coverPhotoUri = Uri.parse(coverPhoto.value.toString());
            }

            try {
                RequestManager.getInstance().putMasterWithImages((Master) entityChanges.getEntityWithChanges(), avatarUri, coverPhotoUri);
            } catch (RetrofitError e) {
                // Rethrows unless the status is 422 or the cause is FileNotFoundException. A 500
                // with no cause makes both clauses true and is rethrown. A 422 makes the first
                // clause false and is swallowed, as is an error with no response caused by a
                // missing file.
                if ((e.getResponse() == null || e.getResponse().getStatus() != 422) && (e.getCause() == null || !(e.getCause() instanceof FileNotFoundException))) {
                    throw e;
                }
            }

            entityChanges.delete();
        }
    }

    @Override
    public Class<Master> getEntityClass() {
        return Master.class;
    }
}
