/*
 * Shared state for the editors: the host activity, the template set, and which of its notices is
 * edited.
 */
package marketing.template.edit;

import android.app.Activity;

import ru.dalvetix.model.MarketingTemplates;

public class TemplateEditorBase {

    public Activity activity;
    public int noticeIndex;
    public MarketingTemplates.TemplateSet template;
}
