// Stand-in for the UserX SDK response model ClientConfigApiResponse (not in the tree, not served): the answer to the config download.
package pro.userx.server.model.response;

import app.userx.core.FieldAlias;

public class ClientConfigApiResponse extends BaseApiResponse {
    @FieldAlias(name = "errorCode")
    public ErrorCode errorCode;

    @FieldAlias(name = "data")
    public ConfigData data;

    public static class ConfigData {
        @FieldAlias(name = "allowSaveVideo")
        public boolean allowSaveVideo;

        @FieldAlias(name = "fps")
        public int fps;

        @FieldAlias(name = "sendingMethod")
        public SendingMethod sendingMethod;

        @FieldAlias(name = "crashlyticsEnabled")
        public boolean crashlyticsEnabled;

        @FieldAlias(name = "googleAnalyticsEnabled")
        public boolean googleAnalyticsEnabled;

        @FieldAlias(name = "needToUploadAppIcon")
        public boolean needToUploadAppIcon;

        @FieldAlias(name = "allowRecordSession")
        public boolean allowRecordSession;

        @FieldAlias(name = "manualVideoRecordEnabled")
        public boolean manualVideoRecordEnabled;

        @FieldAlias(name = "debug")
        public boolean debug;

        @FieldAlias(name = "screensCompareDisabled")
        public boolean screensCompareDisabled;

        /**
         * How long an inactive account stays blocked, in milliseconds.
         */
        @FieldAlias(name = "millis")
        public long millis;
    }
}
