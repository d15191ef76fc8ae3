// Stand-in for the UserX SDK's RectSpec (not in the tree, not served): one rectangle reported by the web page script.
package app.userx.core;

import com.google.gson.annotations.SerializedName;

public class RectSpec {
    @SerializedName("rectLeft")
    public float left;

    @SerializedName("rectTop")
    public float top;

    @SerializedName("rectWidth")
    public float width;

    @SerializedName("rectHeight")
    public float height;
}
