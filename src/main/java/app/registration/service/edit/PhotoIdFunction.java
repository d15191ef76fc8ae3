/*
 * Stateless Func1 that maps a Photo to its id as an Integer; finishEditing uses it to build
 * gallery_ids.
 */
package app.registration.service.edit;

import rx.functions.Func1;

import ru.dalvetix.model.Photo;

public final class PhotoIdFunction implements Func1 {
    public static final PhotoIdFunction INSTANCE = new PhotoIdFunction();

    @Override
    public final Object call(Object obj) {
        return Integer.valueOf(((Photo) obj).id);
    }

    private PhotoIdFunction() {
    }
}
