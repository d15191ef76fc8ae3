package ru.dalvetix.model.consumption;

import android.net.Uri;

/**
 * Адрес для уведомлений об изменении расходов.
 */
public class ConsumeSpec {
    public static final Uri CONTENT_URI = Uri.parse("content://ru.dalvetix.model/consume");
}
