/*
 * Lists five kinds of screen, UNKNOWN through MENU, each with a FieldAlias name identical to its
 * constant name.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import app.userx.core.FieldAlias;

public enum DeviceScreenType {
    @FieldAlias(name = "UNKNOWN")
    @Keep
    UNKNOWN,

    @FieldAlias(name = "ACTIVITY")
    @Keep
    ACTIVITY,

    @FieldAlias(name = "FRAGMENT")
    @Keep
    FRAGMENT,

    @FieldAlias(name = "MODAL")
    @Keep
    MODAL,

    @FieldAlias(name = "MENU")
    @Keep
    MENU
}
